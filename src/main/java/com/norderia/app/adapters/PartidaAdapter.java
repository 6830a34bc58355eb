/*
 * Shows a list of matches in a RecyclerView and lets the user enter a prediction for each one,
 * saving each change straight to the bolaoPreferences SharedPreferences file. The mode string
 * given to the constructor decides the controls. With "2" each row gets three buttons labelled 1,
 * X and 2, and one pick per match is kept in partidasEscolhidas and written under "partidas". With
 * "3" each row gets two one-digit boxes whose values live in position-indexed arrays and are
 * written under "partidasPlacarExato". The constructor must run first, since it sets the mode, the
 * arrays and the button width that the view holder reads when it builds a row; binding then fills
 * the labels and wires the listeners that update that state and save it.
 */
package com.norderia.app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norderia.app.R;
import com.norderia.app.model.Partida;
import com.norderia.app.utils.Sqlite;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The adapter holds all prediction state, while view holders keep only their controls and current
 * text watchers, so picks and digits survive row recycling.
 */
public class PartidaAdapter extends RecyclerView.Adapter<PartidaAdapter.PartidaViewHolder> {
    private Context mCtx;
    /**
     * Matches in display order; a row's position indexes both this list and the three score
     * arrays.
     */
    private List<Partida> listaPartida;
    Sqlite mydb;
    String TAG = "sistema";
    /**
     * Either "2" (1/X/2 buttons) or "3" (exact-score digits); any other value leaves rows with
     * only the match details, as neither the holder nor the bind step adds controls then.
     */
    String metodo_insercao;
    private String jogo;
    /**
     * Length of the three score arrays; mode "3" rows index them by position, so it has to be at
     * least the number of matches shown.
     */
    int quantidade = 0;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Name of the preferences file that both save methods write to.
     */
    public static final String bolaoPreferences = "bolaoPreferences";

    /**
     * One editor shared by both save methods; each call puts a whole rebuilt string and applies
     * it, so the stored value is the full current state, not a change.
     */
    SharedPreferences.Editor editor;

    /**
     * Mode "2" picks as "matchId:label" strings, e.g. "7:X"; the click handlers keep at most one
     * entry per match and append the newest pick at the end.
     */
    ArrayList<String> partidasEscolhidas;

    /**
     * Mode "3" home digits by adapter position; a slot stays null until its box is edited.
     */
    String[] partidasCasa;
    String[] partidasFora;
    /**
     * Match id per position, filled the first time either box of that row changes; saved together
     * with the two digit arrays.
     */
    String[] partidasTotal;
    /**
     * Button width in pixels for mode "2", set by the constructor from the screen size; it stays 0
     * when no size branch matches.
     */
    int width;

    public PartidaAdapter(Context mCtx, List<Partida> listaPartida, String jogo, String metodo_insercao, int quantidade) {
        this.mCtx = mCtx;
        this.jogo = jogo;
        this.listaPartida = listaPartida;
        this.metodo_insercao = metodo_insercao;
        this.quantidade = quantidade;

        try{
            // If fetching the preferences throws, the error is only printed and editor keeps its
            // default null.
            editor = mCtx.getSharedPreferences(bolaoPreferences, Context.MODE_PRIVATE).edit();
        }catch(Exception erro){
            System.out.println("Error "+erro.getMessage());
        }

        partidasEscolhidas = new ArrayList<>();

        // The arrays start with every slot null and are never resized, so their length is fixed by
        // quantidade.
        partidasCasa = new String[quantidade];
        partidasFora = new String[quantidade];
        partidasTotal = new String[quantidade];

        // Each view holder reads width when it is built, so it has to be set here before the first
        // onCreateViewHolder. Values are pixels: LARGE wraps content, NORMAL gives 75 and SMALL
        // gives 25. XLARGE wraps content like LARGE.
        try{
            //LARGE
            if ((mCtx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            //NORMAL
            if ((mCtx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                width = 75;
            }
            //SMALL
            if ((mCtx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                width = 25;
            }
        }catch(Exception erro){
            Log.e(TAG, "Erro ao carregar elementos");
        }
    }

    @Override
    public PartidaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // The holder constructor appends the mode-specific controls to this freshly inflated row.
        View view = inflater.inflate(R.layout.layout_partida, null);
        return new PartidaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartidaViewHolder holder, final int position) {
        holder.setIsRecyclable(true);
        final Partida partida = listaPartida.get(position);

        // Rows are recycled, so every label and image is set on each bind rather than once in the
        // holder.
        holder.partida.setText(partida.getTime1()+" X "+partida.getTime2());
        holder.partida.setTextColor(ContextCompat.getColor(mCtx, R.color.colorPrimaryDark));

        holder.competicao.setText(partida.getCompeticao());
        holder.dataHora.setText(partida.getDataHora());
        // Picasso loads each logo asynchronously and decodes it to 300 by 300 pixels before
        // placing it in the image view.
        Picasso.with(this.mCtx).load(partida.getTime1Logo()).resize(300, 300).into(holder.time1_logo);
        Picasso.with(this.mCtx).load(partida.getTime2Logo()).resize(300, 300).into(holder.time2_logo);

        if(metodo_insercao.equals("3")) {
            // The match id becomes the view id, so getId() must parse as an int or binding throws
            // NumberFormatException.
            holder.palpiteCasaEdt.setId(Integer.parseInt(partida.getId()));
            // A length filter of 1 with the number input type limits each side of the score to one
            // digit, 0 to 9.
            holder.palpiteCasaEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            // A recycled row drops the watcher of the match it showed before and shows this
            // match's stored digit.
            holder.palpiteCasaEdt.removeTextChangedListener(holder.casaWatcher);
            // setText runs while no watcher of this row is attached and before the new one is
            // added, so restoring the stored digit neither writes back nor saves; a null slot
            // shows as an empty box.
            holder.palpiteCasaEdt.setText(partidasCasa[position]);
            // The watcher is kept on the holder so the next bind of this row can remove exactly
            // this instance.
            holder.palpiteCasaEdt.addTextChangedListener(holder.casaWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String valor = holder.palpiteCasaEdt.getText().toString();
                    // Any edit, even clearing the box, records this match's id at the row's
                    // position so the saved string can pair it with the digits.
                    partidasTotal[position] = partida.getId();

                    // An emptied box is saved as an empty string, so match 5 with only away 1
                    // gives "5:-1 ," rather than keeping the old digit.
                    if(valor.equals("")){
                        partidasCasa[position] = "";
                    }else{
                        partidasCasa[position] = valor;
                    }

                    // Saving after every keystroke keeps the preferences in step with the boxes.
                    verificaEscolhasPlacarExato();

                    // Once the home digit is in, focus jumps to the away box of the same row, so a
                    // score like 2-1 takes two keystrokes.
                    if(holder.palpiteCasaEdt.getText().toString().trim().length() == 1){
                        holder.palpiteForaEdt.requestFocus();
                    }
                }
            });


            holder.palpiteForaEdt.setId(Integer.parseInt(partida.getId()));
            holder.palpiteForaEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            // Same watcher swap as the home box, so a recycled row never writes into the slot of
            // the match it showed before.
            holder.palpiteForaEdt.removeTextChangedListener(holder.foraWatcher);
            holder.palpiteForaEdt.setText(partidasFora[position]);
            holder.palpiteForaEdt.addTextChangedListener(holder.foraWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String valor = holder.palpiteForaEdt.getText().toString();
                    partidasTotal[position] = partida.getId();
                    if(valor.equals("")){
                        partidasFora[position] = "";
                    }else{
                        partidasFora[position] = valor;
                    }
                    // The away box has no focus move; saving is its only follow-up.
                    verificaEscolhasPlacarExato();
                }
            });

        }else if(metodo_insercao.equals("2")){

            // Unpicked look: white fill, rounded corners and a 2-pixel black border; the same
            // style is rebuilt whenever a pick is cleared.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
            gd.setCornerRadius(5);
            gd.setStroke(2, 0xFF000000);

            // Keys come from the button labels set in the holder, giving "7:1", "7:X" and "7:2"
            // for match 7; the restore loop and the click handlers compare against these exact
            // strings.
            final String cota_casa = partida.getId()+":"+holder.casa.getText().toString();
            final String cota_empate = partida.getId()+":"+holder.empate.getText().toString();
            final String cota_fora = partida.getId()+":"+holder.fora.getText().toString();

            // Every button is first reset to the unpicked background, then the loop below marks
            // the one stored for this match.
            holder.casa.setBackground(gd);
            holder.empate.setBackground(gd);
            holder.fora.setBackground(gd);
            // A recycled row shows this match's pick, not the one of the match it showed before.
            for (Button botao : new Button[]{holder.casa, holder.empate, holder.fora}) {
                boolean escolhido = partidasEscolhidas.contains(partida.getId()+":"+botao.getText().toString());
                botao.setTextColor(ContextCompat.getColor(mCtx, escolhido ? R.color.white : R.color.black));
                if (escolhido) {
                    botao.setBackgroundDrawable(ContextCompat.getDrawable(mCtx, R.drawable.button_full_background));
                }
            }

            // Each of the three handlers clears whatever pick this match had, including the
            // clicked one, then marks the clicked button and appends its key, so clicking an
            // already picked button keeps it picked rather than toggling it off.
            holder.casa.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The membership checks run on a copy taken before any removal, so they
                    // reflect the picks as they were when the click arrived.
                    Set<String> strings = new HashSet<>(partidasEscolhidas);

                    boolean containsCasa = strings.contains(cota_casa);
                    boolean containsEmpate = strings.contains(cota_empate);
                    boolean containsFora = strings.contains(cota_fora);

                    if(containsEmpate){
                        partidasEscolhidas.remove(cota_empate);
                        holder.empate.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.empate.setBackground(gd);
                    }

                    if(containsFora){
                        partidasEscolhidas.remove(cota_fora);
                        holder.fora.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.fora.setBackground(gd);
                    }

                    // Removing the clicked key too means it is re-added below at the end of the
                    // list, so the saved order follows the most recent click.
                    if (containsCasa) {
                        partidasEscolhidas.remove(cota_casa);
                        holder.casa.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.casa.setBackground(gd);
                    }

                    holder.casa.setTag(cota_casa);
                    holder.casa.setTextColor(ContextCompat.getColor(mCtx, R.color.white));
                    holder.casa.setBackgroundDrawable( ContextCompat.getDrawable(mCtx,R.drawable.button_full_background) );
                    // Example: with picks ["7:1", "9:2"], tapping 1 on match 7 again removes and
                    // re-adds "7:1", giving ["9:2", "7:1"].
                    partidasEscolhidas.add(cota_casa);

                    // Each click saves the full pick list, not just this match.
                    verificaEscolhas();
                }
            });

            // Same sequence for the draw button: clear this match's picks, then select X.
            holder.empate.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Set<String> strings = new HashSet<>(partidasEscolhidas);

                    boolean containsCasa = strings.contains(cota_casa);
                    boolean containsEmpate = strings.contains(cota_empate);
                    boolean containsFora = strings.contains(cota_fora);

                    if(containsCasa){
                        partidasEscolhidas.remove(cota_casa);
                        holder.casa.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.casa.setBackground(gd);
                    }

                    if(containsFora){
                        partidasEscolhidas.remove(cota_fora);
                        holder.fora.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.fora.setBackground(gd);
                    }

                    if (containsEmpate) {
                        partidasEscolhidas.remove(cota_empate);
                        holder.empate.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.empate.setBackground(gd);
                    }

                    holder.empate.setTag(cota_empate);
                    holder.empate.setTextColor(ContextCompat.getColor(mCtx, R.color.white));
                    holder.empate.setBackgroundDrawable( ContextCompat.getDrawable(mCtx,R.drawable.button_full_background) );
                    partidasEscolhidas.add(cota_empate);

                    verificaEscolhas();
                }
            });

            // Same sequence for the away button: clear this match's picks, then select 2.
            holder.fora.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Set<String> strings = new HashSet<>(partidasEscolhidas);

                    boolean containsCasa = strings.contains(cota_casa);
                    boolean containsEmpate = strings.contains(cota_empate);
                    boolean containsFora = strings.contains(cota_fora);

                    if (containsCasa) {
                        partidasEscolhidas.remove(cota_casa);
                        holder.casa.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.casa.setBackground(gd);
                    }

                    if (containsEmpate) {
                        partidasEscolhidas.remove(cota_empate);
                        holder.empate.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.empate.setBackground(gd);
                    }

                    if(containsFora){
                        partidasEscolhidas.remove(cota_fora);
                        holder.fora.setTextColor(ContextCompat.getColor(mCtx, R.color.black));

                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                        gd.setCornerRadius(5);
                        gd.setStroke(2, 0xFF000000);
                        holder.fora.setBackground(gd);
                    }

                    holder.fora.setTag(cota_fora);
                    holder.fora.setTextColor(ContextCompat.getColor(mCtx, R.color.white));
                    holder.fora.setBackgroundDrawable( ContextCompat.getDrawable(mCtx,R.drawable.button_full_background) );
                    partidasEscolhidas.add(cota_fora);

                    verificaEscolhas();
                }
            });

        }
    }


    /**
     * Joins every pick followed by a comma and stores the result under "partidas", e.g. ["7:1",
     * "9:X"] becomes "7:1,9:X,"; an empty list stores an empty string.
     */
    public void verificaEscolhas(){
        Log.e(TAG, ""+partidasEscolhidas);

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < partidasEscolhidas.size(); i++){
            buffer.append(partidasEscolhidas.get(i)+",");
        }
        String partidas = buffer.toString();
        editor.putString("partidas", partidas);
        editor.apply();
    }

    /**
     * Writes one "id:home-away ," entry for each of the quantidade slots under
     * "partidasPlacarExato". Unedited slots are null, which concatenation prints as "null", so
     * with quantidade 2, match 5 at 2-1 and the second row untouched, the value is "5:2-1
     * ,null:null-null ,".
     */
    public void verificaEscolhasPlacarExato(){
        List<String> logCasa = Arrays.asList(partidasCasa);
        List<String> logFora = Arrays.asList(partidasCasa);

        StringBuffer buffer = new StringBuffer();
        // The loop runs quantidade times, since the list wraps the home array.
        for (int i = 0; i < logCasa.size(); i++){
            buffer.append(partidasTotal[i]+":"+partidasCasa[i]+"-"+partidasFora[i]+" ,");
        }
        String partidasPlacarExato = buffer.toString();
        editor.putString("partidasPlacarExato", partidasPlacarExato);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // saving on every keystroke does not block typing.
        editor.apply();
    }

    @Override
    public int getItemCount() {
        // One row per match in the list, independent of quantidade.
        return listaPartida.size();
    }

    /**
     * Holds the row's views plus the controls it creates itself; those controls depend on the
     * adapter's mode and width, which the adapter constructor has already set by the time any
     * holder is built.
     */
    class PartidaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView partida;
        TextView competicao;
        TextView dataHora;
        ImageView time1_logo;
        ImageView time2_logo;
        RelativeLayout relativeLayoutElements;
        Button casa;
        Button empate;
        Button fora;
        EditText palpiteCasaEdt;
        EditText palpiteForaEdt;
        TextView txLabelEmpate;
        /**
         * The watchers currently attached to the two boxes, kept so the next bind can detach them.
         */
        TextWatcher casaWatcher;
        TextWatcher foraWatcher;

        public PartidaViewHolder(View itemView) {
            super(itemView);

            partida = itemView.findViewById(R.id.times);
            competicao = itemView.findViewById(R.id.competicao);
            dataHora = itemView.findViewById(R.id.dataHora);
            time1_logo = itemView.findViewById(R.id.time1_logo);
            time2_logo = itemView.findViewById(R.id.time2_logo);
            relativeLayoutElements = itemView.findViewById(R.id.relativeLayoutElements);

            // Mode "2": three buttons in a nested RelativeLayout, all sharing one unpicked
            // drawable and the screen-based width.
            if(metodo_insercao.equals("2")) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(ContextCompat.getColor(mCtx, R.color.white));
                gd.setCornerRadius(5);
                gd.setStroke(2, 0xFF000000);

                RelativeLayout rl = new RelativeLayout(mCtx);
                casa = new Button(mCtx);
                casa.setBackground(gd);
                casa.setText("1");
                // Fixed ids let the layout rules refer to the buttons; every row uses the same
                // three ids.
                casa.setId(1111);
                RelativeLayout.LayoutParams casaParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                casaParams.addRule(RelativeLayout.RIGHT_OF, casa.getId());
                casaParams.setMargins(0, 0, 0, 0);

                empate = new Button(mCtx);
                empate.setBackground(gd);
                empate.setText("X");
                empate.setId(2222);
                RelativeLayout.LayoutParams empateParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The draw button sits right of the home button and the away button right of the
                // draw button, giving the 1 X 2 order.
                empateParams.addRule(RelativeLayout.RIGHT_OF, casa.getId());
                empateParams.setMargins(0, 0, 0, 0);

                fora = new Button(mCtx);
                fora.setBackground(gd);
                fora.setText("2");
                fora.setId(3333);
                RelativeLayout.LayoutParams foraParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                foraParams.addRule(RelativeLayout.RIGHT_OF, empate.getId());

                rl.addView(casa, casaParams);
                rl.addView(empate, empateParams);
                rl.addView(fora, foraParams);
                relativeLayoutElements.addView(rl);
            }else if(metodo_insercao.equals("3")){
                LinearLayout layout = new LinearLayout(mCtx);

                palpiteCasaEdt = new EditText(mCtx);
                palpiteCasaEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
                palpiteCasaEdt.setBackgroundResource(R.drawable.border);
                // These fixed ids last only until the first bind, which replaces both box ids with
                // the match id.
                palpiteCasaEdt.setId(1111);
                palpiteCasaEdt.setGravity(Gravity.CENTER_HORIZONTAL);
                palpiteCasaEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);

                txLabelEmpate = new TextView(mCtx);
                txLabelEmpate.setText("X");
                txLabelEmpate.setTextSize(20);
                txLabelEmpate.setId(2222);
                txLabelEmpate.setPadding(10, 0, 10, 0);

                // One 100-pixel-wide params object is used for both boxes, so changing it resizes
                // both.
                RelativeLayout.LayoutParams casaParams = new RelativeLayout.LayoutParams(
                        100,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                palpiteForaEdt = new EditText(mCtx);
                palpiteForaEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
                palpiteForaEdt.setBackgroundResource(R.drawable.border);
                palpiteForaEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
                palpiteForaEdt.setText("");
                palpiteForaEdt.setId(3333);
                palpiteForaEdt.setGravity(Gravity.CENTER_HORIZONTAL);

                layout.addView(palpiteCasaEdt, casaParams);
                layout.addView(txLabelEmpate);
                layout.addView(palpiteForaEdt, casaParams);
                relativeLayoutElements.addView(layout);
            }
        }

        @Override
        public void onClick(View v) {

        }
    }
}
