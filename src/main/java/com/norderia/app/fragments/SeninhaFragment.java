/*
 * Shows a number-picking bet form for one of two game modules, chosen by the "modulo_id" argument
 * ("1" builds a 60-number grid, "2" an 80-number grid), and sends the finished bet to a server.
 * Setup runs as a chain of AsyncTasks started in onCreate: module settings (prize text, minimum
 * stake, prize cap), then the quote list that fills the numbers spinner, then the draw list that
 * fills the date spinner and wires the stake field. Each step starts the next only from a
 * successful onPostExecute. Picks are held in numerosEscolhidos as button tags such as "b-7"; grid
 * clicks and the random "Surpresinha" fill add to that list, and limparOpcoes resets it. Finalizar
 * validates with checkFields, then salvarDados posts the picks, stake, draw and quote ids and the
 * session token, and the reply opens the receipt screen, the login screen or an alert.
 */
package com.norderia.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.MascaraMonetaria;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled by the setup tasks' callbacks and read later by the UI listeners, so they
 * stay empty, null or zero until the chain started in onCreate has finished.
 */
public class SeninhaFragment extends Fragment {
    EditText cliente;
    EditText valor;
    /**
     * Snapshot of the stake text taken once in onCreateView; later edits to the field do not
     * update it.
     */
    String valorSt;
    String clienteSt;
    /**
     * Stake as sent to the server: "R$" and whitespace removed and the comma turned into a dot by
     * salvarDados.
     */
    String valorSql;
    /**
     * Session token read from the "MyPrefsFile" preferences, empty when none is stored; it is sent
     * with every request.
     */
    String token;
    Spinner dataSorteioSpinner;
    Button botaoFinalizar;
    Button botaoSurpresinha;
    Button botaoLimpar;
    String jogo;
    /**
     * Module code from the fragment arguments; it selects the grid size and is also sent as "tipo"
     * in every request.
     */
    String modulo_id;
    /**
     * Draw labels and ids from jsonSorteios, filled in the same order, so index i of each list
     * matches position i of the date spinner.
     */
    ArrayList<String> dataSorteios;
    ArrayList<String> sorteiosId;
    /**
     * Selected numbers as button tags of the form "b-<n>", in the order they were picked.
     */
    ArrayList<String> numerosEscolhidos;
    ArrayList<Integer> arrayTemporario;
    /**
     * Quote names, rates and ids from jsonCotacoes, kept parallel by index; names fill the numbers
     * spinner and must be integer text, because the selected name is parsed into
     * quantidade_numeros_possiveis.
     */
    ArrayList<String> numerosOpcoesNomes;
    ArrayList<String> numerosCotacoes;
    ArrayList<String> numerosCotacoesIds;
    ArrayAdapter<String> dataSorteioArrayAdapter;
    String tipo;
    float density;
    Spinner numerosSpinner;
    EditText valorPremio;
    /**
     * Set once in onCreateView from quantidade_numeros_possiveis, which is still 0 at that point.
     */
    String quantidadeNumerosEscolhidos;
    /**
     * Comma-joined picks built by salvarDados and read by submeterDados.
     */
    String palpitesEscolhidos;
    /**
     * Id of the draw chosen in the date spinner; stays null until that spinner reports a
     * selection.
     */
    String sorteio_id;
    RelativeLayout rlProgressBar, rlCarregaView;
    /**
     * How many numbers the current quote requires. It is set from the numbers spinner's selected
     * name and sets both the random fill count and the count test in checkFields.
     */
    int quantidade_numeros_possiveis = 0;
    Sqlite mydb;
    Util util;
    List<String> listaCotacao;
    List<String> listaNumeros;
    public String TAG = "sistema";
    List<Integer> numerosInteiros;
    List<String> list;
    /**
     * Margins are chosen by screen size class in onCreate; width is the per-button width, set as a
     * side effect of getDensityName.
     */
    int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0, width = 0;
    /**
     * Numbers spinner position, kept so the stake watcher can recompute the prize for the current
     * quote.
     */
    int posicaoNumeroAtualSelecionado = 0;
    /**
     * Server strings later read with Double.parseDouble in calculaCotacao and checkFields, so they
     * must hold plain decimal numbers by then; cotacao_id is the id of the chosen quote.
     */
    String premio_maximo = "";
    String valor_minimo = "";
    String cotacao_id = "";
    /**
     * Grid size: 60 for module "1", 80 for module "2", and 0 when no arguments were passed or the
     * code is unknown, in which case no grid buttons are built.
     */
    int jogo_quantidade_numeros;
    TextView valorPremioTx;
    String tituloModulo = "";
    /**
     * Root of the inflated layout; every findViewWithTag lookup for a "b-<n>" button searches it.
     */
    View v;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    LinearLayout.LayoutParams params;
    LinearLayout linearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        util = new Util(getContext());
        density = getResources().getDisplayMetrics().density;

        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        loginPreferences = this.getContext().getSharedPreferences("loginPrefs", this.getContext().MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        // An empty token is still sent; the server's "token nao identificado" reply is what routes
        // the user to login.
        token = prefs.getString("token", "");

        // Without arguments, modulo_id stays null and the switch below is skipped, leaving the
        // title empty and the grid size 0.
        Bundle args = getArguments();
        if (args != null) {
            jogo = args.getString("jogo", "");
            modulo_id = args.getString("modulo_id", "");
            tipo = modulo_id;

            // Any code other than "1" or "2" leaves the title empty and the grid size 0.
            switch (modulo_id) {
                case "1":

                    tituloModulo = "Seninha";
                    jogo_quantidade_numeros = 60;

                    break;
                case "2":

                    tituloModulo = "Quininha";
                    jogo_quantidade_numeros = 80;

                    break;
            }
        }

        //definindo o padding dinamico das bolinhas de acordo com o tamanho da tela
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

            paddingLeft = 25;
            paddingTop = 5;
            paddingRight = 10;
            paddingBottom = 10;

        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

            paddingLeft = 5;
            paddingTop = 5;
            paddingRight = 3;
            paddingBottom = 3;

        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

            // For any other size class, such as xlarge, all four margins stay 0.
            paddingLeft = 5;
            paddingTop = 5;
            paddingRight = 10;
            paddingBottom = 10;
        }

        // The getDensityName call here is what sets the width field used by every grid button, so
        // it must run before onCreateView builds the grid; for densities below 1.0 width stays 0.
        Log.e("density", "" + getDensityName(getContext()));
        // Starts the setup chain. The URL argument is not read, because doInBackground builds its
        // own address from util.url.
        new buscaInformacoesBolao().execute(util.url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup viewGroup, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_seninha, viewGroup, false);
        // Resizing keeps the form fields visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rlProgressBar = v.findViewById(R.id.rlProgressBar);
        rlCarregaView = v.findViewById(R.id.rlCarregaView);

        mydb = new Sqlite(getContext());

        dataSorteioSpinner = v.findViewById(R.id.dataSorteioSpinner);
        numerosSpinner = v.findViewById(R.id.numerosSpinner);
        // Both spinners start disabled; the stake watcher installed in setupSpinner enables them
        // once an amount is entered.
        numerosSpinner.setEnabled(false);
        dataSorteioSpinner.setEnabled(false);
        valorPremioTx = v.findViewById(R.id.textViewPremio);

        numerosEscolhidos = new ArrayList<String>();
        arrayTemporario = new ArrayList<Integer>();
        numerosInteiros = new ArrayList<Integer>();
        list = new ArrayList<String>();

        TextView modulo = v.findViewById(R.id.txModuloTitulo);
        modulo.setText(tituloModulo);

        cliente = v.findViewById(R.id.cliente);
        cliente.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        valor = v.findViewById(R.id.valor);
        valor.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        // The mask watcher formats the typed amount, and the stake parsing elsewhere strips that
        // formatting.
        valor.addTextChangedListener(new MascaraMonetaria(valor, getContext()));
        valorSt = valor.getText().toString();
        quantidadeNumerosEscolhidos = String.valueOf(quantidade_numeros_possiveis);

        linearLayout = v.findViewById(R.id.linearLayout);

        // A white panel with a thin black border behind the number grid.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(1, Color.BLACK);

        linearLayout.setBackgroundDrawable(gradientDrawable);

        botaoSurpresinha = v.findViewById(R.id.botao_supresinha);
        botaoLimpar = v.findViewById(R.id.botao_limpar);

        // Limpar starts hidden. Limpar and Surpresinha trade places whenever the pick list goes
        // from empty to non-empty or back.
        botaoLimpar.setVisibility(View.GONE);
        botaoLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limparOpcoes();
            }
        });

        botaoSurpresinha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears any manual picks first, so the random set replaces them instead of adding
                // to them.
                limparOpcoes();

                // This local list shadows the field numerosInteiros.
                List<Integer> numerosInteiros = new ArrayList<>();
                int qtde_bolas = jogo_quantidade_numeros;

                for (int i = 1; i <= qtde_bolas; i++) {
                    numerosInteiros.add(i);
                }

                // Shuffling 1..N and taking a prefix gives distinct numbers: with 80 balls and
                // quantidade_numeros_possiveis of 5, the first five shuffled values become tags
                // such as "b-42". The required count must not exceed the grid size, or get(j)
                // throws IndexOutOfBoundsException.
                Collections.shuffle(numerosInteiros);

                for (int j = 0; j < quantidade_numeros_possiveis; j++) {

                    numerosEscolhidos.add("b-" + numerosInteiros.get(j).toString());
                }

                for (int k = 0; k < numerosEscolhidos.size(); k++) {

                    // These tags match the ones given to the grid buttons, so each lookup finds
                    // the button for that number.
                    Button button = v.findViewWithTag(numerosEscolhidos.get(k));

                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    button.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_full_background));

                }

                // After a random fill, Limpar replaces Surpresinha until the picks are cleared.
                botaoSurpresinha.setVisibility(View.GONE);
                botaoSurpresinha.setEnabled(false);
                botaoLimpar.setVisibility(View.VISIBLE);
                botaoLimpar.setEnabled(true);
                setNumerosEscolhidosToolbar(numerosEscolhidos.size());
            }
        });

        if (density > 1.0) {
            params = new LinearLayout.LayoutParams(150, 100);
        } else {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The grid is built row by row with four buttons per row: 15 rows give 60 numbers and 20
        // rows give 80.
        if (jogo_quantidade_numeros == 60) {

            for (int i = 0; i < 15; i++) {

                final LinearLayout layout = new LinearLayout(getContext());
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                int x = 0;
                while (x < 4) {

                    final Button btnTag = new Button(getContext());

                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(ContextCompat.getColor(getContext(), R.color.white));
                    gd.setCornerRadius(5);
                    gd.setStroke(2, Color.BLACK);

                    btnTag.setBackground(gd);

                    x++;
                    // x is incremented before it is used, so row i holds numbers i*4+1 to i*4+4;
                    // row 0 holds 1–4 and row 14 of the 60 grid holds 57–60.
                    int xtag = (i * 4) + x;

                    btnTag.setText("" + xtag);
                    btnTag.setTag("b-" + xtag);
                    // Button width comes from getDensityName, and the margins come from the
                    // screen-size checks in onCreate.
                    LinearLayout.LayoutParams btnTagParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    btnTagParam.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    btnTag.setLayoutParams(btnTagParam);

                    btnTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Each button reports its own tag, so adicionaNumerosArray toggles
                            // exactly that number.
                            adicionaNumerosArray(String.valueOf(btnTag.getTag()));
                        }
                    });

                    layout.addView(btnTag);
                }

                linearLayout.addView(layout);
                linearLayout.setGravity(4);
            }

        } else if (jogo_quantidade_numeros == 80) {

            for (int i = 0; i < 20; i++) {

                final LinearLayout layout = new LinearLayout(getContext());
                // Rows of the 80-number grid get inner padding and a MATCH_PARENT height, unlike
                // the 60-number rows.
                layout.setPadding(30, 10, 30, 10);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                int x = 0;
                while (x < 4) {

                    final Button btnTag = new Button(getContext());

                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(ContextCompat.getColor(getContext(), R.color.white));
                    gd.setCornerRadius(5);
                    gd.setStroke(2, Color.BLACK);

                    btnTag.setBackground(gd);

                    x++;
                    int xtag = (i * 4) + x;

                    btnTag.setText("" + xtag);
                    btnTag.setTag("b-" + xtag);
                    LinearLayout.LayoutParams btnTagParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    btnTagParam.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    btnTag.setLayoutParams(btnTagParam);

                    btnTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            adicionaNumerosArray(String.valueOf(btnTag.getTag()));
                        }
                    });

                    layout.addView(btnTag);
                }

                linearLayout.addView(layout);
                linearLayout.setGravity(4);
            }
        }

        botaoFinalizar = v.findViewById(R.id.botaoFinalizar);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places Finalizar below the grid container.
        buttonParams.addRule(RelativeLayout.BELOW, linearLayout.getId());
        botaoFinalizar.setLayoutParams(buttonParams);
        botaoFinalizar.setText("Finalizar");
        botaoFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent unless every test in checkFields passes; checkFields shows its
                // own message when one fails.
                if (checkFields()) {
                    salvarDados();
                }
            }
        });

        // Both action buttons start grey and disabled until the stake watcher calls ativaBotoes.
        desativaBotoes();

        return v;
    }

    /**
     * Maps display density to a bucket name by descending thresholds and, as a side effect, sets
     * the button width. For example, a density of 2.625 fails the 4.0 and 3.0 tests, passes 2.0,
     * and gives "xhdpi" with width 150. Below 1.0 it returns "ldpi" and leaves width unchanged.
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
     * Called at start and whenever the stake field is blank or "R$0,00"; Limpar is not affected.
     */
    private void desativaBotoes() {
        botaoSurpresinha.setEnabled(false);
        botaoSurpresinha.setClickable(false);
        botaoSurpresinha.setBackgroundColor(Color.parseColor("#808080"));

        botaoFinalizar.setEnabled(false);
        botaoFinalizar.setClickable(false);
        botaoFinalizar.setBackgroundColor(Color.parseColor("#808080"));
    }

    /**
     * Called by the stake watcher for any non-blank, nonzero amount; it restores the filled
     * drawable and white text on both buttons.
     */
    private void ativaBotoes() {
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
     * The shown prize is the quote rate at position posicao times the stake, capped at
     * premio_maximo. For example, rate 5000 and stake 2.00 give 10000; with premio_maximo 8000,
     * the text shows 8000 formatted. When the stake field is empty, the prize text is left as it
     * was.
     */
    public void calculaCotacao(String posicao) {

        int index = Integer.parseInt(posicao);

        double cotacaoAtual = Double.parseDouble(numerosCotacoes.get(index));
        // premio_maximo stays "" unless buscaInformacoesBolao read it, and Double.parseDouble("")
        // throws NumberFormatException.
        double premioMaximo = Double.parseDouble(premio_maximo);

        Log.e("cotacaoAtual", "" + cotacaoAtual);

        if (!valor.getText().toString().equals("")) {

            // formatPriceSave turns the masked text into a number string that parseDouble accepts.
            String valorDigitado = MascaraMonetaria.formatPriceSave(valor.getText().toString());

            double premioCalculado = cotacaoAtual * Double.parseDouble(valorDigitado);

            if (premioCalculado > premioMaximo) {

                valorPremioTx.setText(MascaraMonetaria.formatTextPrice(String.valueOf(premioMaximo)));


            } else {

                valorPremioTx.setText(MascaraMonetaria.formatTextPrice(String.valueOf(premioCalculado)));
            }
        }
    }

    /**
     * Shows the raw "premio" string from the module settings; calculaCotacao later replaces it
     * with a computed value.
     */
    public void atualizaTextViewPremio(String valorPremio) {
        valorPremioTx.setText(valorPremio);
    }

    /**
     * Restores each selected button's white, black-bordered look before clearing the list, since
     * the list is the only record of which buttons are highlighted. It then brings Surpresinha
     * back and sets the subtitle count to zero. With an empty list, only the button swap and
     * subtitle update happen.
     */
    private void limparOpcoes() {
        for (int k = 0; k < numerosEscolhidos.size(); k++) {

            Log.e(TAG, "" + numerosEscolhidos.get(k));

            Button button = v.findViewWithTag(numerosEscolhidos.get(k));

            button.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ContextCompat.getColor(getContext(), R.color.white));
            gd.setCornerRadius(5);
            gd.setStroke(2, Color.BLACK);

            button.setBackground(gd);
        }

        numerosEscolhidos.clear();
        botaoLimpar.setVisibility(View.GONE);
        botaoLimpar.setEnabled(true);
        botaoSurpresinha.setVisibility(View.VISIBLE);
        botaoSurpresinha.setEnabled(true);
        setNumerosEscolhidosToolbar(numerosEscolhidos.size());
    }

    /**
     * Writes to the host's support action bar, so the host must be an AppCompatActivity that has
     * one.
     */
    public void setNumerosEscolhidosToolbar(int qtd) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("Números selecionados: " + qtd);
    }

    public Boolean checkFields() {

        // The stake is parsed before any test runs, so this relies on Finalizar being enabled only
        // while the stake watcher sees a nonzero amount. For example, "R$2,50" becomes "2.50" and
        // parses to 2.5.
        String valorComparar = valor.getText().toString();

        valorComparar = valorComparar.replace("R$", "");
        valorComparar = valorComparar.replace(",", ".");
        valorComparar = valorComparar.replaceAll("\\s", "");
        double valorComparacao = Double.parseDouble(valorComparar);

        // The minimum comes from the module settings and is shown formatted as currency in the
        // device's default locale.
        double valorMinimo = Double.parseDouble(valor_minimo);
        String valorMinimoFormatado = NumberFormat.getCurrencyInstance().format(valorMinimo);

        // Tests run in this order and stop at the first failure: too few picks, too many picks,
        // empty client, empty or zero stake, stake below the minimum.
        if (numerosEscolhidos.size() < quantidade_numeros_possiveis) {

            Toast.makeText(getContext(), "Preencha todas as " + quantidade_numeros_possiveis + " possibilidades", Toast.LENGTH_SHORT).show();
            return false;

        } else if (numerosEscolhidos.size() > quantidade_numeros_possiveis) {

            // The message reuses the spinner's selected name, which is the same text parsed into
            // quantidade_numeros_possiveis.
            Toast.makeText(getContext(), "Selecione apenas " + numerosSpinner.getSelectedItem().toString() + " números!", Toast.LENGTH_LONG).show();
            return false;

        } else if (cliente.getText().toString().equals("")) {

            Toast.makeText(getContext(), "Campo cliente vazio!", Toast.LENGTH_SHORT).show();
            // Focus moves to the empty field so the user can type right away.
            cliente.setFocusableInTouchMode(true);
            cliente.requestFocus();
            return false;

        } else if (valor.getText().toString().equals("") || valor.getText().toString().equals("0,00")) {

            Toast.makeText(getContext(), "Campo valor vazio!", Toast.LENGTH_SHORT).show();
            valor.setFocusableInTouchMode(true);
            valor.requestFocus();
            return false;

        } else if (valorComparacao < valorMinimo) {

            Toast.makeText(getContext(), "O valor mínimo é de: " + valorMinimoFormatado, Toast.LENGTH_SHORT).show();
            return false;
        } else {

            return true;
        }
    }

    /**
     * Normalizes the stake the same way as checkFields and joins the picks into fields that
     * submeterDados then reads and sends.
     */
    public void salvarDados() {

        String valorSqLite;

        valorSqLite = valor.getText().toString();
        valorSqLite = valorSqLite.replace("R$", "");
        valorSqLite = valorSqLite.replace(",", ".");
        valorSqLite = valorSqLite.replaceAll("\\s", "");
        valorSql = valorSqLite;

        String palpite = "";

        // Each pick keeps its "b-" prefix and is followed by a comma, so picks b-3 and b-17 give
        // "b-3,b-17," with a trailing comma.
        for (int k = 0; k < numerosEscolhidos.size(); k++) {
            palpite += numerosEscolhidos.get(k) + ",";
        }

        palpitesEscolhidos = palpite;

        Log.e(TAG, "escolhas| " + palpitesEscolhidos);

        String urlSalvarAposta;

        // Endpoint names are appended directly to the util.url base.
        urlSalvarAposta = util.url + "jsonSalvarAposta";

        // Finalizar stays disabled with "Aguarde..." while the request runs.
        // submeterDados.onPostExecute restores it when the request ends.
        botaoFinalizar.setEnabled(false);
        botaoFinalizar.setBackgroundResource(R.drawable.button_disabled);
        botaoFinalizar.setText("Aguarde...");
        new submeterDados().execute(urlSalvarAposta);
    }

    /**
     * Posts the bet in doInBackground; onPostExecute runs on the main thread and acts on each
     * entry of the "resultado" array.
     */
    public class submeterDados extends AsyncTask<String, Void, String> {
        public submeterDados asyncObject;

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... params) {

            String urlString = params[0];

            // The client name is read from its field here, at send time.
            clienteSt = cliente.getText().toString();

            URL url = null;
            try {
                url = new URL(urlString);

                // The body carries the client name, joined picks, normalized stake, required
                // count, session token, module code, draw id and quote id.
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("cliente", clienteSt);
                postDataParams.put("palpite", palpitesEscolhidos);
                postDataParams.put("valor", valorSql);
                postDataParams.put("quantidade_numeros", quantidade_numeros_possiveis);
                postDataParams.put("token", token);
                postDataParams.put("tipo", tipo);
                postDataParams.put("sorteio_id", sorteio_id);
                postDataParams.put("cotacao_id", cotacao_id);

                // o token de sessao nao vai para o log
                JSONObject logParams = new JSONObject(postDataParams.toString());
                logParams.remove("token");
                Log.e(TAG, "" + logParams);

                // Connect and read each time out after 7000 ms, and a timeout ends in the catch
                // below.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // util.getPostDataString turns the JSON object into the request body, which is
                // written as UTF-8.
                writer.write(util.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Buffer the result into a string
                InputStream inputStream = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                    // Lines are rejoined with '\r', which the JSON parser treats as whitespace.
                    sb.append('\r');
                }
                in.close();
                return sb.toString();

            } catch (Exception e) {

                // Any failure during the request yields an empty string, which onPostExecute
                // reports as error 002.
                return "";
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            // Whatever the reply, Finalizar is usable again.
            botaoFinalizar.setEnabled(true);
            botaoFinalizar.setBackgroundResource(R.drawable.button_full_background);
            botaoFinalizar.setText("Finalizar");

            // An empty "resultado" array does nothing beyond re-enabling Finalizar.
            if (result != null && !result.equals("")) {

                try {

                    JSONObject jObject = new JSONObject(result);
                    JSONArray respostaResultado = jObject.getJSONArray("resultado");

                    Log.e("resultadoSalvarAposta", "" + respostaResultado);

                    for (int i = 0; i < respostaResultado.length(); i++) {

                        JSONObject jsonObject = respostaResultado.getJSONObject(i);

                        // All three keys must be present in each entry; getString throws when one
                        // is missing, and the catch below shows error 002.
                        String aposta_id = jsonObject.getString("aposta_id");
                        String mensagem = jsonObject.getString("mensagem");
                        String link_whatsapp = jsonObject.getString("link_whatsapp");

                        Log.e("retornoAPI", mensagem);

                        // "ok" opens the receipt screen for the new bet id with action "2Via";
                        // "token nao identificado" sends the user to login; any other message is
                        // shown as is in a dialog.
                        if (mensagem.equals("ok")) {

                            Intent intent = new Intent(getContext(), ResultadoActivity.class);
                            intent.putExtra("aposta_id", aposta_id);
                            intent.putExtra("acao", "2Via");
                            intent.putExtra("link_whatsapp", link_whatsapp);
                            startActivity(intent);

                        } else if (mensagem.equals("token nao identificado")) {

                            Toast.makeText(getContext(), "Sessão expirou. Faça o login novamente!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);

                        } else {
                            util.criarAlertDialog(mensagem);
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
                }
            } else {

                Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Toggles one number: a tag already in numerosEscolhidos is unhighlighted and removed,
     * otherwise it is highlighted and appended. There is no upper limit here; extra picks are
     * rejected later by checkFields. Limpar replaces Surpresinha even when the toggle empties the
     * list.
     */
    public void adicionaNumerosArray(String retornoButton) {

        botaoLimpar.setEnabled(true);
        botaoSurpresinha.setEnabled(false);
        botaoSurpresinha.setVisibility(View.GONE);
        botaoLimpar.setVisibility(View.VISIBLE);

        if (numerosEscolhidos.contains(retornoButton)) {

            Button button = v.findViewWithTag(retornoButton);

            button.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ContextCompat.getColor(getContext(), R.color.white));
            gd.setCornerRadius(5);
            gd.setStroke(2, Color.BLACK);

            button.setBackground(gd);

            numerosEscolhidos.remove(retornoButton);

        } else {

            Button button = v.findViewWithTag(retornoButton);

            button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            button.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_full_background));

            numerosEscolhidos.add(retornoButton);
        }

        setNumerosEscolhidosToolbar(numerosEscolhidos.size());
    }

    /**
     * First step of the setup chain: fetches module settings from jsonModuloConfiguracoes and, on
     * success, starts buscaNumerosSorteio.
     */
    public class buscaInformacoesBolao extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            URL url = null;
            try {
                url = new URL(util.url + "jsonModuloConfiguracoes");

                JSONObject postDataParams = new JSONObject();
                // Only the token and module code are sent.
                postDataParams.put("token", token);
                postDataParams.put("tipo", modulo_id);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Buffer the result into a string
                InputStream inputStream = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                    sb.append('\r');
                }
                in.close();
                return sb.toString();

            } catch (Exception e) {

                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            String premio = "";

            if (result != null && !result.equals("")) {

                try {

                    JSONObject jObject = new JSONObject(result);
                    JSONArray respostaModulo = jObject.getJSONArray("modulo");

                    for (int i = 0; i < respostaModulo.length(); i++) {

                        JSONObject jsonObject = respostaModulo.getJSONObject(i);

                        // These values are not kept, but getString throws if a key is absent, so
                        // every entry must carry id, nome and numeros or the whole reply is
                        // rejected.
                        jsonObject.getString("id");
                        jsonObject.getString("nome");
                        jsonObject.getString("numeros");
                        // With several entries, premio, valor_minimo and premio_maximo end up
                        // holding the last entry's values.
                        premio = jsonObject.getString("premio");

                        // A missing valor_minimo or premio_maximo is only logged, and the earlier
                        // value, initially "", is kept for calculaCotacao and checkFields to
                        // parse.
                        try {
                            valor_minimo = jsonObject.getString("valor_minimo");
                            premio_maximo = jsonObject.getString("premio_maximo");

                        } catch (JSONException e) {

                            Log.e(TAG, "erro ao buscar dados");
                        }
                    }

                    atualizaTextViewPremio(premio);
                    // The next step starts only after a successful parse. A JSON error is only
                    // printed, which stops the chain with the spinners still disabled.
                    new buscaNumerosSorteio().execute();

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {

                // An empty result means the request itself failed in doInBackground.
                Toast.makeText(getContext(), "Erro ao buscar informações do bolão (Erro 001). Tente novamente!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Second step: loads the quotes from jsonCotacoes into three parallel lists and passes them to
     * setupSpinnerNumeros.
     */
    public class buscaNumerosSorteio extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // The progress overlay covers the form until the quotes arrive and is hidden only on a
            // successful parse.
            rlProgressBar.setVisibility(View.VISIBLE);
            rlCarregaView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {

            URL url = null;
            try {
                url = new URL(util.url + "jsonCotacoes");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("token", token);
                postDataParams.put("tipo", modulo_id);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Buffer the result into a string
                InputStream inputStream = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                    sb.append('\r');
                }
                in.close();
                return sb.toString();

            } catch (Exception e) {

                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null && !result.equals("")) {

                try {

                    // The lists are recreated on each run, so earlier quotes are dropped.
                    numerosOpcoesNomes = new ArrayList<String>();
                    numerosCotacoes = new ArrayList<String>();
                    numerosCotacoesIds = new ArrayList<String>();

                    JSONObject jObject = new JSONObject(result);
                    JSONArray respostaCotacoes = jObject.getJSONArray("cotacoes");

                    for (int i = 0; i < respostaCotacoes.length(); i++) {

                        JSONObject jsonObject = respostaCotacoes.getJSONObject(i);

                        // This local hides the field cotacao_id; the field is set later from the
                        // spinner position.
                        String cotacao_id = jsonObject.getString("id");
                        String nome = jsonObject.getString("nome");
                        String taxa = jsonObject.getString("taxa");

                        numerosOpcoesNomes.add(nome);
                        numerosCotacoes.add(taxa);
                        numerosCotacoesIds.add(cotacao_id);
                    }

                    rlProgressBar.setVisibility(View.GONE);
                    rlCarregaView.setVisibility(View.VISIBLE);

                    setupSpinnerNumeros();

                } catch (JSONException e) {

                    // A reply without a "cotacoes" array, or with a malformed entry, is treated as
                    // no draws available and closes the host activity.
                    Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    e.printStackTrace();
                }
            } else {

                // After a failed request, the progress overlay stays visible and the form stays
                // hidden.
                Toast.makeText(getContext(), "Erro ao buscar dados do sorteio (Erro:004). Tente novamente em alguns minutos!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the quote names to the numbers spinner, takes the first quote id, installs a first
     * selection listener and starts buscaDataSorteio. Any exception here is only printed, and
     * buscaDataSorteio is then never started.
     */
    public void setupSpinnerNumeros() {

        try {

            ArrayAdapter<String> adapterNumeros = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item, numerosOpcoesNomes);

            adapterNumeros.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            numerosSpinner.setAdapter(adapterNumeros);

            Log.e("cotacoesDisponiveis", "" + numerosCotacoes);

            // Takes the quote id at the spinner's current position right after the adapter is set,
            // so a quote id is ready even if the user never touches the spinner.
            cotacao_id = numerosCotacoesIds.get(numerosSpinner.getSelectedItemPosition());

            // setupSpinner later replaces this listener with one that also records the position
            // and the quote id.
            numerosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Changing the quote discards all picks and recomputes the prize, then stores the
                // new required count parsed from the name; a name that is not an integer throws
                // NumberFormatException here.
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    String text = numerosSpinner.getSelectedItem().toString();
                    String posicao = String.valueOf(pos);

                    limparOpcoes();
                    calculaCotacao(posicao);

                    quantidade_numeros_possiveis = Integer.parseInt(text);
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            new buscaDataSorteio().execute();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Third step: loads the draws from jsonSorteios into parallel id and label lists and calls
     * setupSpinner. A JSON error is only printed, leaving the form without draw dates.
     */
    public class buscaDataSorteio extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            URL url = null;
            try {
                url = new URL(util.url + "jsonSorteios");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("token", token);
                postDataParams.put("tipo", modulo_id);

                // o token de sessao nao vai para o log
                JSONObject logParams = new JSONObject(postDataParams.toString());
                logParams.remove("token");
                Log.e("jsonParametros", "" + logParams);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(7000);
                conn.setConnectTimeout(7000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Buffer the result into a string
                InputStream inputStream = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                    sb.append('\r');
                }
                in.close();
                return sb.toString();

            } catch (Exception e) {

                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null && !result.equals("")) {

                try {

                    dataSorteios = new ArrayList<String>();
                    sorteiosId = new ArrayList<String>();

                    JSONObject jObject = new JSONObject(result);
                    JSONArray respostaSorteios = jObject.getJSONArray("sorteios");

                    for (int i = 0; i < respostaSorteios.length(); i++) {

                        JSONObject jsonObject = respostaSorteios.getJSONObject(i);

                        String id = jsonObject.getString("id");
                        String dataHora = jsonObject.getString("dataHora");

                        sorteiosId.add(id);
                        dataSorteios.add(dataHora);
                    }

                    setupSpinner();

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {

                // An empty result means the request itself failed in doInBackground.
                Toast.makeText(getContext(), "Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Final step of the chain. With no draws it opens the module list; otherwise it fills the date
     * spinner, enables the client and stake fields, and installs the listeners that keep
     * sorteio_id, cotacao_id, the pick count and the prize in line with the user's choices.
     */
    public void setupSpinner() {

        // The module list is opened on top, and this fragment's activity is not finished here.
        if (dataSorteios.size() == 0) {


            try {
                Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getContext(), ModulosActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                System.out.println("Error " + e.getMessage());
            }

        } else {

            try {
                // The overrides keep the default drop-down view and report every date as
                // selectable.
                dataSorteioArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, dataSorteios) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View mView = super.getDropDownView(position, convertView, parent);
                        TextView mTextView = (TextView) mView;

                        return mView;
                    }
                    @Override
                    public boolean isEnabled(int position){
                        return true;
                    }
                };

                dataSorteioArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                dataSorteioSpinner.setAdapter(dataSorteioArrayAdapter);

                dataSorteioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        // Positions map straight into sorteiosId because both lists were filled in
                        // the same order; the spinner's initial selection also arrives here, and
                        // that first sets sorteio_id.
                        sorteio_id = sorteiosId.get(pos);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The client and stake fields are enabled only once draw dates exist.
                cliente.setEnabled(true);
                valor.setEnabled(true);

                // Replaces the listener from setupSpinnerNumeros. Besides clearing picks and
                // setting the count, it records the position for the stake watcher and keeps
                // cotacao_id matched to the chosen quote.
                numerosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        limparOpcoes();

                        posicaoNumeroAtualSelecionado = pos;

                        calculaCotacao(String.valueOf(posicaoNumeroAtualSelecionado));

                        String text = numerosSpinner.getSelectedItem().toString();

                        quantidade_numeros_possiveis = Integer.parseInt(text);

                        cotacao_id = numerosCotacoesIds.get(posicaoNumeroAtualSelecionado);

                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                // A second watcher on the stake field, added after the mask watcher from
                // onCreateView. Every change recomputes the prize; a blank or "R$0,00" stake
                // disables both spinners and the Surpresinha and Finalizar buttons, and any other
                // value enables them.
                valor.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    public void afterTextChanged(Editable s) {

                        if (!s.toString().equals("") && !s.toString().equals("R$0,00")) {

                            calculaCotacao(String.valueOf(posicaoNumeroAtualSelecionado));
                            numerosSpinner.setEnabled(true);
                            dataSorteioSpinner.setEnabled(true);
                            ativaBotoes();

                        } else {

                            calculaCotacao(String.valueOf(posicaoNumeroAtualSelecionado));
                            numerosSpinner.setEnabled(false);
                            dataSorteioSpinner.setEnabled(false);
                            desativaBotoes();
                        }
                    }
                });

            } catch (Exception e) {
                System.out.println("Error " + e.getMessage());
            }
        }

    }

    /**
     * Returns a new array without the element at index; a null array or an out-of-range index
     * returns arr itself. For [4, 8, 9] and index 1, the loop skips i=1 and k advances only on
     * copies, giving [4, 9].
     */
    public static int[] removeTheElement(int[] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) {

            return arr;
        }

        int[] anotherArray = new int[arr.length - 1];
        for (int i = 0, k = 0; i < arr.length; i++) {

            if (i == index) {
                continue;
            }

            anotherArray[k++] = arr[i];
        }

        return anotherArray;
    }
}
