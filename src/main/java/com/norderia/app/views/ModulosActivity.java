/*
 * Shows one card for each module the logged-in seller may use. onCreate reads the token saved at
 * login and passes it to buscaModulos. That task posts the token to util.url plus
 * "jsonModuloConfiguracoes", refills the two parallel lists from the "modulo" array, and calls
 * criarLista. criarLista rebuilds the cards from those lists, and each card calls the overridable
 * abrirModulo with its own id and name. The lists must be filled before criarLista runs, because
 * it reads them by index.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.Util;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the seller's modules (jsonModuloConfiguracoes with the token alone), one card each. A tap
 * calls abrirModulo, which starts NordeRiaActivity with "jogo" and "modulo_id";
 * SelecionarResultadosModulosActivity overrides it.
 */
public class ModulosActivity extends AppCompatActivity {

    public static final String MY_PREFS_NAME = "MyPrefsFile";
    Util util;
    String token;
    LinearLayout cardViewLayout;
    /**
     * Parallel lists, one entry per module, in the order the server returned them.
     */
    ArrayList<String> modulosId, modulosNome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modulos);
        util = new Util(this);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // If no login has stored a token, the request is still sent, with "" as the token.
        token = prefs.getString("token", "");

        // A subclass can change the subtitle after super.onCreate returns;
        // SelecionarResultadosModulosActivity sets "Resultados".
        getSupportActionBar().setTitle(R.string.app_cliente);
        getSupportActionBar().setSubtitle("Módulos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cardViewLayout = findViewById(R.id.cardViewLayout);
        modulosId = new ArrayList<String>();
        // The lists exist before the task starts, so onPostExecute can always clear and fill them.
        modulosNome = new ArrayList<String>();

        // The token is the task's only argument; doInBackground reads it as arg0[0].
        new buscaModulos().execute(token);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * What a tap on a module's card opens.
     */
    protected void abrirModulo(String id, String nome) {
        // This method is protected so that a subclass can choose another target; the results
        // screen passes the same id as "aposta_id" to ResultadoActivity.
        Intent intent = new Intent(ModulosActivity.this, NordeRiaActivity.class);
        intent.putExtra("jogo", nome);
        intent.putExtra("modulo_id", id);
        startActivity(intent);
    }

    /**
     * One card per module, in the style of ZooSelecionaJogo's cards.
     */
    public void criarLista() {

        // Old cards are removed first, so a second call shows only the current lists rather than
        // adding to them.
        cardViewLayout.removeAllViews();

        // The two lists are filled together in onPostExecute, so modulosNome.get(i) always exists
        // for each i here.
        for (int i = 0; i < modulosId.size(); i++) {

            CardView cardView = new CardView(ModulosActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so these spacings do not scale with screen density.
            lp.setMargins(30, 20, 30, 20);
            cardView.setLayoutParams(lp);
            // Card ids run 0 to n-1, the same as the index into modulosId and modulosNome.
            cardView.setId(i);
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            cardView.setRadius(9);
            cardView.setContentPadding(40, 30, 40, 30);
            cardView.setMaxCardElevation(15);
            cardView.setCardElevation(15);

            // These final copies are captured for each card, so a tap on card 2 opens module 2 and
            // not the last one in the loop.
            final String id = modulosId.get(i);
            final String nome = modulosNome.get(i);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirModulo(id, nome);
                }
            });

            TextView txt = new TextView(ModulosActivity.this);
            LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            txt.setLayoutParams(txtLayoutParams);
            txt.setGravity(Gravity.CENTER_HORIZONTAL);
            txt.setText(nome);
            txt.setTextColor(getResources().getColor(R.color.white));
            // In sp units, the 22 follows the user's font-size setting.
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            txt.setTypeface(txt.getTypeface(), Typeface.BOLD);

            cardView.addView(txt);
            cardViewLayout.addView(cardView);
        }
    }

    public class buscaModulos extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            // Unlike login, no "?acao=" query is added; the endpoint name is appended straight to
            // util.url.
            String link = util.url + "jsonModuloConfiguracoes";

            try {

                URL url = new URL(link);

                JSONObject postData = new JSONObject();
                postData.put("token", token);

                return util.post(url, postData);

            } catch (Exception e) {

            }

            // This line is reached only after an exception, and onPostExecute treats "" as no
            // reply.
            return "";
        }

        protected void onPostExecute(String result) {

            // Both null and "" skip parsing, so a failed request shows no toast and keeps the
            // current cards.
            if (result != null && !result.equals("")) {

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray modulos = jsonObj.getJSONArray("modulo");

                    // Clearing both lists before refilling keeps them the same length and free of
                    // entries from an earlier reply.
                    modulosId.clear();
                    modulosNome.clear();
                    for (int i = 0; i < modulos.length(); i++) {
                        JSONObject moduloObj = modulos.getJSONObject(i);
                        // A module missing "id" or "nome" throws, which sends control to the catch
                        // with the lists partly filled and criarLista not called.
                        String id = moduloObj.getString("id");
                        String nome = moduloObj.getString("nome");
                        modulosId.add(id);
                        modulosNome.add(nome);
                    }

                    // An empty array still reaches criarLista, which clears the layout, so the
                    // toast appears over an empty list.
                    if (modulosId.size() == 0) {
                        Toast.makeText(ModulosActivity.this, "Não há módulos disponíveis!", Toast.LENGTH_SHORT).show();
                    }
                    criarLista();

                } catch (JSONException e) {
                    // A reply without "modulo" (an unknown token, for instance) lists nothing.
                    e.printStackTrace();
                    Toast.makeText(ModulosActivity.this, "Não há módulos disponíveis!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
