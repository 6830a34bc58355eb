/*
 * Builds a raffle-bet screen where the user types one or more numeric guesses and a client name,
 * picks a draw from a spinner and submits the bet to a server. On creation a chain of background
 * POST requests runs in order: module configuration, then the list of draws, which fills the
 * spinner and starts one request for number suggestions. Each spinner selection then fetches that
 * draw's prizes and recomputes the price. Every request sends the stored token and hands its raw
 * reply to onPostExecute on the UI thread, which parses the JSON and updates shared fields such as
 * sorteio_id, rifa_valor, premioLista and the draw lists. The Finalizar button is switched by the
 * text watchers, disabled while a bet is being sent, and a successful reply opens
 * ResultadoActivity with the bet id.
 */
package com.norderia.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.adapters.PremioAdapter;
import com.norderia.app.model.Premio;
import com.norderia.app.utils.Util;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.ResultadoActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RifaFragment extends Fragment {

    /**
     * Name of the preferences file onCreateView reads the session token from, under key "token"; a
     * missing token is read as an empty string and still sent with every request.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    EditText primeiroEdtx, rifaEdtx, clienteNome;
    LinearLayout originalLayout, layoutSugestoes;
    Button adicionarCampos,botaoFinalizar;
    /**
     * Shows the total price, written by setaValor and atualizaValorRifa.
     */
    TextView valorTxv;
    PremioAdapter mAdapter;
    ArrayAdapter<String> spinnerArrayAdapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Spinner spinner;
    /**
     * sorteio_id is the selected draw and is read by the prize, suggestion and submit tasks on
     * their background threads; rifa_valor is the draw's price per guess as text; rifa_palpite and
     * cliente_nome are captured at submit time for submeterDados.
     */
    String sorteio_id,rifa_palpite,rifa_valor,cliente_nome;
    Util util;
    String token,modulo_id,jogo;
    ArrayList premios;
    /**
     * The prize request most recently started, kept so a new spinner selection can cancel it.
     */
    buscaInformacoesPremios tarefaPremios;
    /**
     * Set by the text watchers: the first guess field is non-empty, and the client name is
     * non-empty; verificaCampos enables the button only when both are true.
     */
    boolean rifaValorInserido,rifaClienteInserido;
    int maxLength = 4;
    /**
     * Parallel lists filled together by buscaDataSorteio, one entry per draw, so a spinner
     * position indexes all of them: label, price, maximum number and id.
     */
    ArrayList<String> dataSorteios,sorteiosValores,numeroMaximo,sorteiosId;
    ArrayList<Integer> camposPreenchidos;
    String[] strings;
    /**
     * Prizes of the selected draw, passed to PremioAdapter; cleared on each selection, filled by
     * buscaInformacoesPremios, and while empty checkFields refuses to submit.
     */
    private List<Premio> premioLista = new ArrayList<>();
    /**
     * count is the id and allEds index of the newest guess field: the first field gets 0 and each
     * add click increments it before creating the next one.
     */
    int count = 0,countBotoes = 0;
    View viewFragment;
    private static ProgressDialog progressDialog;
    /**
     * Every guess field in creation order, the first one included; its size is the multiplier for
     * the total and the number of guesses that must be filled before submitting.
     */
    List<EditText> allEds;
    private List<String> sugestoesLista = new ArrayList<>();
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;

    public RifaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_rifa, container, false);
        // Lets the window shrink when the keyboard opens, so the fields added in code stay
        // reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHasOptionsMenu(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        allEds = new ArrayList<>();
        camposPreenchidos = new ArrayList<>();
        recyclerView = viewFragment.findViewById(R.id.recyclerViewPremios);
        adicionarCampos = viewFragment.findViewById(R.id.botaoAdicionar);
        adicionarCampos.setBackgroundResource(R.drawable.button_palpites);
        originalLayout = viewFragment.findViewById(R.id.linearLayoutEdit);
        layoutSugestoes = viewFragment.findViewById(R.id.layoutSugestoes);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A LinearLayout is horizontal by default, so all guess fields, the first one and every
        // added one, share this single row; params gives each its margins.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(25, 10, 15, 10);
        primeiroEdtx = new EditText(getContext());
        // The first field's id is 0, matching its index in allEds.
        primeiroEdtx.setId(count);
        primeiroEdtx.setHint("Nº palpite");
        primeiroEdtx.setInputType(InputType.TYPE_CLASS_NUMBER);
        allEds.add(primeiroEdtx);

        // setBackground needs API 16, so older devices use the deprecated setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            primeiroEdtx.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_edit_text));

        } else {

            primeiroEdtx.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_edit_text));

        }

        layout.addView(primeiroEdtx, params);
        adicionarCampos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count is incremented first so the new field's id and its allEds index agree,
                // e.g. the second field gets id 1 at index 1.
                count++;
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(RelativeLayout.BELOW, primeiroEdtx.getId());
                EditText editText = new EditText(getContext());
                editText.setHint("Nº palpite");
                editText.setLayoutParams(layoutParams);
                editText.setId(count);
                allEds.add(editText);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                    editText.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_edit_text));

                } else {

                    editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_edit_text));

                }

                layout.addView(editText, params);
                // The new field is counted in the total at once; it gets no text watcher, so
                // typing in it never changes the button state.
                atualizaValorRifa();
            }
        });
        originalLayout.addView(layout);

        progressBar = viewFragment.findViewById(R.id.progressBar);
        clienteNome = viewFragment.findViewById(R.id.clienteNome);
        botaoFinalizar = viewFragment.findViewById(R.id.finalizar);
        desativaBotao("Finalizar");
        valorTxv = viewFragment.findViewById(R.id.valor);
        spinner = viewFragment.findViewById(R.id.dataSorteioSpinner);
        mAdapter = new PremioAdapter(premioLista);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setVisibility(View.GONE);
        util = new Util(getContext());


        final SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        loginPreferences = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        token = prefs.getString("token", "");

        // Arguments carry the module id, sent as tipo in the draw and bet requests, and the game
        // name shown as the action bar subtitle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            modulo_id = bundle.getString("modulo_id", "");
            Log.e("ModuloId",""+modulo_id);
            jogo = bundle.getString("jogo", "");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(jogo);
        }

        // Only the first guess field drives rifaValorInserido; both branches end in verificaCampos
        // so the button follows each edit.
        primeiroEdtx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    rifaValorInserido = false;
                    verificaCampos();
                } else {
                    rifaValorInserido = true;
                    verificaCampos();
                }
            }
        });

        clienteNome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length() > 0){
                    rifaClienteInserido = true;
                    verificaCampos();
                }else{
                    rifaClienteInserido = false;
                    verificaCampos();
                }
            }
        });

        // Starts the request chain; the spinner, prizes and suggestions appear only after the
        // earlier replies arrive.
        new buscaInformacoesModulos().execute(token);


        botaoFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkFields();

            }
        });

        return viewFragment;
    }

    /**
     * Runs on Finalizar: refuses to submit until prizes for the selected draw are loaded, then
     * reads the client name and hands over to verificaQuantidadePalpiteSubmit for the per-field
     * check.
     */
    public void checkFields(){

        if(premioLista.size() == 0){

            Toast.makeText(getContext(), "Não foram encontrados prêmios para o sorteio atual!", Toast.LENGTH_SHORT).show();

        }else {
            cliente_nome = clienteNome.getText().toString();

            if (cliente_nome.equals("") || allEds.size() == 0) {
                desativaBotao("Finalizar");
                Toast.makeText(getContext(), "Por favor, Preencha todos os campos antes de prosseguir!", Toast.LENGTH_SHORT).show();
            }
            verificaQuantidadePalpiteSubmit();
        }
    }


    public void atualizaValorRifa(){

        // This needs rifa_valor, which setaValor() sets when a draw is selected. Before that it is
        // null, and the total is left for setaValor() to show with every field counted.
        if (rifa_valor == null) {
            return;
        }
        // Example: rifa_valor "2.5" with three fields gives 7.5, shown as "Valor: R$7.5";
        // String.valueOf keeps the double form, so a price of "2" with two fields shows "4.0".
        double valor = Double.parseDouble(rifa_valor);
        double tamanhoCampos = allEds.size();
        String valorCalc = String.valueOf(valor*tamanhoCampos);
        valorTxv.setText("Valor: R$"+valorCalc);

    }

    /**
     * Builds rifa_palpite from the non-empty fields, each followed by a comma, and submits only
     * when every field contributed one.
     */
    public void verificaQuantidadePalpiteSubmit() {

        rifa_palpite = "";
        for (int i = 0; i < allEds.size(); i++) {

            if(!allEds.get(i).getText().toString().equals("")){

                rifa_palpite += allEds.get(i).getText().toString()+",";

            }
        }

        // split drops the trailing empty string, so the part count equals the number of filled
        // fields. Example: fields "12", "" and "7" give "12,7," and two parts against three
        // fields, so the toast shows; with all filled the counts match and the string is sent with
        // its trailing comma.
        String splitPalpite[] = rifa_palpite.split(",");

        if(splitPalpite.length == allEds.size()){

            if(!clienteNome.getText().toString().equals("")){

                // The button is disabled before the request goes out. submeterDados re-enables it
                // in both the "ok" and error branches of the response, and when the request fails.
                desativaBotao("Aguarde...");
                new submeterDados().execute(token);

            }else{
                Toast.makeText(getContext(), "Preencha todos os campos para prosseguir!", Toast.LENGTH_SHORT).show();
            }


        }else{
            Toast.makeText(getContext(), "Preencha todos os campos para prosseguir!", Toast.LENGTH_SHORT).show();
        }
    }

    public void verificaCampos(){

        // Decides from the two watcher flags alone; fields added later and the prize list play no
        // part here.
        if(rifaValorInserido && rifaClienteInserido){
            ativaBotao();
        }else{
            desativaBotao("Finalizar");
        }
    }

    /**
     * Restores the enabled look and the "Finalizar" label; used by the watchers and when a
     * submission gets no reply.
     */
    public void ativaBotao(){

        botaoFinalizar.setClickable(true);
        botaoFinalizar.setEnabled(true);
        botaoFinalizar.setText("Finalizar");
        botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);

    }

    /**
     * Disables the button and shows the given label, "Finalizar" normally or "Aguarde..." while a
     * bet is being sent.
     */
    public void desativaBotao(String texto){

        botaoFinalizar.setEnabled(false);
        botaoFinalizar.setBackgroundResource(R.drawable.button_disabled);
        botaoFinalizar.setText(texto);

    }

    public void setupData() {
        // Runs without arguments; the task reads the token and module id from the fields.
        new buscaDataSorteio().execute();
    }

    /**
     * Called on each spinner selection: stores the draw's price for later recalculation and for
     * the bet request, then shows price times the current number of fields, e.g. "5" with one
     * field shows "Valor: R$5.0".
     */
    public void setaValor(String rifa_valor) {

        double tamanhoCampos = allEds.size();
        this.rifa_valor = rifa_valor;
        double valorInserido = Double.parseDouble(this.rifa_valor);

        String total = String.valueOf(valorInserido*tamanhoCampos);
        valorTxv.setText("Valor: R$"+total);

    }

    /**
     * Binds the draw labels to the spinner; the selection listener then drives the price and the
     * prize request.
     */
    public void setupSpinner() {

        if (dataSorteios.size() == 0) {

            try {

                Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {

                System.out.println("Error " + e.getMessage());

            }

        } else {

            try {

                spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, dataSorteios) {

                    @Override
                    public boolean isEnabled(int position) {

                        return true;

                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;

                        return view;
                    }
                };

                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(spinnerArrayAdapter);
                // Android also calls this listener for the initial selection once the adapter is
                // set, so the first draw's prizes and price load without user action.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (sorteiosId.size() > 0) {
                            sorteio_id = sorteiosId.get(position);

                            if (recyclerView != null) {
                                recyclerView.invalidate();
                            }

                            // The old prizes are cleared before the new request, so checkFields
                            // refuses to submit until this draw's prizes arrive.
                            premioLista.clear();
                            mAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            setaValor(sorteiosValores.get(position));
                            // The previous draw's request, if still running, is cancelled so its
                            // prizes are not added to this draw's.
                            if (tarefaPremios != null) {
                                tarefaPremios.cancel(true);
                            }
                            tarefaPremios = new buscaInformacoesPremios();
                            tarefaPremios.execute(token);

                        } else {

                            Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } catch (Exception e) {

                System.out.println("Error " + e.getMessage());

            }
        }
    }

    /**
     * Adds one button per suggestion in a single row under layoutSugestoes; each button's id is
     * its suggestion parsed as an int, and a click writes that id, not the label, into a field.
     */
    public void exibirBotoesSugestoes(){

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 10, 15, 10);

        for(int i = 0; i < sugestoesLista.size(); i++){

            final Button botaoDinamico = new Button(getContext());
            botaoDinamico.setText(sugestoesLista.get(i));
            botaoDinamico.setId(Integer.parseInt(sugestoesLista.get(i)));
            botaoDinamico.setTextColor(getResources().getColor(R.color.white));
            botaoDinamico.setBackgroundResource(R.drawable.button_sugestoes);
            layout.addView(botaoDinamico,params);
            botaoDinamico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fills the most recently added field with the suggested number
                    for(int j = 0; j < allEds.size();j++){
                        allEds.get(count).setText(""+botaoDinamico.getId());
                    }
                }
            });
        }

        layoutSugestoes.addView(layout);
    }

    /**
     * Called after prizes are appended: hides the progress bar, shows the list and tells the
     * adapter that premioLista changed.
     */
    private void updateComponents() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * First request of the chain: posts the token to jsonModuloConfiguracoes and, once a reply
     * with a "modulo" array parses, starts the draw request; an empty reply or a parse error ends
     * the chain here.
     */
    public class buscaInformacoesModulos extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            String link = util.url + "jsonModuloConfiguracoes";

            InputStream is = null;

            try {

                URL url = new URL(link);

                JSONObject postData = new JSONObject();
                postData.put("token", token);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 7000 ms, which lands in the catch
                // below.
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                is = conn.getInputStream();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(is));

                // Lines are rejoined with '\r', which the JSON parser skips as whitespace between
                // tokens.
                StringBuffer dados = new StringBuffer();
                String linha;
                while ((linha = in.readLine()) != null) {
                    dados.append(linha);
                    dados.append('\r');
                }
                in.close();

                return dados.toString();

            } catch (Exception e) {

            }

            // Any failure, from building the URL to reading, ends here, and onPostExecute treats
            // the empty string as no reply.
            return "";
        }

        protected void onPostExecute(String result) {

            // The reply can arrive after the fragment is detached, when getContext() would be
            // null; such replies are dropped.
            if (!isAdded()) {
                return;
            }

            String jsonStr = result;

            if (result != null && !result.equals("")) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray modulos = jsonObj.getJSONArray("modulo");

                    if(modulos.length() == 0){
                        // nao configurado
                        Log.e("sistema","Módulo não configurado!");
                    }

                    for (int i = 0; i < modulos.length(); i++) {
                        JSONObject moduloObj = modulos.getJSONObject(i);
                        String id = moduloObj.getString("id");
                        String valorModulo = moduloObj.getString("valor");
                    }

                    // Called even when the array is empty, so an unconfigured module still moves
                    // on to the draw list.
                    setupData();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Second request: posts the token and the module id as tipo to jsonSorteios and rebuilds the
     * four draw lists from the reply.
     */
    public class buscaDataSorteio extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            String linkSorteio = util.url + "jsonSorteios";

            InputStream is = null;

            try {

                URL url = new URL(linkSorteio);

                JSONObject postData = new JSONObject();
                postData.put("token",token);
                postData.put("tipo",modulo_id);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                is = conn.getInputStream();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(is));

                StringBuffer dados = new StringBuffer();
                String linha;
                while ((linha = in.readLine()) != null) {
                    dados.append(linha);
                    dados.append('\r');
                }
                in.close();

                return dados.toString();

            } catch (Exception e) {

            }

            return "";
        }

        protected void onPostExecute(String result) {

            if (!isAdded()) {
                return;
            }

            String jsonStr = result;

            if (result != null && !result.equals("")) {

                try {

                    // The lists are replaced, not appended to, so each reply starts from scratch.
                    dataSorteios = new ArrayList<String>();
                    sorteiosId = new ArrayList<String>();
                    sorteiosValores = new ArrayList<String>();
                    numeroMaximo = new ArrayList<String>();

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray sorteios = jsonObj.getJSONArray("sorteios");

                    // No draws: the user is sent to ModulosActivity instead of being shown an
                    // empty spinner.
                    if(sorteios.length() == 0){
                        Toast.makeText(getContext(),"Não há sorteios disponíveis!",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getContext(), ModulosActivity.class));
                    }else {

                        for (int i = 0; i < sorteios.length(); i++) {

                            JSONObject sorteioObj = sorteios.getJSONObject(i);
                            String id = sorteioObj.getString("id");
                            String dataHora = sorteioObj.getString("dataHora");
                            String valor = sorteioObj.getString("valor");
                            String numero_maximo = sorteioObj.getString("numero_maximo");
                            sorteiosId.add(id);
                            dataSorteios.add(dataHora);
                            sorteiosValores.add(valor);
                            numeroMaximo.add(numero_maximo);
                        }

                        // The first draw is chosen before the spinner reports a selection, so the
                        // suggestion request started below asks for that draw.
                        sorteio_id = sorteiosId.get(0);
                        setupSpinner();

                        new buscaJsonSugestoes().execute(token);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Posts the token and the current sorteio_id to jsonSorteioPremios and appends each returned
     * prize to premioLista; started and cancelled only from the spinner listener.
     */
    public class buscaInformacoesPremios extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            String link = util.url + "jsonSorteioPremios";

            InputStream is = null;

            try {

                URL url = new URL(link);

                JSONObject postData = new JSONObject();
                postData.put("token",token);
                // sorteio_id is read here on the background thread, so the request uses the draw
                // selected when the task runs.
                postData.put("sorteioId", sorteio_id);


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                is = conn.getInputStream();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(is));

                StringBuffer dados = new StringBuffer();
                String linha;
                while ((linha = in.readLine()) != null) {
                    dados.append(linha);
                    dados.append('\r');
                }
                in.close();

                return dados.toString();

            } catch (Exception e) {

            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            if (!isAdded()) {
                return;
            }

            String jsonStr = result;

            if (result != null && !result.equals("")) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray premios = jsonObj.getJSONArray("premios");
                    String valorPremio = "";
                    if(premios.length() == 0){

                        Toast.makeText(getContext(),"Não foram encontrados prêmios para o sorteio atual!",Toast.LENGTH_SHORT).show();
                        // The list stays hidden and premioLista stays empty, so checkFields keeps
                        // refusing to submit.
                        progressBar.setVisibility(View.GONE);
                    }else{

                        for (int i = 0; i < premios.length(); i++) {
                            JSONObject premioObj = premios.getJSONObject(i);

                            String id = premioObj.getString("id");
                            String moduloID = premioObj.getString("modulo_id");
                            String sorteioID = premioObj.getString("sorteio_id");
                            String ordem = premioObj.getString("ordem");
                            String descricao = premioObj.getString("descricao");
                            valorPremio = premioObj.getString("valor");

                            // Appended to the list that the spinner listener cleared when this
                            // draw was selected.
                            premioLista.add(new Premio(id,descricao,valorPremio));

                        }

                        Log.e("testeValor",""+valorPremio);
                        updateComponents();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                // An empty reply, including a timeout, gets the same message as a draw without
                // prizes.
                Toast.makeText(getContext(),"Não foram encontrados prêmios para o sorteio atual!",Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Started once, after the draw list loads: posts token and sorteio_id to jsonSorteioSugestoes
     * and turns each "sugestao" entry into a button.
     */
    public class buscaJsonSugestoes extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            String link = util.url + "jsonSorteioSugestoes";

            InputStream is = null;

            try {

                URL url = new URL(link);

                JSONObject postData = new JSONObject();
                postData.put("token",token);
                postData.put("sorteioId", sorteio_id);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                is = conn.getInputStream();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(is));

                StringBuffer dados = new StringBuffer();
                String linha;
                while ((linha = in.readLine()) != null) {
                    dados.append(linha);
                    dados.append('\r');
                }
                in.close();

                return dados.toString();

            } catch (Exception e) {

            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            if (!isAdded()) {
                return;
            }

            String jsonStr = result;

            if (result != null && !result.equals("")) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray sugestoes = jsonObj.getJSONArray("sugestoes");

                    if(sugestoes.length() == 0){
                        Toast.makeText(getContext(),"Não há sugestões disponíveis!",Toast.LENGTH_SHORT).show();
                    }else {

                        for (int i = 0; i < sugestoes.length(); i++) {
                            JSONObject sugestoesObj = sugestoes.getJSONObject(i);

                            String sugestao = sugestoesObj.getString("sugestao");

                            // Appended to the shared list, which is not cleared before this loop.
                            sugestoesLista.add(sugestao);
                        }

                        exibirBotoesSugestoes();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sends the bet to jsonSalvarAposta and reacts to each entry of the "resultado" array in the
     * reply.
     */
    public class submeterDados extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            String link = util.url + "jsonSalvarAposta";

            InputStream is = null;

            try {

                URL url = new URL(link);

                JSONObject postData = new JSONObject();
                postData.put("token",token);
                postData.put("tipo",modulo_id);
                // valor is the draw's price per guess as received, not the total shown in
                // valorTxv; palpite is the comma-joined guesses with the trailing comma.
                postData.put("valor",rifa_valor);
                postData.put("cliente",cliente_nome);
                postData.put("sorteio_id", sorteio_id);
                postData.put("cotacao_id", "0");
                postData.put("palpite",rifa_palpite);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                is = conn.getInputStream();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(is));

                StringBuffer dados = new StringBuffer();
                String linha;
                while ((linha = in.readLine()) != null) {
                    dados.append(linha);
                    dados.append('\r');
                }
                in.close();

                return dados.toString();

            } catch (Exception e) {

            }

            return "";
        }

        protected void onPostExecute(String result) {

            if (!isAdded()) {
                return;
            }

            String jsonStr = result;

            if (result != null && !result.equals("")) {

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray resultado = jsonObj.getJSONArray("resultado");


                    // Each entry is handled on its own, so a reply with several entries opens
                    // ResultadoActivity or shows a dialog once per entry.
                    for (int i = 0; i < resultado.length(); i++) {
                        JSONObject resultadoObj = resultado.getJSONObject(i);

                        String msg = resultadoObj.getString("mensagem");
                        String aposta_id = resultadoObj.getString("aposta_id");
                        String link_whatsapp = resultadoObj.getString("link_whatsapp");

                        // "ok" re-enables the button and opens ResultadoActivity with the bet id
                        // and the WhatsApp link; any other text is shown in a dialog as the
                        // server's message.
                        if(msg.equals("ok")){

                            botaoFinalizar.setEnabled(true);
                            botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);
                            botaoFinalizar.setText("Finalizar");
                            Intent intent = new Intent(getContext(), ResultadoActivity.class);
                            intent.putExtra("aposta_id",aposta_id);
                            intent.putExtra("acao","");
                            intent.putExtra("link_whatsapp",link_whatsapp);
                            intent.putExtra("path","mainActivity");
                            startActivity(intent);


                        }else{

                            util.criarAlertDialog(msg);

                            botaoFinalizar.setEnabled(true);
                            botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);
                            botaoFinalizar.setText("Finalizar");

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                // No reply at all: the button comes back through ativaBotao and the user is asked
                // to retry.
                ativaBotao();
                Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
