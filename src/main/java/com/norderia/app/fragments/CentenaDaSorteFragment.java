/*
 * Lets a user pick a draw, enter one or more numeric guesses of up to three digits plus a customer
 * name, and submit them as a bet to a server. onCreateView starts a chain of background POST
 * requests: buscaInformacoesModulos leads through setupData to buscaDataSorteio, which fills four
 * parallel lists indexed by draw and then calls setupSorteios, which binds the spinner and fetches
 * suggestions for the first draw. Each spinner selection sets sorteio_id and rifa_valor, shows the
 * total and fetches that draw's prizes into premioLista, the list the RecyclerView adapter
 * displays. The Finalizar button runs checkFields, then verificaQuantidadePalpiteSubmit, then
 * submeterDados, which opens ResultadoActivity on an "ok" reply. Every result is applied in
 * onPostExecute on the main thread, which does nothing once the fragment is no longer added.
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
import android.text.InputFilter;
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

/**
 * All state lives in fields shared between the UI callbacks and the AsyncTask inner classes; the
 * tasks read fields such as sorteio_id and modulo_id on the background thread at the moment they
 * run, not when they are created.
 */
public class CentenaDaSorteFragment extends Fragment {

    /**
     * Preferences file read in onCreateView for the session token sent with every request.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Prize rows for the selected draw; this same list object is handed to PremioAdapter, so it is
     * cleared and appended in place and the adapter notified, never replaced.
     */
    private List<Premio> premioLista = new ArrayList<>();
    /**
     * Suggested numbers returned by buscaJsonSugestoes, each turned into a button by
     * exibirBotoesSugestoes.
     */
    private List<String> sugestoesLista = new ArrayList<>();

    EditText rifaEdtx;
    TextView valorTxv;
    EditText clienteNome;
    private static ProgressDialog progressDialog;

    Button botaoFinalizar;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    String[] strings;
    Button adicionarCampos;
    LinearLayout originalLayout;
    LinearLayout layoutSugestoes;

    Spinner spinner;
    ArrayAdapter<String> spinnerArrayAdapter;

    ArrayList<Integer> camposPreenchidos;
    /**
     * Every guess field in the order shown, the first one included; its size is the number of
     * guesses that are priced and submitted.
     */
    List<EditText> allEds;

    /**
     * Id of the newest guess field; it starts at 0 for the first field and grows by one per added
     * field, and allEds gets one entry per increment, so allEds.get(count) is the last field.
     */
    int count = 0;
    int countBotoes = 0;
    String token;
    /**
     * Id of the currently chosen draw, read by the prize and suggestion requests and sent with the
     * bet.
     */
    String sorteio_id;

    /**
     * Per-guess price of the selected draw as the server returned it; null until the first
     * selection, which atualizaValorRifa checks for.
     */
    String rifa_valor;
    String modulo_id;
    /**
     * Comma-joined guesses, rebuilt just before each submit.
     */
    String rifa_palpite;
    String cliente_nome;
    String jogo;

    EditText primeiroEdtx;
    /**
     * Set by the watchers on the first guess field and on the name field; verificaCampos enables
     * Finalizar only when both are true.
     */
    boolean rifaValorInserido;
    boolean rifaClienteInserido;

    View viewFragment;
    PremioAdapter mAdapter;
    /**
     * Draw ids, their date labels shown in the spinner, their prices and their numero_maximo
     * values are appended together in the same order, so one spinner position indexes the same
     * draw in every one of these lists.
     */
    ArrayList<String> dataSorteios;
    ArrayList<String> sorteiosId;
    /**
     * Used for the server base URL, the request body encoding and the alert dialog shown for a
     * refused bet.
     */
    Util util;

    ArrayList<String> sorteiosValores;
    ArrayList<String> numeroMaximo;
    ArrayList premios;
    /**
     * The prize request currently running, kept so that a new selection can cancel it.
     */
    buscaInformacoesPremios tarefaPremios;

    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;

    int maxLength = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_rifa, container, false);
        // Lets the window shrink when the soft keyboard opens instead of the keyboard covering the
        // fields.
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

        // Row that holds every guess field side by side; it is inserted into linearLayoutEdit once
        // and later fields are appended to it.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(layoutParams);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(25,10,15,10);

        // The first guess field gets id 0 and is the only one with a text watcher.
        primeiroEdtx = new EditText(getContext());
        primeiroEdtx.setId(count);
        primeiroEdtx.setHint("Nº palpite");
        primeiroEdtx.setInputType(InputType.TYPE_CLASS_NUMBER);
        // At most three digits per guess, so values like 7, 42 or 345.
        primeiroEdtx.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});

        allEds.add(primeiroEdtx);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            primeiroEdtx.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_edit_text));
        } else {
            primeiroEdtx.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_edit_text));
        }

        layout.addView(primeiroEdtx, params);

        // Each tap appends one more empty guess field and reprices the total, e.g. price "2.0"
        // with a second field shows R$4.0.
        adicionarCampos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                count = count+1;

                RelativeLayout.LayoutParams belowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                belowParams.addRule(RelativeLayout.BELOW, primeiroEdtx.getId());

                final EditText editText = new EditText(getContext());
                editText.setHint("Nº palpite");
                editText.setLayoutParams(layoutParams);
                editText.setId(count);
                allEds.add(editText);

                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    editText.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_edit_text));
                } else {
                    editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_edit_text));
                }

                layout.addView(editText, params);
                atualizaValorRifa();
            }
        });

        originalLayout.addView(layout);

        progressBar = viewFragment.findViewById(R.id.progressBar);
        clienteNome = viewFragment.findViewById(R.id.clienteNome);

        botaoFinalizar = viewFragment.findViewById(R.id.finalizar);

        // Finalizar starts disabled until both the first guess and the name have text.
        desativaBotao("Finalizar");
        valorTxv = viewFragment.findViewById(R.id.valor);

        spinner = viewFragment.findViewById(R.id.dataSorteioSpinner);

        mAdapter = new PremioAdapter(premioLista);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The prize list stays hidden, with the progress bar in its place, until a prize response
        // arrives.
        recyclerView.setVisibility(View.GONE);

        util = new Util(getContext());

        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);

        loginPreferences = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();

        // Session token stored under "token"; when absent the default "" is still sent with each
        // request.
        token = prefs.getString("token", "");

        // Arguments give the module id sent to the server as tipo and the game name shown as the
        // action bar subtitle; without arguments modulo_id stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
            modulo_id = bundle.getString("modulo_id", "");
            Log.e("ModuloId", ""+ modulo_id);

            jogo = bundle.getString("jogo", "");
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(jogo);
        }

        // Only this first field is watched, so fields added later never change the button state;
        // they are checked at submit time instead.
        primeiroEdtx.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    rifaClienteInserido = true;
                    verificaCampos();
                } else {
                    rifaClienteInserido = false;
                    verificaCampos();
                }
            }
        });

        // Starts the load chain: module settings, then draws, then suggestions and, through the
        // spinner selection, prizes.
        new buscaInformacoesModulos().execute(token);

        botaoFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkFields();
            }
        });

        // These lists are created after the first request starts; the results that fill them
        // arrive on the main thread, which can only happen after onCreateView has returned.
        dataSorteios = new ArrayList<>();
        sorteiosId = new ArrayList<>();
        sorteiosValores = new ArrayList<>();
        numeroMaximo = new ArrayList<>();

        return viewFragment;
    }

    /**
     * Refuses to submit while no prizes are loaded for the draw. Otherwise an empty name disables
     * the button and warns, and in either case control passes to verificaQuantidadePalpiteSubmit,
     * which checks the fields again and warns a second time if they still fail.
     */
    public void checkFields() {
        if (premioLista.size() == 0) {
            Toast.makeText(getContext(), "Não foram encontrados prêmios para o sorteio atual!", Toast.LENGTH_SHORT).show();
        } else {
            cliente_nome = clienteNome.getText().toString();
            if (cliente_nome.equals("") || allEds.size() == 0) {
                desativaBotao("Finalizar");
                Toast.makeText(getContext(), "Por favor, Preencha todos os campos antes de prosseguir!", Toast.LENGTH_SHORT).show();
            }
            verificaQuantidadePalpiteSubmit();
        }
    }

    /**
     * Total is the per-guess price times the number of guess fields, e.g. "2.5" with 3 fields
     * shows "Valor: R$7.5" and "2" with 3 shows "R$6.0". Needs rifa_valor, which setaValor sets
     * when a draw is selected; before that the total is left for setaValor to show.
     */
    public void atualizaValorRifa() {
        if (rifa_valor == null) {
            return;
        }
        double soma = Double.parseDouble(rifa_valor)*allEds.size();
        String calc = String.valueOf(soma);
        valorTxv.setText("Valor: R$"+calc);
    }

    /**
     * Joins the non-blank guesses, each followed by a comma: "12" and "345" give "12,345,", and
     * split drops the trailing empty piece, giving 2 to match two fields. "12" with a blank second
     * field gives "12,", a count of 1 against 2 fields, so the warning is shown instead of
     * sending.
     */
    public void verificaQuantidadePalpiteSubmit() {
        rifa_palpite = "";
        for (int i = 0; i < allEds.size(); i++) {
            if (!(allEds.get(i).getText().toString().equals(""))) {
                rifa_palpite = rifa_palpite + allEds.get(i).getText().toString() + ",";
            }
        }
        if (rifa_palpite.split(",").length == allEds.size() && !clienteNome.getText().toString().equals("")) {
            // The button is disabled with a waiting label so the bet is not sent again while the
            // request runs; submeterDados turns it back on.
            desativaBotao("Aguarde...");
            new submeterDados().execute(token);
        } else {
            Toast.makeText(getContext(), "Preencha todos os campos para prosseguir!", Toast.LENGTH_SHORT).show();
        }
    }

    public void verificaCampos() {
        if (rifaValorInserido && rifaClienteInserido) {
            ativaBotao();
        } else {
            desativaBotao("Finalizar");
        }
    }

    /**
     * Restores Finalizar to its enabled look and label; also used after a submit whose reply
     * cannot be parsed.
     */
    public void ativaBotao() {
        botaoFinalizar.setClickable(true);
        botaoFinalizar.setEnabled(true);
        botaoFinalizar.setText("Finalizar");
        botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);
    }

    /**
     * Disables Finalizar and shows the given label: "Finalizar" while fields are missing,
     * "Aguarde..." during a submit.
     */
    public void desativaBotao(String texto) {
        botaoFinalizar.setEnabled(false);
        botaoFinalizar.setBackgroundResource(R.drawable.button_disabled);
        botaoFinalizar.setText(texto);
    }

    /**
     * Continues the load chain by fetching the module's draws.
     */
    public void setupData(String valorModulo) {
        new buscaDataSorteio().execute();
    }

    /**
     * Makes the first draw current, binds the spinner and fetches that draw's suggestions; an
     * empty id list throws IndexOutOfBoundsException, which sends the user back to
     * ModulosActivity.
     */
    public void setupSorteios() {
        try {
            sorteio_id = sorteiosId.get(0);
            setupSpinner();
            new buscaJsonSugestoes().execute(token);
        } catch (IndexOutOfBoundsException e) {
            Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getContext(), ModulosActivity.class));
        }
    }

    /**
     * Stores the selected draw's price and shows price times field count, e.g. "3" with 2 fields
     * shows "Valor: R$6.0"; the value must parse as a double.
     */
    public void setaValor(String valor) {
        int tamanhoCampos = allEds.size();
        rifa_valor = valor;
        double soma = Double.parseDouble(valor)*tamanhoCampos;
        String calc = String.valueOf(soma);
        valorTxv.setText("Valor: R$"+calc);
    }

    /**
     * Binds the draw dates to the spinner, or only shows a toast when there are none. Once the
     * adapter is set and laid out, the Spinner reports its first position, so the first draw's
     * prizes load without a tap.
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
                spinnerArrayAdapter = new ArrayAdapter<String>(getContext(),R.layout.spinner_item, dataSorteios) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View dropDownView = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) dropDownView;
                        return dropDownView;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        // Every date in the list can be chosen.
                        return true;
                    }
                };
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                        // The position indexes sorteiosId and sorteiosValores just as it indexes
                        // the shown dates, because buscaDataSorteio appends to all of them
                        // together.
                        if (sorteiosId.size() > 0) {
                            sorteio_id = sorteiosId.get(position);
                            if (recyclerView != null) {
                                recyclerView.invalidate();
                            }
                            // Old prizes are removed and the list hidden before the new request,
                            // so the list then shows only what the new request returns.
                            premioLista.clear();
                            mAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                            setaValor(sorteiosValores.get(position));

                            // A previous draw's request still running is cancelled, so its prizes
                            // are not added to this draw's.
                            if (tarefaPremios != null) {
                                tarefaPremios.cancel(true);
                            }
                            // A fresh task each time, because an AsyncTask instance can be
                            // executed only once.
                            tarefaPremios = new buscaInformacoesPremios();
                            tarefaPremios.execute(token);
                        } else {
                            Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                            // With no draw ids the hosting activity is closed.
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
     * Builds one button per suggestion in a new row under layoutSugestoes. Each button's id is the
     * suggestion parsed as an int, so the text must be a plain integer; a tap writes that id into
     * allEds.get(count), the newest guess field, e.g. suggestion "045" becomes id 45 and writes
     * "45".
     */
    public void exibirBotoesSugestoes() {

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(layoutParams);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20,10,15,10);

        for (int i = 0; i < sugestoesLista.size(); i++) {
            final Button botaoDinamico = new Button(getContext());
            botaoDinamico.setText(sugestoesLista.get(i));
            botaoDinamico.setId(Integer.parseInt(sugestoesLista.get(i)));

            botaoDinamico.setTextColor(getResources().getColor(R.color.white));
            botaoDinamico.setBackgroundResource(R.drawable.button_sugestoes);

            layout.addView(botaoDinamico, params);
            botaoDinamico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < allEds.size(); j++) {
                        allEds.get(count).setText("" + botaoDinamico.getId());
                    }
                }
            });
        }

        layoutSugestoes.addView(layout);
    }

    /**
     * Swaps the progress bar for the filled prize list.
     */
    private void updateComponents() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the token and the current sorteio_id and appends that draw's prizes to premioLista.
     */
    public class buscaInformacoesPremios extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // The token arrives as the first execute argument, while the draw id is read from its
            // field when the request runs.
            String token = arg0[0];
            String link = util.url+"jsonSorteioPremios";
            String data;
            BufferedReader bufferedReader;
            String result;

            try {

                URL url = new URL(link);
                JSONObject dataToSend = new JSONObject();

                dataToSend.put("token", token);
                dataToSend.put("sorteioId", sorteio_id);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Connecting and reading each time out after 7000 ms; a timeout lands in the catch
                // below like any other failure.
                httpURLConnection.setReadTimeout(7000);
                httpURLConnection.setConnectTimeout(7000);
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Writes as the POST body what util.getPostDataString builds from the JSON fields.
                bufferedWriter.write(util.getPostDataString(dataToSend));

                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                // Lines are joined with '\r', which the JSON parser skips as whitespace between
                // tokens.
                StringBuffer stringBuffer = new StringBuffer();
                while ((data = bufferedReader.readLine()) != null) {

                    stringBuffer.append(data).append('\r');
                }
                bufferedReader.close();

                result = stringBuffer.toString();
                return result;

            } catch (Exception e) {
                // Any network or I/O failure returns "", which the JSONObject constructor rejects
                // in onPostExecute; its catch hides the progress bar and says no prizes came.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Once the fragment is detached getContext() returns null and its views are gone, so
            // the result is dropped.
            if (!isAdded()) {
                return;
            }
            if (jsonString != null || !jsonString.equals("")) {
                String valorPremio = "";

                try {
                    // A body without a "premios" array, or one that is not JSON, throws
                    // JSONException and is treated as having no prizes.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray jsonArray = jsonObject.getJSONArray("premios");

                    if (jsonArray.length() == 0) {
                        Toast.makeText(getContext(), "Não foram encontrados prêmios para o sorteio atual!", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject premioObj = jsonArray.getJSONObject(i);

                            // All six keys must be present, since getString throws for a missing
                            // one and the whole reply is then handled as no prizes; only id,
                            // descricao and valor go into the row, and valorPremio ends as the
                            // last prize's value, used only for the log.
                            String id = premioObj.getString("id");
                            String modulo_id = premioObj.getString("modulo_id");
                            String sorteio_id = premioObj.getString("sorteio_id");
                            String ordem = premioObj.getString("ordem");
                            String descricao = premioObj.getString("descricao");
                            String valor = premioObj.getString("valor");

                            premioLista.add(new Premio(id, descricao, valor));
                            valorPremio = valor;
                        }

                        Log.e("testeValor", ""+valorPremio);
                        updateComponents();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Não foram encontrados prêmios para o sorteio atual!", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts the token and modulo_id as tipo to read the module's settings. A reply that parses
     * always moves on to setupData, even when the "modulo" array is empty; a parse failure ends
     * the load chain here.
     */
    public class buscaInformacoesModulos extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            String link = util.url+"jsonModuloConfiguracoes";
            String data;
            BufferedReader bufferedReader;
            String result;

            try {

                URL url = new URL(link);
                JSONObject dataToSend = new JSONObject();

                dataToSend.put("token", token);
                dataToSend.put("tipo", modulo_id);

                // Same request pattern as the prize task: 7000 ms timeouts, form body from util,
                // lines joined with '\r'.
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(7000);
                httpURLConnection.setConnectTimeout(7000);
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(util.getPostDataString(dataToSend));

                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer stringBuffer = new StringBuffer();
                while ((data = bufferedReader.readLine()) != null) {

                    stringBuffer.append(data).append('\r');
                }
                bufferedReader.close();

                result = stringBuffer.toString();
                return result;

            } catch (Exception e) {
                // A failed request returns "", which the parse rejects, so setupData is not
                // reached and nothing more loads.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (!isAdded()) {
                return;
            }
            if (jsonString != null || !jsonString.equals("")) {
                String valorJson = "";

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray jsonArray = jsonObject.getJSONArray("modulo");

                    if (jsonArray.length() == 0) {
                        Log.e("sistema", "Módulo não configurado!");
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject moduloObj = jsonArray.getJSONObject(i);

                        String id = moduloObj.getString("id");
                        // valorJson keeps the valor of the last entry.
                        valorJson = moduloObj.getString("valor");
                    }

                    setupData(valorJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the token and modulo_id read straight from the fields, since it is executed with no
     * arguments, and appends each draw to the four parallel lists.
     */
    public class buscaDataSorteio extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String link = util.url+"jsonSorteios";
            String data;
            BufferedReader bufferedReader;
            String result;

            try {

                URL url = new URL(link);
                JSONObject dataToSend = new JSONObject();

                dataToSend.put("token", token);
                dataToSend.put("tipo", modulo_id);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(7000);
                httpURLConnection.setConnectTimeout(7000);
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(util.getPostDataString(dataToSend));

                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer stringBuffer = new StringBuffer();
                while ((data = bufferedReader.readLine()) != null) {

                    stringBuffer.append(data).append('\r');
                }
                bufferedReader.close();

                result = stringBuffer.toString();
                return result;

            } catch (Exception e) {
                // On failure no draws load and no message is shown, only the stack trace from the
                // parse.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (!isAdded()) {
                return;
            }
            if (jsonString != null || !jsonString.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray jsonArray = jsonObject.getJSONArray("sorteios");

                    // With no draws the user is sent to ModulosActivity.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getContext(), ModulosActivity.class));
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sorteioObj = jsonArray.getJSONObject(i);

                            // All four keys are required: a missing one throws and stops before
                            // setupSorteios, leaving any draws appended earlier in the lists.
                            String id = sorteioObj.getString("id");
                            String dataHora = sorteioObj.getString("dataHora");
                            String valor = sorteioObj.getString("valor");
                            String numero_maximo = sorteioObj.getString("numero_maximo");

                            sorteiosId.add(id);
                            dataSorteios.add(dataHora);
                            sorteiosValores.add(valor);
                            numeroMaximo.add(numero_maximo);
                        }
                        // Runs only after every draw is appended, so position 0 of each list
                        // exists.
                        setupSorteios();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches suggestions for sorteio_id, which setupSorteios sets to the first draw before
     * starting this task; selecting another draw does not start it again.
     */
    public class buscaJsonSugestoes extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            String link = util.url+"jsonSorteioSugestoes";
            String data;
            BufferedReader bufferedReader;
            String result;

            try {

                URL url = new URL(link);
                JSONObject dataToSend = new JSONObject();

                dataToSend.put("token", token);
                dataToSend.put("sorteioId", sorteio_id);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(7000);
                httpURLConnection.setConnectTimeout(7000);
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(util.getPostDataString(dataToSend));

                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer stringBuffer = new StringBuffer();
                while ((data = bufferedReader.readLine()) != null) {

                    stringBuffer.append(data).append('\r');
                }
                bufferedReader.close();

                result = stringBuffer.toString();
                return result;

            } catch (Exception e) {
                // A failed request leaves the suggestion row empty without a message.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (!isAdded()) {
                return;
            }
            if (jsonString != null || !jsonString.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray jsonArray = jsonObject.getJSONArray("sugestoes");

                    // With no suggestions only a toast is shown; otherwise the buttons are built
                    // once for the whole list.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(getContext(), "Não há sugestões disponíveis!", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sugestoesObj = jsonArray.getJSONObject(i);
                            String sugestao = sugestoesObj.getString("sugestao");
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
     * Sends the bet: the module as tipo, the per-guess price, the customer name, the draw, a fixed
     * cotacao_id of "0" and the comma-joined guesses, all taken from fields set just before by
     * checkFields and verificaQuantidadePalpiteSubmit.
     */
    public class submeterDados extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            String link = util.url+"jsonSalvarAposta";
            String data;
            BufferedReader bufferedReader;
            String result;

            try {

                URL url = new URL(link);
                JSONObject dataToSend = new JSONObject();

                dataToSend.put("token", token);
                dataToSend.put("tipo", modulo_id);
                dataToSend.put("valor", rifa_valor);
                dataToSend.put("cliente", cliente_nome);
                dataToSend.put("sorteio_id", sorteio_id);
                dataToSend.put("cotacao_id", "0");
                dataToSend.put("palpite", rifa_palpite);

                // the session token is kept out of the log
                JSONObject logData = new JSONObject(dataToSend.toString());
                logData.remove("token");
                Log.e("submitData", ""+logData);

                // Same POST pattern as the other tasks; a failure returns "" and ends in the
                // JSONException branch below.
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(7000);
                httpURLConnection.setConnectTimeout(7000);
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(util.getPostDataString(dataToSend));

                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer stringBuffer = new StringBuffer();
                while ((data = bufferedReader.readLine()) != null) {

                    stringBuffer.append(data).append('\r');
                }
                bufferedReader.close();

                result = stringBuffer.toString();
                return result;

            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (!isAdded()) {
                return;
            }
            if (jsonString != null || !jsonString.equals("")) {
                try {
                    String mensagem;
                    String apostaId;
                    String link_whatsapp;

                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Each entry of "resultado" is handled in turn: "ok" opens ResultadoActivity
                    // with the bet id and link, any other message is shown in an alert, and both
                    // paths restore the button.
                    JSONArray jsonArray = jsonObject.getJSONArray("resultado");

                    Log.e("testeTamanho", ""+jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject resultadoObj = jsonArray.getJSONObject(i);
                        mensagem = resultadoObj.getString("mensagem");
                        apostaId = resultadoObj.getString("aposta_id");
                        link_whatsapp = resultadoObj.getString("link_whatsapp");

                        if (mensagem.equals("ok")) {
                            botaoFinalizar.setEnabled(true);
                            botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);
                            botaoFinalizar.setText("Finalizar");

                            Intent intent = new Intent(getContext(), ResultadoActivity.class);
                            intent.putExtra("aposta_id", apostaId);
                            intent.putExtra("acao", "");
                            intent.putExtra("link_whatsapp", link_whatsapp);
                            intent.putExtra("path", "mainActivity");

                            startActivity(intent);
                        } else {
                            util.criarAlertDialog(mensagem);
                            botaoFinalizar.setEnabled(true);
                            botaoFinalizar.setBackgroundResource(R.drawable.button_enabled);
                            botaoFinalizar.setText("Finalizar");
                        }
                    }
                } catch (JSONException e) {
                    // A failed request ("") or an unreadable answer gives the button back.
                    e.printStackTrace();
                    ativaBotao();
                    Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
