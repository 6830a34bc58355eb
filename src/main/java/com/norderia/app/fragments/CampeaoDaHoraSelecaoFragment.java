/*
 * Lets the user fill ten flag slots in three rows (five, four and one), type an amount and post
 * the result to a server. Each flag tap fills the slot named by posicaoEscolha: it sets that
 * slot's picture and at once writes the flag's one-digit index to the "escolhas" preferences. Row
 * headers and delete icons move that slot or clear a row. On send, checkFields reads the ten
 * indices back from preferences and requires all of them plus a non-empty amount, and submitData
 * joins each row into a digit string. EnviarDados posts those strings with stored nome, telefone,
 * cpf, instituicao_id, sorteio_id and a token; on an "ok" reply it clears the slots and opens
 * ResultadoActivity with the returned aposta_id.
 */
package com.norderia.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.MascaraMonetaria;
import com.norderia.app.utils.Util;
import com.norderia.app.views.ResultadoActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener, so all ten flag pickers share one handler; rows,
 * delete icons and the send button use their own listeners. onCreate must run before onCreateView,
 * because the views' listeners use editor, prefs and util set up there.
 */
public class CampeaoDaHoraSelecaoFragment extends Fragment implements View.OnClickListener {

    // ELEMENTOS VISUAIS
    Button clear, buttonCh, submit, btnProsseguir;
    /**
     * input_valor holds the typed amount; MascaraMonetaria reformats it while typing and
     * MascaraMonetaria.formatPriceSave converts it back in checkFields.
     */
    EditText input_valor, cpf , telefone, cliente;
    AlertDialog alertDialog1;
    /**
     * imageView1 to imageView5 are row A slots a1 to a5, imageView6 to imageView9 are row B slots
     * b1 to b4, and imageView10 is the single row C slot c1; their pictures are only a display,
     * since the stored indices are what get sent.
     */
    ImageView imageView1,imageView2,imageView3,imageView4,imageView5,
            imageView6,imageView7,imageView8,imageView9,imageView10;
    /**
     * The ten pickable flags; each view's resource entry name ends in the digit stored for it, so
     * tapping chile stores "2".
     */
    ImageView argentina;
    ImageView brasil;
    ImageView chile;
    ImageView uruguai;
    ImageView colombia;
    ImageView italia;
    ImageView inglaterra;
    ImageView alemanha;
    ImageView espanha;
    ImageView franca;
    /**
     * indiceTxv1 to indiceTxv3 select a row, and layout1 to layout3 are the matching row
     * backgrounds that get highlighted.
     */
    TextView indiceTxv1,indiceTxv2,indiceTxv3, valorCampeaoHora, doacao;
    LinearLayout layout1, layout2, layout3;

    // ELEMENTOS UTILIZADOS (STRINGS, PREFS, INTEGERS, CONTEXTOS, PREFERENCES, EDITOR, OBJETOS, ETC)
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * bandeiraA1 to bandeiraC1 are filled by checkFields from preferences, and linhaA to linhaC
     * are built by submitData and then read by EnviarDados on its background thread; clienteSt,
     * telefoneSt, cpfSt, instituicao_id and sorteio_id are read once in onCreate and sent as they
     * are.
     */
    String token, bandeiraA1, bandeiraA2, bandeiraA3, bandeiraA4, bandeiraA5, bandeiraB1, bandeiraB2, bandeiraB3, bandeiraB4, bandeiraC1, linhaA = "", linhaB = "", linhaC = "", valorMysql, clienteSt, cpfSt, telefoneSt, instituicao, instituicao_id, instituicao_nome, sorteio_id;
    /**
     * editor and prefs both point at the "escolhas" file, so a value written through
     * editor.apply() can be read back through prefs.getString straight away.
     */
    SharedPreferences.Editor editor;
    String Myprefs = "escolhas";

    // OUTROS - VARIAVEIS DE UTILIDADE
    public String TAG = "sistema";
    Util util; // classe utilitaria

    /**
     * Built on the background thread in doInBackground and read again in onPostExecute, which
     * shows it in a dialog when the server's mensagem is not "ok".
     */
    JSONObject postDataParams;// ENVIO DE PARAMETROS POST
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor; //login preferences

    BigDecimal parsed;
    Locale mLocale;

    // VARIÁVEIS
    double valor_campeao_hora = 0.0;
    double total_doacao;
    String item_selecionado;
    /**
     * 1-based slot the next flag tap fills: 1 to 5 for row A, 6 to 9 for row B, 10 for row C.
     * onClick adds one after each tap, and 11 matches no case, so taps do nothing until a row
     * header, a delete icon or a successful send sets it again.
     */
    int posicaoEscolha = 1;
    double valorCampeao = 0.0;
    private static Context context;

    // SHARED
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onOptionsItemSelected receives the home (up) button.
        setHasOptionsMenu(true);

        loginPreferences = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();

        //inicia a variavel de envio de dados pras preferences
        editor = getContext().getSharedPreferences(Myprefs, Context.MODE_PRIVATE).edit();

        //inicia isntancia do sharedprefernces pra buscar valores
        prefs = getContext().getSharedPreferences(Myprefs, Context.MODE_PRIVATE);

        //le as preferences e armazena nas variaveis
        clienteSt   = prefs.getString("nome", "");
        telefoneSt  = prefs.getString("telefone", "");
        cpfSt       = prefs.getString("cpf", "");

        // Every key defaults to an empty string, and checkFields tests none of these values before
        // they go into the request.
        instituicao_id  = prefs.getString("instituicao_id", "");
        sorteio_id      = prefs.getString("sorteio_id", "");

        //inicia a classe utilitaria
        util = new Util(getContext());
        context = getActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled: it puts CampeaoDaHoraDadosFragment in R.id.frameLayout
        // and adds the change to the back stack, so Back returns here. The choices stay in
        // preferences and are shown again when this view is rebuilt. The result still comes from
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout, new CampeaoDaHoraDadosFragment()).addToBackStack(null).commit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campeao_da_hora_selecao, container, false);

        // Resizes the window when the soft keyboard opens, so the amount field and button can stay
        // on screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //INICIA TODOS OS ELEMENTOS VISUAIS
        input_valor     = v.findViewById(R.id.clienteValor);
        btnProsseguir   = v.findViewById(R.id.btnProsseguir);

        // The only way to send: checkFields checks all slots and the amount, then calls
        // submitData.
        btnProsseguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //submit button function :)
                    checkFields();

                }
            });
        input_valor.addTextChangedListener(new MascaraMonetaria(input_valor, getContext()));

        layout1 = v.findViewById(R.id.terceiroLinearLayout);
        // All three row backgrounds start transparent, so no row is highlighted at first, even
        // though posicaoEscolha already points at slot 1.
        layout1.setBackgroundDrawable(new ColorDrawable(0));

        layout2 = v.findViewById(R.id.quartoLinearLayout);
        layout2.setBackgroundDrawable(new ColorDrawable(0));

        layout3 = v.findViewById(R.id.quintoLinearLayout);
        layout3.setBackgroundDrawable(new ColorDrawable(0));

        // This order decides which view is which slot: a1 to a5, b1 to b4, then c1. It matches
        // onClick's cases 1 to 10 and setBandeira's positions 0 to 9.
        imageView1 = v.findViewById(R.id.a1);
        imageView2 = v.findViewById(R.id.a2);
        imageView3 = v.findViewById(R.id.a3);
        imageView4 = v.findViewById(R.id.a4);
        imageView5 = v.findViewById(R.id.a5);
        imageView6 = v.findViewById(R.id.b1);
        imageView7 = v.findViewById(R.id.b2);
        imageView8 = v.findViewById(R.id.b3);
        imageView9 = v.findViewById(R.id.b4);
        imageView10 = v.findViewById(R.id.c1);
        // Flags stored on an earlier visit are shown again, since checkFields sends them.
        setaDrawableFromSharedPreferences(imageView1, prefs.getString("a1", ""));
        setaDrawableFromSharedPreferences(imageView2, prefs.getString("a2", ""));
        setaDrawableFromSharedPreferences(imageView3, prefs.getString("a3", ""));
        setaDrawableFromSharedPreferences(imageView4, prefs.getString("a4", ""));
        setaDrawableFromSharedPreferences(imageView5, prefs.getString("a5", ""));
        setaDrawableFromSharedPreferences(imageView6, prefs.getString("b1", ""));
        setaDrawableFromSharedPreferences(imageView7, prefs.getString("b2", ""));
        setaDrawableFromSharedPreferences(imageView8, prefs.getString("b3", ""));
        setaDrawableFromSharedPreferences(imageView9, prefs.getString("b4", ""));
        setaDrawableFromSharedPreferences(imageView10, prefs.getString("c1", ""));

        // onClick depends on getResourceEntryName giving these exact IDs, each ending in the
        // flag's index.
        argentina = v.findViewById(R.id.argentina0);
        brasil = v.findViewById(R.id.brasil1);
        chile = v.findViewById(R.id.chile2);
        uruguai = v.findViewById(R.id.uruguai3);
        colombia = v.findViewById(R.id.colombia4);
        italia = v.findViewById(R.id.italia5);
        inglaterra = v.findViewById(R.id.inglaterra6);
        alemanha = v.findViewById(R.id.alemanha7);
        espanha = v.findViewById(R.id.espanha8);
        franca = v.findViewById(R.id.franca9);

        // Every flag shares this fragment's onClick, which picks the slot from posicaoEscolha, not
        // from the tapped view.
        argentina.setOnClickListener(this);
        brasil.setOnClickListener(this);
        chile.setOnClickListener(this);
        uruguai.setOnClickListener(this);
        colombia.setOnClickListener(this);
        italia.setOnClickListener(this);
        inglaterra.setOnClickListener(this);
        alemanha.setOnClickListener(this);
        espanha.setOnClickListener(this);
        franca.setOnClickListener(this);

        indiceTxv1 = v.findViewById(R.id.indiceTxv1);
        indiceTxv2 = v.findViewById(R.id.indiceTxv2);
        indiceTxv3 = v.findViewById(R.id.indiceTxv3);
        // A header tap only moves the highlight and the next slot to the first slot of its row (1,
        // 6 or 10). Flags already stored stay, and later taps overwrite slots from there on.
        indiceTxv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout1.setBackgroundResource(R.color.backgroundYellow);
                layout2.setBackgroundResource(android.R.color.transparent);
                layout3.setBackgroundResource(android.R.color.transparent);
                posicaoEscolha = 1;
            }
        });
        indiceTxv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout2.setBackgroundResource(R.color.backgroundYellow);
                layout1.setBackgroundResource(android.R.color.transparent);
                layout3.setBackgroundResource(android.R.color.transparent);
                posicaoEscolha = 6;
            }
        });
        indiceTxv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout3.setBackgroundResource(R.color.backgroundYellow);
                layout2.setBackgroundResource(android.R.color.transparent);
                layout1.setBackgroundResource(android.R.color.transparent);
                posicaoEscolha = 10;
            }
        });

        // Blanks this row's five views and stores empty strings for only a1 to a5, which
        // checkFields counts as unfilled. It then highlights the row and sends the next tap to
        // slot 1; rows B and C are kept.
        ImageView excluirLinha1 = v.findViewById(R.id.excluirLinha1);
        excluirLinha1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView1.setImageResource(android.R.color.transparent);
                imageView2.setImageResource(android.R.color.transparent);
                imageView3.setImageResource(android.R.color.transparent);
                imageView4.setImageResource(android.R.color.transparent);
                imageView5.setImageResource(android.R.color.transparent);
                layout1.setBackgroundResource(R.color.backgroundYellow);
                layout2.setBackgroundResource(android.R.color.transparent);
                layout3.setBackgroundResource(android.R.color.transparent);
                editor.putString("a1", "");
                editor.putString("a2", "");
                editor.putString("a3", "");
                editor.putString("a4", "");
                editor.putString("a5", "");
                editor.apply();
                posicaoEscolha = 1;
            }
        });

        ImageView excluirLinha2 = v.findViewById(R.id.excluirLinha2);
        // Same as the row A delete, but for b1 to b4, restarting at slot 6.
        excluirLinha2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView6.setImageResource(android.R.color.transparent);
                imageView7.setImageResource(android.R.color.transparent);
                imageView8.setImageResource(android.R.color.transparent);
                imageView9.setImageResource(android.R.color.transparent);
                layout2.setBackgroundResource(R.color.backgroundYellow);
                layout1.setBackgroundResource(android.R.color.transparent);
                layout3.setBackgroundResource(android.R.color.transparent);
                editor.putString("b1", "");
                editor.putString("b2", "");
                editor.putString("b3", "");
                editor.putString("b4", "");
                editor.apply();
                posicaoEscolha = 6;
            }
        });

        ImageView excluirLinha3 = v.findViewById(R.id.excluirLinha3);
        // Row C has one slot, so after the next tap posicaoEscolha reaches 11 and more taps do
        // nothing until a reset.
        excluirLinha3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView10.setImageResource(android.R.color.transparent);
                layout3.setBackgroundResource(R.color.backgroundYellow);
                layout1.setBackgroundResource(android.R.color.transparent);
                layout2.setBackgroundResource(android.R.color.transparent);
                editor.putString("c1", "");
                editor.apply();
                posicaoEscolha = 10;
            }
        });

        // This local prefs hides the field only inside this method; the field still reads
        // "escolhas", while the token comes from the MY_PREFS_NAME file.
        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        token = prefs.getString("token", "");

        return v;
    }

    @Override
    public void onClick(View v) {
        // Example: with posicaoEscolha at 3, tapping brasil1 shows brasil1 in imageView3, stores
        // "1" under "a3" and moves to slot 4.
        switch (posicaoEscolha) {
            case 1:
                // checkSelectedLayout raises posicaoEscolha before the index is stored, but the
                // case has already fixed the key, so the order does not change which slot is
                // saved.
                checkSelectedLayout(v.getId(), imageView1);
                String ladoA1 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("a1", ladoA1);
                editor.apply();
                break;


            case 2:
                checkSelectedLayout(v.getId(), imageView2);
                String ladoA2 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("a2", ladoA2);
                editor.apply();
                break;


            case 3:
                checkSelectedLayout(v.getId(), imageView3);
                String ladoA3 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("a3", ladoA3);
                editor.apply();
                break;


            case 4:
                checkSelectedLayout(v.getId(), imageView4);
                String ladoA4 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("a4", ladoA4);
                editor.apply();
                break;


            case 5:
                checkSelectedLayout(v.getId(), imageView5);
                String ladoA5 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("a5", ladoA5);
                editor.apply();
                break;

            // After slot 5 the counter is 6, so filling row A runs straight on into row B without
            // a header tap; the row highlight does not move with it.
            case 6:
                checkSelectedLayout(v.getId(), imageView6);
                String ladoB1 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("b1", ladoB1);
                editor.apply();
                break;

            case 7:
                checkSelectedLayout(v.getId(), imageView7);
                String ladoB2 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("b2", ladoB2);
                editor.apply();
                break;

            case 8:
                checkSelectedLayout(v.getId(), imageView8);
                String ladoB3 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("b3", ladoB3);
                editor.apply();
                break;

            case 9:
                checkSelectedLayout(v.getId(), imageView9);
                String ladoB4 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("b4", ladoB4);
                editor.apply();
                break;

            case 10:
                checkSelectedLayout(v.getId(), imageView10);
                String ladoC1 = buscaBandeiraIndice(getResources().getResourceEntryName(v.getId()));
                editor.putString("c1", ladoC1);
                editor.apply();
                break;
        }

    }

    /**
     * Shows the tapped flag in the given slot and moves on one slot; the id is turned into its
     * entry name because setADrawable matches on names.
     */
    private void checkSelectedLayout(int id, ImageView imageView){
        posicaoEscolha++;
        setADrawable(imageView, getResources().getResourceEntryName(id));
    }

    /**
     * Returns the digit at the end of a flag's entry name, for example "espanha8" gives "8". A
     * name that matches no case gives "", which the row checks treat as an empty slot. This table,
     * setADrawable, setaDrawableFromSharedPreferences and buscaDrawable must list the same ten
     * flags in the same order.
     */
    public String buscaBandeiraIndice(String resourceEntryName){
        String indice = "";

        switch (resourceEntryName){
            case "argentina0":
                indice = "0";
                break;

            case "brasil1":
                indice = "1";
                break;

            case "chile2":
                indice = "2";
                break;

            case "uruguai3":
                indice = "3";
                break;

            case "colombia4":
                indice = "4";
                break;

            case "italia5":
                indice = "5";
                break;

            case "inglaterra6":
                indice = "6";
                break;

            case "alemanha7":
                indice = "7";
                break;

            case "espanha8":
                indice = "8";
                break;

            case "franca9":
                indice = "9";
                break;
        }

        return indice;
    }

    /**
     * Sets the drawable whose name equals the view's entry name; a name that matches no case
     * leaves the image as it is.
     */
    public void setADrawable(ImageView imageView, String resourceEntryName){
        switch (resourceEntryName){
            case "argentina0":
                imageView.setImageResource(R.drawable.argentina0);
                break;

            case "brasil1":
                imageView.setImageResource(R.drawable.brasil1);
                break;

            case "chile2":
                imageView.setImageResource(R.drawable.chile2);
                break;

            case "uruguai3":
                imageView.setImageResource(R.drawable.uruguai3);
                break;

            case "colombia4":
                imageView.setImageResource(R.drawable.colombia4);
                break;

            case "italia5":
                imageView.setImageResource(R.drawable.italia5);
                break;

            case "inglaterra6":
                imageView.setImageResource(R.drawable.inglaterra6);
                break;

            case "alemanha7":
                imageView.setImageResource(R.drawable.alemanha7);
                break;

            case "espanha8":
                imageView.setImageResource(R.drawable.espanha8);
                break;

            case "franca9":
                imageView.setImageResource(R.drawable.franca9);
                break;
        }
    }

    /**
     * Goes the other way, from a stored index string to its drawable. An empty string, for a slot
     * never chosen or one cleared, matches no case, so the view keeps its layout image.
     */
    private int setaDrawableFromSharedPreferences(ImageView imageView, String indice){
       int resourceId = 0;

        switch (indice){
            case "0":
                imageView.setImageResource(R.drawable.argentina0);
                break;

            case "1":
                imageView.setImageResource(R.drawable.brasil1);
                break;

            case "2":
                imageView.setImageResource(R.drawable.chile2);
                break;

            case "3":
                imageView.setImageResource(R.drawable.uruguai3);
                break;

            case "4":
                imageView.setImageResource(R.drawable.colombia4);
                break;

            case "5":
                imageView.setImageResource(R.drawable.italia5);
                break;

            case "6":
                imageView.setImageResource(R.drawable.inglaterra6);
                break;

            case "7":
                imageView.setImageResource(R.drawable.alemanha7);
                break;

            case "8":
                imageView.setImageResource(R.drawable.espanha8);
                break;

            case "9":
                imageView.setImageResource(R.drawable.franca9);
                break;
        }

        return resourceId;
    }

    /**
     * position is 0-based, one less than posicaoEscolha: 0 sets imageView1 and 9 sets imageView10.
     * Values outside 0 to 9 do nothing, and key must be a drawable resource ID.
     */
    public void setBandeira(int key, int posicao){
        String position = String.valueOf(posicao);

        switch (posicao){
            case 0:
                imageView1.setImageResource(key);
                break;

            case 1:
                imageView2.setImageResource(key);
                break;

            case 2:
                imageView3.setImageResource(key);
                break;

            case 3:
                imageView4.setImageResource(key);
                break;

            case 4:
                imageView5.setImageResource(key);
                break;

            case 5:
                imageView6.setImageResource(key);
                break;

            case 6:
                imageView7.setImageResource(key);
                break;

            case 7:
                imageView8.setImageResource(key);
                break;

            case 8:
                imageView9.setImageResource(key);
                break;

            case 9:
                imageView10.setImageResource(key);
                break;

        }
    }

    /**
     * Fills all ten slots with random flags; repeats are allowed. All keys are written with a
     * single apply, and posicaoEscolha is left unchanged.
     */
    public void escolherBandeirasAleatorias(){
        List<String> indices = new ArrayList<>();
        int drawable;
        for (int i=0; i<10;i++){
            // Math.random() is in [0, 1), so times 10 and truncated gives 0 to 9. For example,
            // 0.37 gives 3.7, then 3, which shows uruguai3 and stores "3".
            int key = 0 + (int)(Math.random() * ((9 - 0) + 1));
            drawable = buscaDrawable(key);
            indices.add(String.valueOf(key));
            setBandeira(drawable, i);
        }

        // Index i in the list matches setBandeira's position i, so items 0 to 4 are row A, 5 to 8
        // row B and 9 row C.
        String ladoA1 = indices.get(0);
        String ladoA2 = indices.get(1);
        String ladoA3 = indices.get(2);
        String ladoA4 = indices.get(3);
        String ladoA5 = indices.get(4);

        String ladoB1 = indices.get(5);
        String ladoB2 = indices.get(6);
        String ladoB3 = indices.get(7);
        String ladoB4 = indices.get(8);

        String ladoC1 = indices.get(9);

        editor.putString("a1", ladoA1);
        editor.putString("a2", ladoA2);
        editor.putString("a3", ladoA3);
        editor.putString("a4", ladoA4);
        editor.putString("a5", ladoA5);

        editor.putString("b1", ladoB1);
        editor.putString("b2", ladoB2);
        editor.putString("b3", ladoB3);
        editor.putString("b4", ladoB4);

        editor.putString("c1", ladoC1);
        editor.apply();

    }

    /**
     * bandeiraA1..bandeiraC1 are null until checkFields has loaded them, so these checks must only
     * run after that.
     */
    public boolean verificaPrimeiraLinha(){
        return !bandeiraA1.equals("") && !bandeiraA2.equals("") && !bandeiraA3.equals("") && !bandeiraA4.equals("") && !bandeiraA5.equals("");
    }

    public boolean verificaSegundaLinha(){
        return !bandeiraB1.equals("") && !bandeiraB2.equals("") && !bandeiraB3.equals("") && !bandeiraB4.equals("");
    }

    public boolean verificaTerceiraLinha(){
        return !bandeiraC1.equals("");
    }

    /**
     * Checks the flags before the amount, so if both are missing only the flag message appears;
     * nothing is sent unless both checks pass.
     */
    private void checkFields(){
        String valorDigitado = input_valor.getText().toString();

        // Selections are read back from preferences, not from the image views. What is sent is
        // whatever was last stored, including choices kept from an earlier visit, which
        // onCreateView shows again. apply() updates the in-memory values at once, so taps made
        // just before are already visible here.
        bandeiraA1 = prefs.getString("a1", "");
        bandeiraA2 = prefs.getString("a2", "");
        bandeiraA3 = prefs.getString("a3", "");
        bandeiraA4 = prefs.getString("a4", "");
        bandeiraA5 = prefs.getString("a5", "");
        bandeiraB1 = prefs.getString("b1", "");
        bandeiraB2 = prefs.getString("b2", "");
        bandeiraB3 = prefs.getString("b3", "");
        bandeiraB4 = prefs.getString("b4", "");
        bandeiraC1 = prefs.getString("c1", "");
        // The converted amount is worked out before any check, but submitData is reached only
        // after the checks below.
        valorMysql = MascaraMonetaria.formatPriceSave(valorDigitado);

        // A slot counts as filled when its stored string is not empty; its content is not checked
        // any further.
        boolean campos = verificaPrimeiraLinha() && verificaSegundaLinha() && verificaTerceiraLinha();
        if(campos){
            // Only an empty text box is rejected; the amount itself is not compared with any
            // minimum here.
            boolean valor = !valorDigitado.equals("") && !valorDigitado.equals(null);
            if(valor){
                submitData();
            }else{
                Toast.makeText(getContext(), "Insira um valor de doação para continuar!", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(getContext(), "Preencha todos os campos com bandeiras para continuar!", Toast.LENGTH_SHORT).show();
        }

    }

    public void submitData(){
        // Each slot holds exactly one digit, so plain concatenation can be split back. For
        // example, bandeiraA1..bandeiraA5 of "3","0","9","1","1" give linhaA "30911", and linhaB is
        // always four characters. A flag index of 10 or more would make the string ambiguous.
        linhaA = bandeiraA1 + bandeiraA2 + bandeiraA3 + bandeiraA4 + bandeiraA5;
        linhaB = bandeiraB1 + bandeiraB2 + bandeiraB3 + bandeiraB4;
        linhaC = bandeiraC1;

        //SUBMIT :)
        new EnviarDados().execute();
    }

    /**
     * An inner class, so it reads the fragment's fields directly; execute() is called with no
     * arguments. It returns the response body, or null on any failure.
     */
    public class EnviarDados extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                // The endpoint is util.url with "jsonSalvarAposta" appended.
                URL url = new URL(util.url + "jsonSalvarAposta");

                postDataParams = new JSONObject();
                // The keys are the names the endpoint reads; "tipo" is always "9" from this
                // screen.
                postDataParams.put("token", token);
                postDataParams.put("a", linhaA);
                postDataParams.put("b", linhaB);
                postDataParams.put("c", linhaC);
                postDataParams.put("tipo", "9");
                postDataParams.put("valor", valorMysql);
                postDataParams.put("cliente", clienteSt);
                postDataParams.put("telefone", telefoneSt);
                postDataParams.put("cpf", cpfSt);
                postDataParams.put("instituicao_id", instituicao_id);
                postDataParams.put("sorteio_id", sorteio_id);

                conn = (HttpURLConnection) url.openConnection();
                // 15000 ms is 15 seconds each for connecting and for reading; a timeout throws and
                // ends as null.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body must be written and closed before getInputStream is called, because
                // HttpURLConnection sends the request before reading the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // For an HTTP error status, HttpURLConnection's getInputStream throws IOException,
                // so such replies also end as null.
                InputStream is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // readLine drops line endings and '\r' is added after each line, so two lines "{"
                // and "}" become "{\r}\r"; the JSON parser treats '\r' as whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append('\r');
                }
                reader.close();

                String result = buffer.toString();
                return result;

            } catch (Exception e) {
                // Any failure (bad URL, building the JSON, I/O) gives null, which onPostExecute
                // reports with the generic error toast.
                return null;
            } finally {
                // Runs on both the success and the failure path, so the connection is released
                // once the body has been read or an exception has been thrown.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is shown once the user has left the screen.
            if (!isAdded()) {
                return;
            }

            if (result != null) {
                try {
                    JSONObject root = new JSONObject(result);
                    // The reply must be an object whose "resultado" array holds objects with both
                    // "mensagem" and "aposta_id". A missing key throws JSONException, reported
                    // like a failed request.
                    JSONArray resultado = root.getJSONArray("resultado");

                    // Each element is handled on its own; an empty array shows nothing and leaves
                    // the screen as it was.
                    for (int i = 0; i < resultado.length(); i++) {
                        JSONObject objetos = resultado.getJSONObject(i);
                        String msg = objetos.getString("mensagem");
                        String aposta_id = objetos.getString("aposta_id");

                        // Only an exact "ok" counts as success; any other mensagem is shown as a
                        // toast.
                        if (msg.equals("ok")) {
                            // Chama a resultado activity para exibir o resultado dos dados informados
                            Intent intent = new Intent(getActivity(), ResultadoActivity.class);
                            intent.putExtra("aposta_id", aposta_id);
                            intent.putExtra("acao", "imprimir");

                            // The slots are cleared before the next screen starts, so coming back
                            // here gives an empty board; nome, telefone, cpf and the ids in
                            // "escolhas" are kept.
                            clearAllSharedPreferences();

                            startActivity(intent);

                        } else {
                            // Next to the server's message, a dialog shows the JSON that was sent.
                            util.criarAlertDialog(String.valueOf(postDataParams));
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
                }
            } else {
                // Timeout, no network or an error status: the bet was not sent.
                Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Empties all ten slot views and keys and sends the next tap to slot 1; the row highlights and
     * the amount field are left as they are.
     */
    private void clearAllSharedPreferences(){
        imageView1.setImageResource(android.R.color.transparent);
        imageView2.setImageResource(android.R.color.transparent);
        imageView3.setImageResource(android.R.color.transparent);
        imageView4.setImageResource(android.R.color.transparent);
        imageView5.setImageResource(android.R.color.transparent);
        imageView6.setImageResource(android.R.color.transparent);
        imageView7.setImageResource(android.R.color.transparent);
        imageView8.setImageResource(android.R.color.transparent);
        imageView9.setImageResource(android.R.color.transparent);
        imageView10.setImageResource(android.R.color.transparent);

        editor.putString("a1", "");
        editor.putString("a2", "");
        editor.putString("a3", "");
        editor.putString("a4", "");
        editor.putString("a5", "");
        editor.putString("b1", "");
        editor.putString("b2", "");
        editor.putString("b3", "");
        editor.putString("b4", "");
        editor.putString("c1", "");

        posicaoEscolha = 1;

        editor.apply();
    }

    /**
     * Maps an index from 0 to 9 to its flag drawable, using the same order as buscaBandeiraIndice;
     * any other value returns 0.
     */
    public int buscaDrawable(int indice){
        int idDrawable = 0;

        switch (indice){
            case 0:
                idDrawable = R.drawable.argentina0;
                break;
            case 1:
                idDrawable = R.drawable.brasil1;
                break;
            case 2:
                idDrawable = R.drawable.chile2;
                break;
            case 3:
                idDrawable = R.drawable.uruguai3;
                break;
            case 4:
                idDrawable = R.drawable.colombia4;
                break;
            case 5:
                idDrawable = R.drawable.italia5;
                break;
                case 6:
                idDrawable = R.drawable.inglaterra6;
                break;
                case 7:
                idDrawable = R.drawable.alemanha7;
                break;
            case 8:
                idDrawable = R.drawable.espanha8;
                break;
            case 9:
                idDrawable = R.drawable.franca9;
                break;
        }

        return idDrawable;
    }
}
