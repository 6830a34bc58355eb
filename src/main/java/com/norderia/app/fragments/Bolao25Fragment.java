/*
 * Runs a number-picking bet form: it loads the module's settings, then its list of draws, then
 * lets the user pick numbers on a 25-button grid and posts the bet to the server. The chain starts
 * in onCreate with buscaInformacoes, whose result starts buscaNumerosSorteio, which fills the draw
 * spinner through setupSpinner. Picks are kept as button tags such as "b-07" in numerosEscolhidos
 * and are read back through findViewWithTag. Fields such as token, valor,
 * quantidade_numeros_possiveis and sorteio_id are filled by these steps and later read by
 * submeterDados. Finalizar runs checkFields, then salvarDados; a reply of "ok" opens
 * ResultadoActivity.
 */
package com.norderia.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.Sqlite;
import com.norderia.app.utils.Util;
import com.norderia.app.views.LoginActivity;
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
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "jogo" and "modulo_id" from its arguments in onCreate. Its UI-thread AsyncTask callbacks
 * write fields that the click handlers read later.
 */
public class Bolao25Fragment extends Fragment{
    /**
     * Name of the preferences file that holds the session "token", which every request sends.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    Button botaoFinalizar,botaoLimpar,botaoSurpresinha;
    EditText cliente;
    Spinner dataSorteioSpinner,numerosSpinner;
    ArrayAdapter <String> dataSorteioArrayAdapter;
    /**
     * tipo is a copy of modulo_id. palpitesEscolhidos is built by salvarDados, clienteSt by
     * submeterDados.onPreExecute and sorteio_id by the spinner listener, so each is only set once
     * its step has run.
     */
    String palpitesEscolhidos,clienteSt,jogo,modulo_id,sorteio_id,tipo,token,quantidadeNumerosEscolhidos;
    /**
     * Assigned only in buscaDataSorteio. Until that runs, the bet is posted with an empty
     * cotacao_id.
     */
    String cotacao_id = "";
    /**
     * Set by buscaInformacoes from the module reply and sent unchanged as "valor" with the bet.
     */
    String valor = "";
    /**
     * Exact count of numbers a bet needs. It stays 0 until buscaInformacoes parses "partidas".
     * Both checkFields and the Surpresinha button rely on it.
     */
    int quantidade_numeros_possiveis = 0;
    RelativeLayout rlProgressBar;
    RelativeLayout rlCarregaView;
    TextView valorPremioTx, valorTxv;
    String premio_maximo = "";
    String valor_minimo = "";

    Sqlite mydb;

    ArrayList<String> dataSorteios;//como o spinner da data/hora do soteio e pega dados
    /**
     * Runs parallel to dataSorteios: index i in both lists is the same draw, so a spinner position
     * can index this list directly.
     */
    ArrayList<String> sorteiosId;
    /**
     * Holds button tags such as "b-07", not bare numbers, in the order they were picked. The same
     * strings are joined and sent to the server.
     */
    ArrayList<String> numerosEscolhidos;
    ArrayList<String> numerosCotacoes;
    ArrayList<String> numerosCotacoesIds;
    ArrayList<String> numerosOpcoesNomes;
    ArrayList<Integer> arrayTemporario;
    List<String> list;
    List<String> listaNumeros;
    List<String> listaCotacao;

    public String TAG = "sistema";

    Util util;
    LinearLayout linearLayout;
    float density;
    LinearLayout.LayoutParams params;
    View rootView;

    List<Integer> numerosInteiros;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * Size of the pool Surpresinha draws from. It is set to 25 only when modulo_id is "17" and
     * stays 0 otherwise.
     */
    int jogo_quantidade_numeros;
    /**
     * onCreate sets the margins by screen size class and getDensityName sets width. Every grid
     * button takes its layout from these; a size class that matches no branch keeps the margins at
     * 0.
     */
    int paddingLeft = 0,paddingTop=0,paddingRight=0,paddingBottom=0,width=0;
    int posicaoNumeroAtualSelecionado = 0;
    int count = 0;

    public Bolao25Fragment() {
        // Required empty public constructor
    }

    /**
     * Gathers the session token, the arguments and the screen metrics, then starts the first
     * request. Nothing here waits for the view, which onCreateView builds later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        util = new Util(getContext());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        dataSorteios = new ArrayList<String>();
        sorteiosId = new ArrayList<String>();

        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        loginPreferences = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();

        // A missing token reads as "", and the requests still send it.
        token = prefs.getString("token", "");

        Bundle bundle = getArguments();
        if (null != bundle) {
            jogo = bundle.getString("jogo","");
            modulo_id = bundle.getString("modulo_id", "");//id do modulo
            tipo = modulo_id;

            // Only "17" is handled. Any other id leaves the title unchanged and
            // jogo_quantidade_numeros at 0.
            switch (modulo_id){
                case "17":
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Bolao25");
                    jogo_quantidade_numeros = 25;
                    break;
            }

        }

        // margens dos botões conforme o tamanho da tela
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // on a large screen device ...
            paddingLeft = 25;
            paddingTop = 5;
            paddingRight = 10;
            paddingBottom = 10;
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            paddingLeft = 5;
            paddingTop = 5;
            paddingRight = 3;
            paddingBottom = 3;
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            paddingLeft = 5;
            paddingTop = 5;
            paddingRight = 10;
            paddingBottom = 10;
        }

        // getDensityName is called here for its side effect of setting width, which the grid
        // buttons use. It is the only call in this class, so dropping this line leaves every
        // number button with width 0.
        Log.e("density", "" + getDensityName(getContext()));

        // The URL argument is ignored, because doInBackground builds its own endpoint from
        // util.url.
        new buscaInformacoes().execute(util.url);
    }

    /**
     * Checks the thresholds from highest to lowest, and the first match sets width and returns the
     * name. For example, density 2.625 fails the 3.0 test, passes 2.0, and gives width 150 and
     * "xhdpi". Below 1.0 it returns "ldpi" and leaves width as it was.
     */
    public String getDensityName(Context context) {
        double density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            width = 300;
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            width = 200;
            return "xxhdpi";
        }
        if (density >= 2.0) {
            width = 150;
            return "xhdpi";
        }
        if (density >= 1.5) {
            width = 100;
            return "hdpi";
        }
        if (density >= 1.0) {
            width = 90;
            return "mdpi";
        }
        return "ldpi";
    }

    /**
     * Inflates the form, wires Limpar, Surpresinha and Finalizar, and builds the number grid in
     * code. The tags given to the grid buttons must match the strings the other methods look up
     * with findViewWithTag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bolao_25, container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rlProgressBar = rootView.findViewById(R.id.rlProgressBar);
        rlCarregaView = rootView.findViewById(R.id.rlCarregaView);

        mydb = new Sqlite(getContext());

        dataSorteioSpinner = rootView.findViewById(R.id.dataSorteioSpinner);

        valorPremioTx = rootView.findViewById(R.id.textViewPremio);
        valorTxv = rootView.findViewById(R.id.valorTxv);

        numerosEscolhidos = new ArrayList<String>();
        arrayTemporario = new ArrayList<Integer>();
        numerosInteiros = new ArrayList<Integer>();
        list = new ArrayList<String>();
        cliente = rootView.findViewById(R.id.cliente);

        quantidadeNumerosEscolhidos = String.valueOf(quantidade_numeros_possiveis);

        linearLayout = rootView.findViewById(R.id.linearLayout);

        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(1, Color.BLACK);

        linearLayout.setBackgroundDrawable(border);

        botaoSurpresinha = rootView.findViewById(R.id.botao_supresinha);

        botaoLimpar = rootView.findViewById(R.id.botao_limpar);

        botaoLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limparOpcoes();
            }
        });

        botaoSurpresinha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears first, so earlier picks are neither left highlighted nor counted twice.
                limparOpcoes();

                final int dezenas = jogo_quantidade_numeros;

                final ArrayList<Integer> lista = new ArrayList<Integer>();

                // Integer.valueOf("0"+i) is the same int as i. The leading zero only appears
                // later, when the tag is formatted.
                for (int i = 1; i <=dezenas;i ++){
                    if(i<10){lista.add(Integer.valueOf("0"+""+i));}else{lista.add(i);}
                }

                Collections.shuffle(lista);

                // The first quantidade_numeros_possiveis entries of the shuffled pool are taken,
                // so the picks never repeat. For example, 10 out of 1..25 gives 10 distinct tags.
                // The count must not exceed the pool size or lista.get throws, and the manual cap
                // of 10 does not apply here.
                for(int i = 0;i<quantidade_numeros_possiveis;i++) {
                    final String s = lista.get(i).toString();
                    //esta condição é para gerar o número com zero à esquerda. 01,02,...
                    if(lista.get(i)<10){numerosEscolhidos.add("b-0"+s);}else
                        numerosEscolhidos.add("b-"+s);
                }

                Log.e("testeNumeros",""+numerosEscolhidos);

                for (int i = 0; i < numerosEscolhidos.size(); i++) {
                    // Each tag must match a grid button, otherwise findViewWithTag returns null.
                    Button oneButton = rootView.findViewWithTag(numerosEscolhidos.get(i));
                    oneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    oneButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_full_background));
                }

                botaoLimpar.setVisibility(View.VISIBLE);
                botaoLimpar.setEnabled(true);

                setNumerosEscolhidosToolbar(numerosEscolhidos.size());
            }
        });

        if (density > 1.0){
            params = new LinearLayout.LayoutParams(150,100);
        }else{
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // Seven rows: rows 0 to 5 hold four buttons numbered i*4+j+1, which gives 1 to 24, and row
        // 6 holds only 25. For example, row 2, column 3 is 2*4+3+1 = 12.
        for(int i=0;i<7;i++){
            final LinearLayout linear = new LinearLayout(getContext());

            linear.setPadding(30,10,30,10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linear.setLayoutParams(params);
            int botoesPorLinha = 4;
            if(i==6){
                final Button btnTag = new Button(getContext());
                GradientDrawable borderLinha = new GradientDrawable();
                borderLinha.setColor(ContextCompat.getColor(getContext(), R.color.white)); // Define a cor do fundo
                borderLinha.setCornerRadius(5); // Define o raio da curva da borda.
                borderLinha.setStroke(2,Color.BLACK); // Define a largura e a cor da borda

                btnTag.setBackground(borderLinha);

                // 6*4+1 = 25, so no leading-zero check is needed here.
                int numero = i*botoesPorLinha+1;
                btnTag.setText(""+numero);
                btnTag.setTag("b-"+numero);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        width, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

                btnTag.setLayoutParams(layoutParams);

                btnTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//fazer uma ação quando o botão for clicado //adicionar um marcador ao botão clicado
                        adicionaNumerosArray(String.valueOf(btnTag.getTag()));
                    }
                });
                linear.addView(btnTag);
            }else{
                for (int j = 0; j < 4; j++) {
                    final Button btnTag = new Button(getContext());
                    GradientDrawable borderBotao = new GradientDrawable();
                    borderBotao.setColor(ContextCompat.getColor(getContext(), R.color.white)); // Define a cor do fundo
                    borderBotao.setCornerRadius(5); // Define o raio da curva da borda.
                    borderBotao.setStroke(2,Color.BLACK); // Define a largura e a cor da borda

                    btnTag.setBackground(borderBotao);
                    // j+i*4 < 9 is the same test as numero < 10, so only 1 to 9 get a leading
                    // zero. For example, i=2, j=0 gives 8 < 9 and the tag "b-09", while j=1 gives
                    // "b-10".
                    if (j+0+(i*botoesPorLinha) < 9 ) {
                        int numero = (j+1)+(i*botoesPorLinha);
                        btnTag.setText("0"+numero);
                        btnTag.setTag("b-0"+numero);
                    }else{
                        int numero = (j+1)+(i*botoesPorLinha);
                        btnTag.setText(""+numero);
                        btnTag.setTag("b-"+numero);
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                             width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    btnTag.setLayoutParams(layoutParams);

                    btnTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//fazer uma ação quando o botão for clicado //adicionar um marcador ao botão clicado
                            // The click passes the button's own tag, so the selection list and the
                            // lookups use the same string.
                            adicionaNumerosArray(String.valueOf(btnTag.getTag()));
                        }
                    });
                    linear.addView(btnTag);
                }
            }

            // Add the text view to the parent layout
            linearLayout.addView(linear);
            linearLayout.setGravity(4);
        }

        botaoFinalizar = rootView.findViewById(R.id.botaoFinalizar);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Places Finalizar below the grid container.
        buttonParams.addRule(RelativeLayout.BELOW, linearLayout.getId());
        botaoFinalizar.setLayoutParams(buttonParams);
        botaoFinalizar.setText("Finalizar");

        botaoFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bet is only sent once checkFields has passed.
                if (Bolao25Fragment.this.checkFields()){
                    salvarDados();
                }
            }
        });

        ativaBotoes();

        return rootView;
    }

    private void desativaBotoes(){

        botaoFinalizar.setEnabled(false);
        botaoFinalizar.setClickable(false);
        botaoFinalizar.setBackgroundColor(Color.parseColor("#808080"));

    }

    /**
     * Finalizar's grey colour is replaced by the drawable set after it, so the drawable is what
     * shows.
     */
    private void ativaBotoes(){
        botaoSurpresinha.setEnabled(true);
        botaoSurpresinha.setClickable(true);
        botaoSurpresinha.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        botaoSurpresinha.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_full_background));

        botaoFinalizar.setEnabled(true);
        botaoFinalizar.setClickable(true);
        botaoFinalizar.setBackgroundColor(Color.parseColor("#808080"));
        botaoFinalizar.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        botaoFinalizar.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_full_background));
    }

    /**
     * Called from buscaInformacoes with the module's valor and premio, shown with an "R$" prefix.
     */
    public void setDados(String valor, String premio){
        valorTxv.setText("Valor: R$" + valor);
        valorTxv.setTextSize(16);
        valorTxv.setTextColor(getResources().getColor(R.color.black));

        valorPremioTx.setText("R$"+premio);
        valorPremioTx.setTextSize(18);
    }

    /**
     * Gives every picked button the unselected look again (white fill, 2px black stroke, radius 5,
     * black text), matching how the grid was built. It then empties the list and sets the subtitle
     * to 0.
     */
    private void limparOpcoes(){
        for (int i = 0; i < numerosEscolhidos.size(); i++) {
            Button oneButton = rootView.findViewWithTag(numerosEscolhidos.get(i));
            oneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            GradientDrawable border = new GradientDrawable();
            border.setColor(ContextCompat.getColor(getContext(), R.color.white)); // Define a cor do fundo
            border.setCornerRadius(5); // Define o raio da curva da borda.
            border.setStroke(2,Color.BLACK); // Define a largura e a cor da borda
            oneButton.setBackground(border);
        }

        numerosEscolhidos.clear();

        botaoSurpresinha.setVisibility(View.VISIBLE);
        botaoSurpresinha.setEnabled(true);
        setNumerosEscolhidosToolbar(numerosEscolhidos.size());
    }

    /**
     * Casts the host to AppCompatActivity and uses its support action bar, so the fragment must
     * sit in such an activity that has a bar.
     */
    public void setNumerosEscolhidosToolbar(int num){
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("Números selecionados: "+num);
    }

    /*
    ====== FUNÇÃO PARA VALIDAR OS NÚMEROS ESCOLHIDOS E O CAMPO CLIENTE ======
     */
    public Boolean checkFields(){

        // The count must equal quantidade_numeros_possiveis exactly. For example, with 10
        // required, 9 picks show the first toast and 11 picks show the second.
        if (numerosEscolhidos.size()<quantidade_numeros_possiveis) {
            Toast.makeText(getContext(), "Preencha todas as " + quantidade_numeros_possiveis + " possibilidades", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (numerosEscolhidos.size()>quantidade_numeros_possiveis) {
            Toast.makeText(getContext(), "Selecione apenas " + quantidade_numeros_possiveis + " números!", Toast.LENGTH_LONG).show();
            return false;
        }
        // An empty client name moves focus to the field and blocks the bet.
        if (cliente.getText().toString().equals("")){
            Toast.makeText(getContext(), "Campo cliente vazio!", Toast.LENGTH_SHORT).show();//alert cliente vazio
            cliente.setFocusableInTouchMode(true);
            cliente.requestFocus();
            return false;
        }else{
            return true;
        }

    }

    public void salvarDados(){
        // Joins the tags with a comma after each one, so ["b-03","b-17"] becomes "b-03,b-17,". The
        // "b-" prefix is sent as well.
        String nums = "";

        for(int i = 0;i<numerosEscolhidos.size();i++){
            nums = nums + (numerosEscolhidos.get(i))+",";
        }
        palpitesEscolhidos = (nums);
        Log.e(TAG,"escolhas| "+palpitesEscolhidos);

        String url = util.url+"jsonSalvarAposta";
        // Finalizar stays disabled while the request runs, which blocks a second submission.
        // submeterDados resets it when the request ends.
        botaoFinalizar.setEnabled(false);
        // The label and background show the waiting state; submeterDados.onPostExecute restores
        // them.
        botaoFinalizar.setText("Aguarde...");
        botaoFinalizar.setBackgroundResource(R.drawable.button_disabled);

        // The endpoint reaches doInBackground as params[0]; the other values are read from fields.
        new submeterDados().execute(url);
    }

    /*
    ====== METODO PARA ADICIONAR OS NUMEROS A UM ARRAY ENQUANTO SÃO SELECIONADOS ======
     */
    public void adicionaNumerosArray(String bola){
        // Works as a toggle. A tag already in the list is restored to the unselected look and
        // removed; otherwise it is highlighted and added, unless 10 are already picked. That 10 is
        // fixed here and does not follow quantidade_numeros_possiveis.
        botaoLimpar.setEnabled(true);
        botaoLimpar.setVisibility(View.VISIBLE);
        if(numerosEscolhidos.contains(bola)){
            Button oneButton = rootView.findViewWithTag(bola);

            oneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            GradientDrawable border = new GradientDrawable();
            border.setColor(ContextCompat.getColor(getContext(), R.color.white)); // Define a cor do fundo
            border.setCornerRadius(5); // Define o raio da curva da borda.
            border.setStroke(2,Color.BLACK); // Define a largura e a cor da borda

            oneButton.setBackground(border);
            numerosEscolhidos.remove(bola);
        }else {
            if (numerosEscolhidos.size() == 10) {
                Toast.makeText(getContext(), "Só é possível selecionar 10 números", Toast.LENGTH_SHORT).show();
            }else{
                Button oneButton = rootView.findViewWithTag(bola);
                oneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                oneButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_full_background));

                numerosEscolhidos.add(bola);
            }

        }

        setNumerosEscolhidosToolbar(numerosEscolhidos.size());
    }

    /*
    ====== SPINNER PARA EXIBIR AS DATAS DE SORTEIOS======
     */
    public void setupSpinner(){

        // An empty list shows a toast and sends the user back to ModulosActivity. Exceptions on
        // either branch are only printed.
        if(dataSorteios.size()==0){//verificar se o array com as datas e sorteios está vazio.

            try {//exibe a mensagem
                Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), ModulosActivity.class));//Volta para a interface inicial do app a alerta
            }catch (Exception e){
                System.out.println("Error "+e.getMessage());}
        }else{
            try {
                // Every item stays selectable, and getDropDownView returns the default view
                // unchanged.
                dataSorteioArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, dataSorteios) {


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

                dataSorteioArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                dataSorteioSpinner.setAdapter(dataSorteioArrayAdapter);
                dataSorteioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes sorteiosId because both lists were filled in the
                        // same order. A Spinner also reports its first selection, so sorteio_id
                        // gets the first draw without a user touch.
                        sorteio_id = sorteiosId.get(position);
                        //recebe o id do sorteio baseado na posição do usuário no Spinner
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                cliente.setEnabled(true);//libera campo para digitar o nome apenas depois do spinner carregar
            }catch (Exception e){
                System.out.println("Error "+e.getMessage());}
        }    }

    /**
     * Fetches the draws for modulo_id and appends them to the parallel lists, showing the progress
     * overlay meanwhile. It is started by buscaInformacoes once the module settings are known.
     */
    public class buscaNumerosSorteio extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url;
            JSONObject jsonParam;
            String retorno = "";

            try {
                url = new URL(util.url+"jsonSorteios");

                jsonParam = new JSONObject();
                jsonParam.put("token",token);
                jsonParam.put("tipo",modulo_id);
                // A copy without the token is logged, so the session token stays out of the log.
                JSONObject jsonLog = new JSONObject(jsonParam.toString());
                jsonLog.remove("token");
                Log.e(TAG,""+jsonLog);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Sets 7-second connect and read timeouts. A timeout throws and is caught below.
                connection.setReadTimeout(7000);
                connection.setConnectTimeout(7000);
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The request body is built by util from jsonParam and written as UTF-8.
                writer.write(util.getPostDataString(jsonParam));

                writer.flush();
                writer.close();
                os.close();

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                // readLine drops line endings, so each line is followed by '\r'. The JSON parser
                // treats it as whitespace, so the joined text still parses.
                while ((linha = reader.readLine()) != null) {
                    buffer.append(linha);
                    buffer.append('\r');
                }

                reader.close();

                String result = buffer.toString();
                retorno = result;
            } catch (Exception e) {
                return "";
            }
            return retorno;
        }


        @Override
        protected void onPreExecute() {
            // Shows the overlay and hides the form until the draws arrive.
            rlProgressBar.setVisibility(View.VISIBLE);
            rlCarregaView.setVisibility(View.GONE);
        }


        @Override
        protected void onPostExecute(String result) {

            Log.e("sorteios",""+result);

            if((result != null) && !result.equals("")) {

                try {
                    JSONObject jsonResult = new JSONObject(result);

                    JSONArray jsonArray = jsonResult.getJSONArray("sorteios");
                    // An empty "sorteios" array sends the user back to ModulosActivity.
                    if(jsonArray.length()==0){
                        Toast.makeText(getContext(),"Não há sorteios disponíveis!",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getContext(), ModulosActivity.class));//Volta para a interface inicial do app a alerta
                    }else{

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String dataHora = jsonObject.getString("dataHora");
                            // This local valor shadows the field, so the value set by
                            // buscaInformacoes is kept.
                            String valor = jsonObject.getString("valor");
                            // Appends without clearing first; the lists start empty from onCreate.
                            sorteiosId.add(id);
                            dataSorteios.add(dataHora);
                        }

                        // The progress overlay is hidden only on success. A JSONException is
                        // handled like a failed request.
                        rlProgressBar.setVisibility(View.GONE);
                        rlCarregaView.setVisibility(View.VISIBLE);

                        setupSpinner();

                    }

                } catch (JSONException e) {
                    Toast.makeText(getContext(),"Erro ao buscar dados do sorteio (Erro:004). Tente novamente em alguns minutos!",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getContext(), ModulosActivity.class));
                }

            }else{

                Toast.makeText(getContext(),"Erro ao buscar dados do sorteio (Erro:004). Tente novamente em alguns minutos!",Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), ModulosActivity.class));

            }

        }
    }


    /*
    ======= FUNÇÃO PARA BUSCAR OS DADOS DO SORTEIO ESPECIFICO NO NUMERO DO JOGO =========
     */
    public class buscaDataSorteio extends AsyncTask<String, Void, String> {

        /**
         * Sends the same request as buscaNumerosSorteio, but replaces both lists with new ones and
         * sets cotacao_id. It shows no overlay, and a JSONException is only printed.
         */
        @Override
        protected String doInBackground(String... params) {
            URL url;
            JSONObject jsonParam;
            String retorno = "";

            try {
                url = new URL(util.url+"jsonSorteios");

                jsonParam = new JSONObject();
                jsonParam.put("token",token);
                jsonParam.put("tipo",modulo_id);
                JSONObject jsonLog = new JSONObject(jsonParam.toString());
                jsonLog.remove("token");
                Log.e("jsonParametros",""+jsonLog);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(7000);
                connection.setConnectTimeout(7000);
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(jsonParam));

                writer.flush();
                writer.close();
                os.close();

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                while ((linha = reader.readLine()) != null) {
                    buffer.append(linha);
                    buffer.append('\r');
                }

                reader.close();

                String result = buffer.toString();
                retorno = result;

            } catch (Exception e) {
                return "";
            }
            return retorno;
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(String result) {

            if((result != null) && !result.equals("")) {

                try {
                    // New lists, so repeated runs do not add duplicates to the spinner.
                    dataSorteios = new ArrayList<String>();
                    sorteiosId = new ArrayList<String>();

                    JSONObject jsonResult = new JSONObject(result);
                    JSONArray jsonArray = jsonResult.getJSONArray("sorteios");
                    String id = "";
                    String dataHora = "";

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        id = jsonObject.getString("id");
                        dataHora = jsonObject.getString("dataHora");

                        sorteiosId.add(id);
                        // Overwritten on each pass, so cotacao_id ends as the last draw's id. For
                        // example, ids "5" and "8" leave "8". An empty array leaves it unchanged,
                        // and setupSpinner then shows the no-draws toast.
                        cotacao_id = id;
                        dataSorteios.add(dataHora);

                    }

                    setupSpinner();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{

                Toast.makeText(getContext(),"Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!",Toast.LENGTH_LONG).show();

            }

        }
    }

    /*
    ====== FUNÇÃO PARA ENVIAR TODOS OS DADOS DO APP PARA O SERVIDOR (NVEM, DATA E SORTEIO, PALPITES) ======
    */
    public class submeterDados extends AsyncTask<String, Void, String> {

        /**
         * Posts the bet and routes the user based on the reply, resetting Finalizar first.
         */
        public submeterDados asyncObject;

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {

            // The full endpoint built by salvarDados.
            String url = params[0];

            try {
                URL urlAPP = new URL(url);
                JSONObject jsonParam = new JSONObject();

                // Every value comes from fields set earlier. quantidade_numeros is sent as an int
                // and sorteio_id is null if the spinner never reported a selection.
                jsonParam.put("cliente",clienteSt);
                jsonParam.put("palpite",palpitesEscolhidos);

                jsonParam.put("valor",valor);
                jsonParam.put("quantidade_numeros",quantidade_numeros_possiveis);
                jsonParam.put("token",token);
                jsonParam.put("tipo",tipo);
                jsonParam.put("sorteio_id",sorteio_id);
                jsonParam.put("cotacao_id",cotacao_id);

                JSONObject jsonLog = new JSONObject(jsonParam.toString());
                jsonLog.remove("token");
                Log.e(TAG,""+jsonLog);

                HttpURLConnection connection = (HttpURLConnection) urlAPP.openConnection();
                connection.setReadTimeout(7000);
                connection.setConnectTimeout(7000);
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(jsonParam));

                writer.flush();
                writer.close();
                os.close();

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                while ((linha = reader.readLine()) != null) {
                    buffer.append(linha);
                    buffer.append('\r');
                }

                reader.close();

                String result = buffer.toString();

                return result;
            } catch (Exception e) {
                return "";
            }

        }

        // The client name is read on the UI thread when the request starts.
        @Override
        protected void onPreExecute() {
            clienteSt = cliente.getText().toString();
        }

        @Override
        protected void onPostExecute(String result) {

            // Whatever the reply, Finalizar is usable again.
            botaoFinalizar.setEnabled(true);
            botaoFinalizar.setBackgroundResource(R.drawable.button_full_background);
            botaoFinalizar.setText("Finalizar");

            if((result != null) && !result.equals("")) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // The reply must carry a "resultado" array. Each entry needs aposta_id,
                    // mensagem and link_whatsapp, or getString throws, the rest is skipped and an
                    // error is shown.
                    JSONArray jsonArray = jsonResult.getJSONArray("resultado");

                    Log.e("resultadoSalvarAposta",""+jsonArray);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String idAposta = jsonObject.getString("aposta_id");//recebe o id da aposta salva no servidor
                        String resultado = jsonObject.getString("mensagem");
                        String link = jsonObject.getString("link_whatsapp");

                        Log.e(TAG,resultado);//recebe a mensagem

                        // "ok" opens the ticket screen with the bet id and the link. An array of
                        // several entries starts one activity per entry.
                        if(resultado.equals("ok")){
                            Intent intent = new Intent(getContext(),ResultadoActivity.class);
                            intent.putExtra("aposta_id", idAposta);//envia o id da aposta salva no servidor para buscar o ticket
                            intent.putExtra("acao", "2Via");//envia a info de que é a segunda via do ticket para a ResultadoActivity
                            intent.putExtra("link_whatsapp", link);//envia o link gerado para a pagina de ticket
                            startActivity(intent);

                        }else if(resultado.equals("token nao identificado")){
                            Toast.makeText(getContext(),"Sessão expirou. Faça o login novamente!",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getContext(),LoginActivity.class);
                            startActivity(intent);
                        }else{
                            // Any other message is shown as it is in a dialog.
                            util.criarAlertDialog(resultado);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(),"Erro ao submeter dados ao servidor (Erro 002). Tente novamente!",Toast.LENGTH_LONG).show();
                }

            }else{
                Toast.makeText(getContext(),"Erro ao submeter dados ao servidor (Erro 002). Tente novamente!",Toast.LENGTH_LONG).show();
            }

        }
    }

    /*
     ======= FUNÇÃO PARA BUSCAR AS INFORMAÇÕES DO MODULO PASSADO NO JSON E CRIAR OS CAMPOS PARA OS ITENS =========
     */
    public class buscaInformacoes extends AsyncTask<String, Void, String> {

        /**
         * Loads the module settings (price, prize, number count), shows them, then starts
         * buscaNumerosSorteio. A failed request shows a toast and stops the chain.
         */
        @Override
        protected String doInBackground(String... params) {
            URL url;
            JSONObject jsonParam;
            String retorno = "";

            try {
                url = new URL(util.url+"jsonModuloConfiguracoes");

                jsonParam = new JSONObject();
                jsonParam.put("token",token);
                jsonParam.put("tipo",modulo_id);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(7000);
                connection.setConnectTimeout(7000);
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(jsonParam));

                writer.flush();
                writer.close();
                os.close();

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String linha = "";

                while ((linha = reader.readLine()) != null) {
                    buffer.append(linha);
                    buffer.append('\r');
                }

                reader.close();

                String result = buffer.toString();
                retorno = result;

            } catch (Exception e) {
                return "";
            }
            return retorno;
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(String result) {

            if((result != null) && !result.equals("")) {

                try {
                    // Defaults stay "" when the "modulo" array is empty.
                    String id="",nome="",partidas="",premio="";

                    JSONObject jsonResult = new JSONObject(result);
                    JSONArray jsonArray = jsonResult.getJSONArray("modulo");

                    // Each entry overwrites the same variables, so the last one wins. For example,
                    // with two entries the second one's valor and premio are shown.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        id = jsonObject.getString("id");
                        nome = jsonObject.getString("nome");
                        partidas = jsonObject.getString("partidas");
                        valor = jsonObject.getString("valor");
                        premio = jsonObject.getString("premio");

                        try{
                            // campos opcionais do modulo
                            valor_minimo = jsonObject.getString("valor_minimo");
                            premio_maximo = jsonObject.getString("premio_maximo");
                        }catch (JSONException e){
                            Log.e(TAG,"erro ao buscar dados");
                        }

                    }

                    // Writes to valorTxv, so onCreateView must have run before this callback.
                    setDados(valor,premio);

                    // partidas must be a decimal integer string such as "10". Only JSONException
                    // is caught in this block. An empty module array leaves it "", counted as 0.
                    quantidade_numeros_possiveis = Integer.parseInt(partidas.equals("") ? "0" : partidas);

                    // Started only after quantidade_numeros_possiveis is set, so the draws load
                    // with the count already known.
                    new buscaNumerosSorteio().execute();

                } catch (JSONException e) {
                    // A JSONException here is only printed. buscaNumerosSorteio is never started,
                    // so the spinner stays empty.
                    e.printStackTrace();
                }

            }else{

                // An empty reply, including any network failure, ends the chain here with a toast.
                Toast.makeText(getContext(),"Erro ao buscar informações do bolão (Erro 001). Tente novamente!",Toast.LENGTH_SHORT).show();

            }

        }
    }

}
