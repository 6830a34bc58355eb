/*
 * Looks up a PIN on the server and then submits the bet it returns. Clicking botaoValidar stores
 * the typed PIN in pinSt and runs jsonValidaPin, which POSTs the token and PIN to jsonVerificaPin.
 * Each reply entry whose mensagem is "ok" goes to buildList, which fills the shared fields
 * (clienteSt, palpitesSt, sorteiosIdSt, moduloIdSt, valorSubmeter, cotacao_id), shows the summary
 * rows and reveals botaoFinalizar. Clicking botaoFinalizar runs submeterDados, which sends those
 * fields plus pinSt to jsonSalvarAposta and opens ResultadoActivity on success. Editing the PIN
 * hides botaoFinalizar, so a changed PIN must be validated again before it can be submitted.
 */
package com.norderia.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.Util;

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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinActivity extends AppCompatActivity {
    private Context mContext;
    private Activity mActivity;

    String TAG = "sistema";

    public static final String MY_PREFS_NAME = "MyPrefsFile";
    Button botaoValidar, botaoFinalizar;
    ListView listView;
    EditText pinEdt;
    /**
     * PIN captured when botaoValidar is clicked; submeterDados sends this same value, not the
     * current text of pinEdt.
     */
    String pinSt = "";
    String clienteSt = "";
    /**
     * Raw palpites string from the server, sent unchanged as "partidas"; limpaLista resets it to
     * "".
     */
    String palpitesSt = "";
    String sorteiosIdSt = "";
    Util util;
    String token;
    /**
     * Amount sent as "valor": the reply's valor for modules "1", "2" and "15", and sorteio_valor
     * for every other module.
     */
    String valorSubmeter = "";
    String moduloIdSt = "";
    ScrollView scrollViewLista;
    /**
     * Text shown in the "Palpites" row only; it is never sent to the server.
     */
    String palpitesExibicao = "";
    /**
     * The part before ':' of the palpites string for modules "1", "2" and "15", and "0" for any
     * other module.
     */
    String cotacao_id = "";

    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        Toolbar toolbar_informativo = findViewById(R.id.toolbar_relatorios);
        setSupportActionBar(toolbar_informativo);
        getSupportActionBar().setTitle(R.string.app_cliente);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("Inserir PIN");


        scrollViewLista = findViewById(R.id.scrollViewLista);
        pinEdt = findViewById(R.id.pinNumero);

        // Fires on every keystroke, so any edit invalidates the summary shown for the previous
        // PIN.
        pinEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // botaoFinalizar and listView are assigned further down in onCreate; by the time
                // the user types, both are set.
                botaoFinalizar.setVisibility(View.GONE);
                limpaLista();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        pinEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                botaoFinalizar.setVisibility(View.GONE);
            }
        });


        util = new Util(PinActivity.this);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        loginPreferences = getSharedPreferences("loginPrefs",
                MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        token = prefs.getString("token", "");
        mContext = getApplicationContext();
        mActivity = PinActivity.this;

        listView = findViewById(R.id.lista);
        botaoValidar = findViewById(R.id.botaoValidar);

        botaoValidar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The PIN is captured here on the main thread, and the background task reads it
                // from pinSt.
                pinSt = pinEdt.getText().toString();
                String stringUrl = util.url + "jsonVerificaPin";
                // Hides the old summary while the request runs; botaoFinalizar keeps whatever
                // visibility it had.
                limpaLista();

                new PinActivity.jsonValidaPin().execute(stringUrl);
            }
        });

        botaoFinalizar = findViewById(R.id.botaoFinalizar);
        botaoFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stringUrl = util.url + "jsonSalvarAposta";

                Log.e("palpitesSubmetidos", "" + valorSubmeter);

                new PinActivity.submeterDados().execute(stringUrl);
            }
        });
    }

    /**
     * Resets palpitesSt and puts the empty labels back in the list before hiding it. clienteSt,
     * sorteiosIdSt, moduloIdSt, valorSubmeter and cotacao_id keep their old values, and
     * scrollViewLista and botaoFinalizar are left unchanged.
     */
    public void limpaLista() {
        palpitesSt = "";

        String[] valores = {"Cliente: ", "Palpites: ", "Módulo: ", "Valor: ", "Sorteio: ", "Data/Hora: "};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PinActivity.this, android.R.layout.simple_list_item_1,
                android.R.id.text1, valores);

        listView.setAdapter(adapter);

        listView.setVisibility(View.GONE);

    }

    /**
     * An empty palpitesResult takes the error branch. Otherwise, palpites are parsed according to
     * the module, the shared submission fields are stored, and the prize and amount are formatted
     * as pt-BR currency for the six summary rows.
     */
    public void buildList(String cliente, String palpitesResult, String sorteios_id, String modulo_id, String modulo_nome, String sorteio_premio, String sorteio_acumulado, String sorteio_datahora, String sorteio_valor, String valor) {
        Log.e("palpitesApi", "" + palpitesResult);

        // An empty palpites string is treated as a failed lookup, and nothing can be submitted.
        if (!palpitesResult.equals("")) {

            if (modulo_id.equals("1") || modulo_id.equals("2") || modulo_id.equals("15")) {

                palpitesExibicao = "";
                valorSubmeter = valor;

                // palpites chegam como "cotacao:x-palpite,x-palpite,..."
                String[] pal = palpitesResult.split(":");
                // Example: "7:3-12,4-25" gives cotacao_id "7", items "3-12" and "4-25", and the
                // displayed guesses "12" and "25".
                cotacao_id = pal[0];
                String[] itens = pal[1].split(",");
                List<String> listaPalpites = new ArrayList<String>();

                int palTam = itens.length;
                // An item without '-' throws at partesItem[1] and stops the loop; items parsed
                // before it are still shown. For "3-12,4,5-9" the toast appears and only "12" is
                // displayed.
                try {

                    for (int y = 0; y < palTam; y++) {
                        String[] partesItem = itens[y].split("-");
                        listaPalpites.add(partesItem[1]);
                    }

                } catch (Exception e) {
                    Toast.makeText(PinActivity.this, "Erro de comunicação com servidor! Tente novamente (erro 005)", Toast.LENGTH_SHORT).show();

                }

                // Joins with commas and no trailing comma: ["12","25"] becomes "12,25".
                for (int i = 0; i < listaPalpites.size(); i++) {

                    if (i == listaPalpites.size() - 1) {
                        palpitesExibicao = palpitesExibicao + listaPalpites.get(i);
                    } else {
                        palpitesExibicao = palpitesExibicao + listaPalpites.get(i) + ",";
                    }
                }

            } else {

                // Other modules have no cotação part: cotacao_id is sent as "0" and the raw
                // palpites string is shown as is.
                cotacao_id = "0";
                palpitesExibicao = "";
                valorSubmeter = sorteio_valor;
                palpitesExibicao = palpitesResult;
            }

            // These are the values submeterDados sends; a later successful lookup overwrites them.
            clienteSt = cliente;
            palpitesSt = palpitesResult;
            sorteiosIdSt = sorteios_id;
            moduloIdSt = modulo_id;
            scrollViewLista.setVisibility(View.VISIBLE);
            botaoFinalizar.setVisibility(View.VISIBLE);

            // sorteio_premio must parse as a double. 1500.5 formats in the form R$ 1.500,50, with
            // '.' grouping thousands and ',' before the cents.
            double premioFormatar = Double.parseDouble(sorteio_premio);
            double valorFormatar = 0;
            Locale locPT = new Locale("pt", "BR");

            String premioFormatado = NumberFormat.getCurrencyInstance(locPT).format(premioFormatar);
            String valorFormatado = "";
            // Modules "1", "2" and "15" display valor. Every other module displays sorteio_valor,
            // the same value valorSubmeter holds.
            if (moduloIdSt.equals("1") || moduloIdSt.equals("2") || moduloIdSt.equals("15")) {
                valorFormatar = Double.parseDouble(valor);
                valorFormatado = NumberFormat.getCurrencyInstance(locPT).format(valorFormatar);
            } else {
                valorFormatar = Double.parseDouble(sorteio_valor);
                valorFormatado = NumberFormat.getCurrencyInstance(locPT).format(valorFormatar);
            }


            // Same order as the placeholder labels in limpaLista.
            String[] valores = {"Cliente: " + cliente, "Palpites: " + palpitesExibicao, "Módulo: " + modulo_nome, "Valor: " + valorFormatado, "Sorteio: " + premioFormatado, "Data/Hora: " + sorteio_datahora};

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(PinActivity.this, android.R.layout.simple_list_item_1,
                    android.R.id.text1, valores);

            listView.setAdapter(adapter);

            listView.setVisibility(View.VISIBLE);
            botaoFinalizar.setVisibility(View.VISIBLE);
            botaoFinalizar.setEnabled(true);
        } else {
            // Both hidden and disabled, so no stale submission is possible after an empty result.
            botaoFinalizar.setVisibility(View.GONE);
            botaoFinalizar.setEnabled(false);
            if (listView.isShown()) {
                listView.setVisibility(View.GONE);

            }

            Toast.makeText(PinActivity.this, "Houve um erro ao solicitar os dados do servidor! Tente novamente!", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Takes the endpoint URL as params[0] and returns the raw reply body, or null on any failure.
     */
    public class jsonValidaPin extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result;
            try {

                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);

                JSONObject post_data = new JSONObject();

                // pinSt is set on the main thread before execute, so this reads the PIN as it was
                // when the button was clicked.
                post_data.put("token", token);
                post_data.put("pin", pinSt);

                //Create a connection
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();

                //Set methods and timeouts
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(post_data));

                writer.flush();
                writer.close();
                os.close();

                // An HTTP error status makes getInputStream throw, so error replies arrive in
                // onPostExecute as null.
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    // '\r' stands in for the dropped line breaks and is whitespace to the JSON
                    // parser.
                    response.append('\r');
                }

                reader.close();
                result = response.toString();
            } catch (Exception e) {
                // Any failure gives null, and onPostExecute then shows the error toast.
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            JSONObject jsonObj;
            if (result != null) {
                try {
                    jsonObj = new JSONObject(result);
                    JSONArray jsonObjRecebido = jsonObj.getJSONArray("resultado");

                    Log.e("resultadoJson", "" + jsonObjRecebido);

                    // With several "ok" entries, each call to buildList overwrites the shared
                    // fields, so the last entry is the one shown and submitted.
                    for (int i = 0; i < jsonObjRecebido.length(); i++) {
                        JSONObject jsonIn = jsonObjRecebido.getJSONObject(i);
                        // Every key is read before mensagem is checked, so an error reply lacking
                        // any of them throws JSONException and the user sees no toast at all.
                        String clienteResult = jsonIn.getString("cliente");
                        String palpitesResult = jsonIn.getString("palpites");
                        String sorteios_id = jsonIn.getString("sorteio_id");
                        String modulo_id = jsonIn.getString("modulo_id");
                        String modulo_nome = jsonIn.getString("modulo_nome");
                        String sorteioPremio = jsonIn.getString("sorteio_premio");
                        String sorteio_acumulado = jsonIn.getString("sorteio_acumulado");
                        String sorteio_datahora = jsonIn.getString("sorteio_datahora");
                        String sorteio_valor = jsonIn.getString("sorteio_valor");

                        String valor = jsonIn.getString("valor");

                        String txtMensagem = jsonIn.getString("mensagem");

                        if (txtMensagem.equals("ok")) {
                            buildList(clienteResult, palpitesResult, sorteios_id, modulo_id, modulo_nome, sorteioPremio, sorteio_acumulado, sorteio_datahora, sorteio_valor, valor);

                        } else {
                            // The server's mensagem text is shown to the user as is.
                            Toast.makeText(PinActivity.this, txtMensagem, Toast.LENGTH_SHORT).show();
                            // Hides the outer scroll container, not just the list, so the summary
                            // vanishes until a later success shows it again.
                            scrollViewLista.setVisibility(View.GONE);
                            botaoFinalizar.setEnabled(false);
                            botaoFinalizar.setVisibility(View.GONE);

                        }

                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing key is only logged; the screen stays as it
                    // was.
                    e.printStackTrace();
                }
            } else {
                // Null result from the background step: network error, timeout or HTTP error
                // status.
                Toast.makeText(PinActivity.this, "Houve um erro ao solicitar os dados do servidor! Tente novamente!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends the fields stored by the last successful buildList plus pinSt and the token, and
     * routes the user based on each entry's mensagem.
     */
    public class submeterDados extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];

            String result;

            try {

                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);

                JSONObject post_data = new JSONObject();

                // "partidas" carries the raw palpites string and "tipo" carries the module id,
                // both exactly as the lookup returned them.
                post_data.put("cliente", clienteSt);
                post_data.put("partidas", palpitesSt);
                post_data.put("sorteio_id", sorteiosIdSt);
                post_data.put("token", token);
                post_data.put("pin", pinSt);
                post_data.put("valor", valorSubmeter);
                post_data.put("tipo", moduloIdSt);
                post_data.put("cotacao_id", cotacao_id);


                HttpURLConnection urlConnection = (HttpURLConnection) myUrl.openConnection();

                urlConnection.setReadTimeout(15000/*milliseconds*/);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(post_data));

                writer.flush();
                writer.close();
                os.close();

                // As in the lookup task, an HTTP error status throws here and yields null.
                InputStream is = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                reader.close();
                result = response.toString();
            } catch (Exception e) {
                // Any failure returns null, and onPostExecute then shows the error toast.
                return null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jsonObj;
            if (result != null) {
                try {
                    jsonObj = new JSONObject(result);
                    JSONArray jsonObjRecebido = jsonObj.getJSONArray("resultado");
                    Log.e("ParametrosEnviados", "" + jsonObjRecebido);

                    // Each entry is handled on its own, so several "ok" entries would each start a
                    // ResultadoActivity.
                    for (int i = 0; i < jsonObjRecebido.length(); i++) {
                        JSONObject jsonIn = jsonObjRecebido.getJSONObject(i);

                        // optString gives "" when the key is absent, unlike getString, which
                        // throws.
                        String apostaId = jsonIn.optString("aposta_id");
                        String mensagem = jsonIn.getString("mensagem");
                        // aposta_id and link_whatsapp are read before mensagem is checked, so an
                        // error reply may leave them out.
                        String link_whatsapp = jsonIn.optString("link_whatsapp");


                        if (mensagem.equals("ok")) {
                            // aposta_id and link_whatsapp may be "" here if the reply omitted
                            // them; "acao" is always "2Via".
                            Intent intent = new Intent(PinActivity.this, ResultadoActivity.class);
                            intent.putExtra("aposta_id", apostaId);
                            intent.putExtra("acao", "2Via");
                            intent.putExtra("link_whatsapp", link_whatsapp);

                            startActivity(intent);
                        } else {

                            // Exact, case-sensitive match on the server's text. finish removes
                            // this screen so Back does not return to it after login.
                            if (mensagem.equals("token nao identificado")) {
                                Toast.makeText(PinActivity.this, "Sessão expirou. Faça o login novamente!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PinActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {

                                // Any other message is passed as is to util.criarAlertDialog.
                                util.criarAlertDialog(mensagem);
                            }

                        }


                    }


                } catch (JSONException e) {
                    // A reply without "resultado" or "mensagem" is only logged, with no message to
                    // the user.
                    e.printStackTrace();
                }
            } else {
                // Shown when the request failed and no reply body was read.
                Toast.makeText(PinActivity.this, "Houve um erro ao solicitar os dados do servidor! Tente novamente!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
