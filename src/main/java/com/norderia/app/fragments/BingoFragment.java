/*
 * Runs a bingo bet screen: it loads module settings, the list of draws, the prizes of the selected
 * draw and a suggested card of numbers from a server, then posts the bet. Each network call is an
 * AsyncTask subclass that POSTs form data built by Util. Each task returns the raw body, or an
 * empty string on any exception, and its onPostExecute updates shared fields and views on the UI
 * thread. Loading is a chain: module settings trigger setupData, the draw list fills the spinner
 * and fetches a card, and each spinner selection fetches that draw's prizes. sorteio_id,
 * bingo_valor, bingo_palpite and cliente_nome are the shared state that the final submit task
 * reads.
 */
package com.norderia.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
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

/**
 * Fragment holding the bet form. Its AsyncTasks are inner classes that read and write its fields
 * directly, so fields set by one task become the inputs of the next.
 */
public class BingoFragment extends Fragment {

    //SharedPreferences
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;

    LinearLayout originalLayout,layoutSugestoes;
    Button adicionarCampos;
    EditText clienteNome;

    View viewFragment;
    ArrayList premios;
    TextView valorTxv;
    Spinner spinner;
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * Parallel lists filled by buscaDataSorteio from the same JSON entry: index i of each
     * describes the draw shown at spinner position i, so they must keep the same length and order.
     */
    ArrayList <String> dataSorteios;
    ArrayList <String> sorteiosId;
    ArrayList <String> sorteiosValores;
    ArrayList <String> numeroMaximo;
    ArrayList <Integer> camposPreenchidos;
    List<EditText> allEds ;
    /**
     * sorteio_id is the draw that the prize, card and bet requests send; it is set to the first
     * draw when the list loads and changed on each spinner selection. token comes from MyPrefsFile
     * and is an empty string when none was stored.
     */
    String sorteio_id, token, modulo_id, jogo, cliente_nome;

    Button botaoFinalizar;
    RecyclerView recyclerView;

    ProgressBar progressBar;

    //Classes
    PremioAdapter mAdapter;
    Util util;

    String[] strings;

    /**
     * Backing list of the prize RecyclerView. It is cleared on each draw selection and refilled in
     * place by buscaInformacoesPremios before the adapter is notified, and checkFields refuses to
     * submit while it is empty.
     */
    private List<Premio> premioLista = new ArrayList<Premio>();
    /**
     * Numbers of the current suggested card in server order; exibirBotoesSugestoes creates one
     * button per entry.
     */
    private List<String> sugestoesLista = new ArrayList<String>();

    //Variaveis
    String bingo_palpite="",bingo_valor;
    int count=0,countBotoes=0,maxLength=4;

    //Boolean
    boolean rifaClienteInserido;
    boolean rifaValorInserido;

    EditText rifaEdtx;

    private static ProgressDialog progressDialog;

    /**
     * Binds the views, reads the token, module id and game name, wires the listeners and starts
     * the loading chain with buscaInformacoesModulos. The token has to be read before that task
     * runs, because it is passed as the task's parameter.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewFragment = inflater.inflate(R.layout.fragment_bingo, container, false);

        // ADJUST_RESIZE makes the window shrink above the soft keyboard instead of being panned.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHasOptionsMenu(true);

        new LinearLayoutManager(getContext());

        allEds = new ArrayList<EditText>(); // Create an Arraylist of EditText
        camposPreenchidos = new ArrayList<Integer>();

        recyclerView = viewFragment.findViewById(R.id.recyclerViewPremios);
        adicionarCampos = viewFragment.findViewById(R.id.botaoAdicionar);
        originalLayout = viewFragment.findViewById(R.id.linearLayoutEdit);
        layoutSugestoes = viewFragment.findViewById(R.id.layoutSugestoes);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(params);
        LinearLayout.LayoutParams lpImagem = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lpImagem.setMargins(25,10,15,10);

        // Asks for a new card for the current sorteio_id, removing the old row of buttons first.
        // bingo_palpite is replaced only when the new reply holds at least one suggestion. After a
        // failed request the row is gone, but bingo_palpite keeps the previous card's numbers.
        adicionarCampos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(getContext(),"Gerando nova cartela...",Toast.LENGTH_SHORT).show();

                //Limpando a escolha do jogador e buscando uma nova cartela.
                limparBotoesSugestoes();
                new buscaJsonSugestoes().execute(token);
            }
        });

        originalLayout.addView(layout);

        progressBar = viewFragment.findViewById(R.id.progressBar);
        clienteNome = viewFragment.findViewById(R.id.clienteNome);
        botaoFinalizar = viewFragment.findViewById(R.id.finalizar);
        valorTxv = viewFragment.findViewById(R.id.valor);
        spinner = viewFragment.findViewById(R.id.dataSorteioSpinner);

        // The adapter receives the premioLista reference; the prize tasks mutate that list and
        // then call notifyDataSetChanged. The list stays hidden until the first prizes arrive.
        mAdapter = new PremioAdapter(premioLista);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setVisibility(View.GONE);

        //Classe Util
        util = new Util(getContext());

        //Pegando o token do usuário
        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

        loginPreferences = getContext().getSharedPreferences("loginPrefs", getContext().MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        // With no stored token the empty default is still passed to every task as the token field.
        token = prefs.getString("token", "");

        //Pegando dados
        Bundle bundle = this.getArguments();

        // Verificando se existe informações recebidas.
        if (bundle != null) {
            // Without arguments modulo_id stays null; JSONObject.put removes a key given a null
            // value, so buscaDataSorteio then sends no tipo at all.
            modulo_id = bundle.getString("modulo_id", "");
            Log.e("ModuloId","" +modulo_id);
            jogo = bundle.getString("jogo", "");
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(jogo);
        }

        // Keeps the Finalize button in step with the name field: any non-empty text enables it and
        // clearing the field disables it. The card numbers play no part here.
        clienteNome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0){
                    rifaClienteInserido = true;
                    verificaCampos();

                }else{
                    rifaClienteInserido = false;
                    verificaCampos();

                }

            }
        });

        // First link of the loading chain; a parsed reply calls setupData, which loads the draws.
        new buscaInformacoesModulos().execute(token);

        // Submission goes through checkFields and verificaQuantidadePalpiteSubmit, and the request
        // is only sent when both the guess and the name are non-empty.
        botaoFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("sistema","Finalizando...");
                checkFields();
            }
        });

        return viewFragment;
    }

    /**
     * Stops with a message when the selected draw has no prizes. Otherwise an empty name disables
     * the button and shows a message. verificaQuantidadePalpiteSubmit still runs afterwards,
     * checks name and guess again and shows its own message before returning without a request.
     */
    public void checkFields(){

        if(premioLista.size() == 0 ){
            Toast.makeText(getContext(), "Não foram encontrados prêmios para o sorteio atual!", Toast.LENGTH_SHORT).show();
            }
        else {


            cliente_nome = clienteNome.getText().toString();

            Log.d("sistema","palpites:" +bingo_palpite);

            //Verificar se todos os campos estão preenchidos corretamente
            if(cliente_nome.equals("")){
                desativaBotao("Finalizar");
                Toast.makeText(getContext(), "Por favor, Preencha todos os campos antes de prosseguir!", Toast.LENGTH_SHORT).show();
            }
            verificaQuantidadePalpiteSubmit();

        }
    }

    /**
     * Sends the bet only when bingo_palpite and the name field are both non-empty. The name is
     * read from the field again here, while submeterDados sends the cliente_nome that checkFields
     * stored.
     */
    public void verificaQuantidadePalpiteSubmit(){

        String [] palpites = bingo_palpite.split(",");

        if((bingo_palpite.equals("")) || (clienteNome.getText().toString().equals(""))){

            Toast.makeText(getContext(), "X Preencha todos os campos para prosseguir!", Toast.LENGTH_SHORT).show();

        }else{

            // Disabling the button before the request starts keeps repeated taps from sending the
            // same bet twice. submeterDados re-enables it when the server answers or fails.
            desativaBotao("Aguarde...");

            new submeterDados().execute(token);

        }
    }

    public void verificaCampos(){
        if(rifaClienteInserido){
            ativaBotao();

        }else{

            desativaBotao("Finalizar");
        }
    }
    /**
     * Restores the enabled look and the Finalizar label; submeterDados calls it after a failed
     * request so the bet can be sent again.
     */
    public void ativaBotao(){
        botaoFinalizar.setClickable(true);
        botaoFinalizar.setEnabled(true);
        botaoFinalizar.setText("Finalizar");
        botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);
    }
    public void desativaBotao(String texto){
        botaoFinalizar.setEnabled(false);
        botaoFinalizar.setBackgroundResource(R.drawable.button_disabled);
        botaoFinalizar.setText(texto);
    }

    /**
     * Second link of the chain, reached from buscaInformacoesModulos. buscaDataSorteio sends the
     * token field rather than a parameter, so it is started with no arguments.
     */
    public void setupData(){
        Log.d("sistema","Carregando dados do sorteio...");
        new buscaDataSorteio().execute();
    }

    /**
     * bingo_valor is set before the parse, so it keeps v even when Double.parseDouble throws
     * NumberFormatException on a non-numeric string. The label uses two decimals in the default
     * locale: "12.5" shows as 12.50, or as 12,50 under a comma-decimal locale.
     */
    public void setaValor(String v){

        bingo_valor=v;

        double valor = Double.parseDouble(v);
        valorTxv.setText("Valor Cartela: R$ " +String.format("%.2f", valor));
    }

    /**
     * Needs the lists filled by buscaDataSorteio. The adapter shows dataSorteios, and the
     * selection listener maps a position to the same index in sorteiosId and sorteiosValores. Any
     * exception while building it is printed and swallowed, leaving the spinner without an
     * adapter.
     */
    public void setupSpinner(){

        if (dataSorteios.size() == 0) {
            try {
                Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                System.out.println("Error " + e.getMessage());
            }
        }else {
            try {
                // Dropdown rows are returned unchanged and every position reports enabled, so any
                // draw can be picked.
                spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,dataSorteios){
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        return view;
                    }

                    @Override
                    public boolean isEnabled(int position){
                        return true;
                    }

                };

                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

                spinner.setAdapter(spinnerArrayAdapter);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        // Switching draws drops the previous prizes at once and shows the progress
                        // bar until buscaInformacoesPremios answers. The price label is set from
                        // the new position before that request starts. The suggested card is not
                        // refetched here and stays tied to the draw it was requested for.
                        if (sorteiosId.size() > 0) {
                            sorteio_id = sorteiosId.get(position);

                            if (recyclerView != null) {
                                recyclerView.invalidate();
                            }

                            premioLista.clear();
                            mAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                            setaValor(sorteiosValores.get(position));
                            new buscaInformacoesPremios().execute(token);
                        } else {
                            // With an empty id list the hosting activity is closed after the
                            // message.
                            Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            } catch (Exception e) {
                System.out.println("Error " + e.getMessage());

            }
        }

    }

    /**
     * Builds one horizontal row with a button per entry of sugestoesLista and appends it to
     * layoutSugestoes. limparBotoesSugestoes removes the row at index 0, which keeps a single row
     * on screen when it runs before each new card. Buttons are 100 by 100 with 5-unit margins, and
     * LayoutParams take these as raw pixels.
     */
    public void exibirBotoesSugestoes(){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setLayoutParams(params);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 5, 5, 5);
        lp.width = 100;
        lp.height = 100;

        for (int i = 0; i < sugestoesLista.size(); i++) {

            // create a new button
            final Button botaoDinamico = new Button(getContext());
            botaoDinamico.setText(sugestoesLista.get(i));
            // Each suggestion must be an integer string, because parseInt throws on anything else.
            // The button id is the parsed value: "07" gives id 7 while the label keeps "07".
            botaoDinamico.setId(Integer.parseInt(sugestoesLista.get(i)));

            botaoDinamico.setTextColor(getResources().getColor(R.color.white));
            botaoDinamico.setBackgroundResource(R.drawable.button_sugestoes);
            layout.addView(botaoDinamico, lp);

            // A tap writes the number, taken back from the button id, into the EditText at index
            // count of allEds, once per entry of allEds; with allEds empty nothing is written.
            botaoDinamico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                for(int j=0;j < allEds.size();j++){
                    allEds.get(count).setText(""+botaoDinamico.getId());
                }

                }
            });

        }
        layoutSugestoes.addView(layout);
    }

    /**
     * Called by the add button before each new card request.
     */
    public void limparBotoesSugestoes(){


        // LIMPANDO LINEARLAYOUT ANTES DE EXIBIR NOVO JSON DE SUGESTOES.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setLayoutParams(params);
        LinearLayout.LayoutParams lpImagem = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lpImagem.setMargins(20,10,15,10);

        // Index 0 is the row exibirBotoesSugestoes added, and removing it makes room for the next
        // card's row. There is none before a card was shown or after a failed card request.
        if (layoutSugestoes.getChildCount() > 0) {
            layoutSugestoes.removeViewAt(0);
        }

    }

    /**
     * Called after prizes were appended: it hides the progress bar, shows the list and refreshes
     * the adapter from premioLista.
     */
    private void updateComponents() {

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Fetches a suggested card for the sorteio_id held when doInBackground runs, taking the token
     * as its only parameter. onPostExecute rebuilds sugestoesLista and bingo_palpite from the
     * reply and shows the new buttons.
     */
    @SuppressWarnings("StaticFieldLeak")
    public class buscaJsonSugestoes extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            final String tokenRecebido = params[0];
            final String url = util.url+"jsonSorteioCartelas";

            Log.d("sistema",""+url);

            try {
                URL link = new URL(url);
                JSONObject postData = new JSONObject();


                postData.put("token", tokenRecebido);
                postData.put("sorteioId", sorteio_id);

                // Both timeouts are 7000 ms; a timeout throws and ends in the empty-string result
                // like any other failure.
                HttpURLConnection urlConnection = (HttpURLConnection) link.openConnection();
                urlConnection.setReadTimeout(7000);
                urlConnection .setConnectTimeout(7000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The request body is whatever util.getPostDataString builds from postData,
                // written as UTF-8.
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                // getInputStream throws for an HTTP error status, so such replies also become the
                // empty string.
                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                while ((linha = br.readLine()) !=null){
                    // Lines are joined with '\r', which the JSON parser skips as whitespace, so
                    // multi-line bodies still parse.
                    buffer.append(linha).append('\r');
                }

                br.close();

                return buffer.toString();

            }catch(Exception erro){
                return "";
            }
        }

        @Override
        protected void onPostExecute(String resultado) {

            // An empty result means the request failed; it is ignored and the card fields stay as
            // they were.
            if((resultado == null) || (resultado.equals(""))){
            }
            else{
                try {

                    JSONObject resultadoRecebido = new JSONObject(resultado);
                    JSONArray sugestoes = resultadoRecebido.getJSONArray("sugestoes");

                    // An empty array keeps the old sugestoesLista and bingo_palpite and adds no
                    // buttons.
                    if(sugestoes.length() == 0){
                        Toast.makeText(getContext(), "Não há sugestões disponíveis!", Toast.LENGTH_SHORT).show();

                    }else{

                        // Both are reset only here, right before a non-empty card is stored, and
                        // bingo_palpite is rebuilt with a comma after every number.
                        sugestoesLista.clear();
                        bingo_palpite = "";

                        for(int i=0; i < sugestoes.length(); i++){
                            JSONObject j_sugestoes = sugestoes.getJSONObject(i);

                            String sugestao = j_sugestoes.getString("sugestao");

                            sugestoesLista.add(sugestao);

                            Log.d("sistema","Sugestao: "+sugestao);

                            bingo_palpite = bingo_palpite +  sugestao + ",";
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
     * Posts the bet from fields set earlier: token, modulo_id as tipo, bingo_valor, cliente_nome,
     * sorteio_id, a fixed cotacao_id of "0" and bingo_palpite. A null field is left out of the
     * body, since JSONObject.put removes the key for a null value.
     */
    @SuppressWarnings("StaticFieldLeak")
    public class submeterDados extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            final String tokenRecebido = params[0];
            final String url = util.url+"jsonSalvarAposta";


            Log.d("sistema","URL: "+ url);

            try {
                URL link = new URL(url);

                JSONObject postData = new JSONObject();

                postData.put("token", tokenRecebido);
                postData.put("tipo", modulo_id);
                postData.put("valor", bingo_valor);
                postData.put("cliente", cliente_nome);
                postData.put("sorteio_id", sorteio_id);
                postData.put("cotacao_id", "0");
                postData.put("palpite", bingo_palpite);

                Log.d("sistema","palpites:" +bingo_palpite);

                HttpURLConnection urlConnection = (HttpURLConnection) link.openConnection();
                urlConnection.setReadTimeout(7000);
                urlConnection .setConnectTimeout(7000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                while ((linha = br.readLine()) !=null){
                    buffer.append(linha).append('\r');
                }

                br.close();

                return buffer.toString();

            }catch(Exception erro){
                return "";
            }
        }

        @Override
        protected void onPostExecute(String resultado) {

            // A failed or empty reply re-enables the button that verificaQuantidadePalpiteSubmit
            // disabled and asks the user to try again.
            if((resultado == null) || (resultado.equals(""))){
                ativaBotao();
                Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
            }
            else{
                try {

                    // The response must contain a "resultado" array. Each entry needs "mensagem",
                    // "aposta_id" and "link_whatsapp". A missing key throws JSONException, which
                    // ends parsing; the catch restores the button and shows the error.
                    JSONObject jsonObject = new JSONObject(resultado);

                    JSONArray jsonArray = jsonObject.getJSONArray("resultado");

                    // Entries are handled one by one. "ok" opens ResultadoActivity with that
                    // entry's bet id and link, while any other mensagem is shown in an alert. Both
                    // paths restore the button.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        String msgErro = obj.getString("mensagem");
                        String id = obj.getString("aposta_id");
                        String link_whatsapp = obj.getString("link_whatsapp");

                        if(msgErro.equals("ok")){

                            botaoFinalizar.setEnabled(true);
                            botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);
                            botaoFinalizar.setText("Finalizar");

                            //Direcionando para tela de resultado.
                            Intent resultActivity = new Intent(getContext(), ResultadoActivity.class);
                            resultActivity.putExtra("aposta_id",id);
                            resultActivity.putExtra("acao", "");
                            resultActivity.putExtra("link_whatsapp", link_whatsapp);
                            resultActivity.putExtra("path", "mainActivity");
                            startActivity(resultActivity);

                        }else{
                            util.criarAlertDialog(msgErro);
                            botaoFinalizar.setEnabled(true);
                            botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);
                            botaoFinalizar.setText("Finalizar");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ativaBotao();
                    Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Fetches the prizes of sorteio_id and appends them to premioLista, which onItemSelected
     * cleared before starting this task. On an empty reply or a JSON error nothing changes, so the
     * progress bar stays on and the list stays hidden.
     */
    @SuppressWarnings("StaticFieldLeak")
    public class buscaInformacoesPremios extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            final String tokenRecebido = params[0];
            final String url = util.url+"jsonSorteioPremios";

            try {
                URL link = new URL(url);
                JSONObject postData = new JSONObject();


                postData.put("token", tokenRecebido);
                postData.put("sorteioId", sorteio_id);

                HttpURLConnection urlConnection = (HttpURLConnection) link.openConnection();
                urlConnection.setReadTimeout(7000);
                urlConnection .setConnectTimeout(7000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                while ((linha = br.readLine()) !=null){
                    buffer.append(linha).append('\r');
                }

                br.close();

                return buffer.toString();

            }catch(Exception erro){
                return "";
            }
        }

        @Override
        protected void onPostExecute(String resultado) {

            String valor="";


            if((resultado == null) || (resultado.equals(""))){
            }
            else{
                try {

                    JSONObject resultadoRecebido = new JSONObject(resultado);
                    JSONArray premios = resultadoRecebido.getJSONArray("premios");

                    // With no prizes the list stays hidden and empty, which also makes checkFields
                    // refuse to submit.
                    if(premios.length() == 0){
                        Toast.makeText(getContext(), "Não foram encontrados prêmios para o sorteio atual!", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);

                    }
                    else
                    {
                        for(int i=0; i < premios.length(); i++){
                            JSONObject j_premios = premios.getJSONObject(i);

                            // Only id, descricao and valor go into each Premio, but the other keys
                            // must also exist. getString throws JSONException for a missing key,
                            // which ends the loop; prizes already added stay in the list without
                            // updateComponents being called.
                            String id = j_premios.getString("id");
                            String modulo_id = j_premios.getString("modulo_id");
                            String sorteio_id = j_premios.getString("sorteio_id");
                            String ordem = j_premios.getString("ordem");
                            String descricao = j_premios.getString("descricao");
                            valor = j_premios.getString("valor");

                            premioLista.add(new Premio(id, descricao, valor ));

                        }
                        Log.e("testeValor", ""+valor);
                        updateComponents();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Loads the draws of modulo_id using the token field. It refills the parallel lists, selects
     * the first draw and requests its card.
     */
    @SuppressWarnings("StaticFieldLeak")
    public class buscaDataSorteio extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            final String url = util.url+"jsonSorteios";

            try {
                URL link = new URL(url);

                JSONObject postData = new JSONObject();


                postData.put("token", token);
                postData.put("tipo", modulo_id);

                Log.d("sistema","URL: "+ link + "&tipo=" + modulo_id );

                HttpURLConnection urlConnection = (HttpURLConnection) link.openConnection();
                urlConnection.setReadTimeout(7000);
                urlConnection .setConnectTimeout(7000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();

                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                while ((linha = br.readLine()) !=null){
                    buffer.append(linha).append('\r');
                }

                br.close();

                return buffer.toString();

            }catch(Exception erro){
                return "";
            }
        }

        @Override
        protected void onPostExecute(String resultado) {

            if((resultado == null) || (resultado.equals(""))){
            }
            else{
                try {
                    // SAVING DATA // ARRAYLIST
                    dataSorteios = new ArrayList<String>();
                    sorteiosId  = new ArrayList<String>();
                    sorteiosValores = new ArrayList<String>();
                    numeroMaximo = new ArrayList<String>();

                    JSONObject resultadoRecebido = new JSONObject(resultado);
                    JSONArray sorteios = resultadoRecebido.getJSONArray("sorteios");

                    // With no draws ModulosActivity is started; this fragment's activity is not
                    // finished here.
                    if(sorteios.length() == 0){
                        Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();

                        Intent voltar = new Intent(getContext(), ModulosActivity.class);
                        startActivity(voltar);

                    }else{
                        for(int i=0; i < sorteios.length(); i++){
                            JSONObject j_sorteios = sorteios.getJSONObject(i);

                            String id = j_sorteios.getString("id");
                            String dataHora = j_sorteios.getString("dataHora");
                            String valor = j_sorteios.getString("valor");
                            String numero_maximo = j_sorteios.getString("numero_maximo");

                            Log.d("sistema","Valor: " +valor);

                            sorteiosId.add(id);
                            dataSorteios.add(dataHora);
                            sorteiosValores.add(valor);
                            numeroMaximo.add(numero_maximo);
                        }

                        // Defaults to the first draw so the card request below has a draw id
                        // before the spinner reports any selection.
                        sorteio_id = sorteiosId.get(0);

                        setupSpinner();

                        // Executando a função para os números.
                        new buscaJsonSugestoes().execute(token);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * First task of the chain. The reply must hold a "modulo" array whose entries each have "id"
     * and "valor". setupData runs after any successful parse, even with an empty array. A failed
     * request or a JSON error stops the chain, so no draws are loaded.
     */
    @SuppressWarnings("StaticFieldLeak")
    public class buscaInformacoesModulos extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            final String tokenRecebido = params[0];
            final String url = util.url+"jsonModuloConfiguracoes";

            try {
                URL link = new URL(url);
                JSONObject postData = new JSONObject();

                postData.put("token", tokenRecebido);

                HttpURLConnection urlConnection = (HttpURLConnection) link.openConnection();
                urlConnection.setReadTimeout(7000);
                urlConnection.setConnectTimeout(7000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postData));
                writer.flush();
                writer.close();
                os.close();

                InputStream is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                while ((linha = br.readLine()) !=null){
                    buffer.append(linha).append('\r');
                }

                br.close();

                return buffer.toString();

            }catch(Exception erro){
                return "";
            }
        }

        @Override
        protected void onPostExecute(String resultado) {

            if((resultado == null) || (resultado.equals(""))){
            }
            else{
                try {

                    JSONObject resultadoRecebido = new JSONObject(resultado);
                    JSONArray moduloJson = resultadoRecebido.getJSONArray("modulo");

                    if(moduloJson.length() == 0){
                        Log.e("sistema", "Módulo não configurado!");

                    }

                    for(int i=0; i < moduloJson.length(); i++){
                        JSONObject j_modulo = moduloJson.getJSONObject(i);

                        String id = j_modulo.getString("id");
                        String valor = j_modulo.getString("valor");

                    }
                    setupData();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
