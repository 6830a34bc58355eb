/*
 * onCreate reads the saved token, fixes data1 and data2 as a seven-day window and starts
 * buscaCaixa. Its background step posts the token and both dates. Its onPostExecute, back on the
 * UI thread, sums each day's amounts into two maps and hands them to criarLinhas, which draws the
 * rows. data1 and data2 are shared fields, so they must be set before execute. A failed request
 * leaves the layout empty with no message.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.MascaraMonetaria;
import com.norderia.app.utils.Util;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seller's cash for today and the six days before, one row a day, from one jsonRelatorio over
 * that range. entrada = valor of the bets not cancelled (situacao != "3"), saida = premio of the
 * won bets (situacao "2"), valor = entrada - saida. A row opens DetalhesRegistroActivity.
 */
public class CaixaActivity extends AppCompatActivity {

    public static final String MY_PREFS_NAME = "MyPrefsFile";
    Util util;
    /**
     * data1 and data2 are read by buscaCaixa on its background thread, so onCreate sets them
     * before the task starts.
     */
    String token, data1, data2;
    LinearLayout layoutCaixa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa);
        util = new Util(this);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // An absent token becomes the empty string, which is still posted.
        token = prefs.getString("token", "");

        getSupportActionBar().setTitle(R.string.app_cliente);
        getSupportActionBar().setSubtitle("Caixa");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutCaixa = findViewById(R.id.layoutCaixa);

        // The range goes as dd/MM/yyyy, from six days ago to today.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        data2 = sdf.format(calendar.getTime());
        // Going back six days gives a seven-day inclusive range, e.g. on 10/03 data1 is 04/03.
        // Calendar rolls month and year, so on 03/03 it gives 25/02 (26/02 in a leap year).
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        data1 = sdf.format(calendar.getTime());

        // The token travels as the task argument; the dates travel through the fields.
        new buscaCaixa().execute(token);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * pt-BR money of a double, e.g. 1234.5 gives "R$ 1.234,50"; a negative value gets a leading "-".
     */
    private String formataValor(double valor) {
        // Rounding to cents before the sign test means a tiny negative such as -0.004 becomes 0.0
        // and shows as "R$ 0,00" without a minus.
        double arredondado = Math.round(valor * 100) / 100.0;
        // The absolute value is formatted, so the minus comes only from the next line and not from
        // NumberFormat's own negative pattern; %.2f with Locale.US gives the dot-decimal text that
        // formatTextPrice parses.
        String texto = MascaraMonetaria.formatTextPrice(String.format(Locale.US, "%.2f", Math.abs(arredondado)));
        return arredondado < 0 ? "-" + texto : texto;
    }

    /**
     * One row a day, today first. The maps are keyed by the yyyy-MM-dd date of dataHora.
     */
    public void criarLinhas(HashMap<String, Double> entradas, HashMap<String, Double> saidas) {

        // Clearing first lets criarLinhas run again without duplicating rows.
        layoutCaixa.removeAllViews();
        SimpleDateFormat chaveFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        LayoutInflater inflater = LayoutInflater.from(this);

        // i counts back from today, so the first row is today and the seventh is six days ago,
        // matching data1.
        for (int i = 0; i < 7; i++) {
            Calendar dia = Calendar.getInstance();
            dia.add(Calendar.DAY_OF_MONTH, -i);
            // Keys use the same yyyy-MM-dd form as the date part of dataHora; a day with no bets
            // is missing from the maps and falls back to zero below.
            String chave = chaveFormat.format(dia.getTime());

            double entradaDia = entradas.containsKey(chave) ? entradas.get(chave) : 0.00;
            double saidaDia = saidas.containsKey(chave) ? saidas.get(chave) : 0.00;

            // These four are final because the row's click listener captures them, so each row
            // keeps its own formatted texts.
            final String data = dataFormat.format(dia.getTime());
            final String entrada = formataValor(entradaDia);
            final String saida = formataValor(saidaDia);
            // The net comes from the unrounded sums and is rounded on its own.
            final String valor = formataValor(entradaDia - saidaDia);

            View linha = inflater.inflate(R.layout.caixa_item, layoutCaixa, false);
            ((TextView) linha.findViewById(R.id.txData)).setText(data);
            ((TextView) linha.findViewById(R.id.txEntrada)).setText(entrada);
            ((TextView) linha.findViewById(R.id.txSaida)).setText(saida);
            ((TextView) linha.findViewById(R.id.txValor)).setText(valor);

            // The detail screen gets only this row's formatted texts, not the underlying bets.
            linha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CaixaActivity.this, DetalhesRegistroActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("entrada", entrada);
                    intent.putExtra("saida", saida);
                    intent.putExtra("valor", valor);
                    startActivity(intent);
                }
            });

            layoutCaixa.addView(linha);
        }
    }

    /**
     * Takes the token as input and returns the raw reply body as its result, or null on any
     * failure.
     */
    public class buscaCaixa extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            String token = arg0[0];

            try {

                // util.url ends in '/', so the endpoint name is appended directly.
                URL url = new URL(util.url + "jsonRelatorio");

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("token", token);
                jsonParam.put("data1", data1);
                jsonParam.put("data2", data2);

                return util.post(url, jsonParam);

            } catch (Exception e) {
                // null stands for any failure (bad URL, I/O, timeout, HTTP error status);
                // onPostExecute then draws nothing.
                return null;
            }
        }

        protected void onPostExecute(String response) {

            if (response != null) {
                try {
                    HashMap<String, Double> entradas = new HashMap<>();
                    HashMap<String, Double> saidas = new HashMap<>();

                    // The reply must be an object with a "relatorio" array; anything else lands in
                    // the JSONException branch and shows the toast.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray post = jsonObject.getJSONArray("relatorio");
                    for (int i = 0; i < post.length(); i++) {
                        JSONObject jResults = post.getJSONObject(i);
                        String valor = jResults.getString("valor");
                        String dataHora = jResults.getString("dataHora");
                        String situacao = jResults.getString("situacao");
                        // premio is read for every bet, so each element needs that key even when
                        // the bet was not won; a missing key throws JSONException.
                        String premio = jResults.getString("premio");

                        // dataHora is "yyyy-MM-dd HH:mm:ss"; the day is its date part.
                        String chave = dataHora.split(" ")[0];

                        // Cancelled bets ("3") add nothing, and every other status, including won,
                        // counts toward entrada. E.g. one day with 10.00 (status 1), 5.00 (status
                        // 2, premio 50.00) and 8.00 (status 3) gives entrada 15.0, saida 50.0 and
                        // a net shown as "-R$ 35,00".
                        if (!situacao.equals("3")) {
                            double anterior = entradas.containsKey(chave) ? entradas.get(chave) : 0.00;
                            // A non-numeric valor or premio throws NumberFormatException before
                            // criarLinhas runs, so no rows are drawn and the toast shows.
                            entradas.put(chave, anterior + Double.parseDouble(valor));
                        }
                        if (situacao.equals("2")) {
                            double anterior = saidas.containsKey(chave) ? saidas.get(chave) : 0.00;
                            saidas.put(chave, anterior + Double.parseDouble(premio));
                        }
                    }

                    // Bets dated outside the seven days are summed too but never drawn, because
                    // criarLinhas looks up only its seven keys.
                    criarLinhas(entradas, saidas);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(CaixaActivity.this, "Não foi possível carregar o caixa!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
