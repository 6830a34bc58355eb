/*
 * Shows records fetched from a server for a date range picked by the user, with a bar that sums
 * their values. On creation both date fields get today's date and a background POST starts at
 * once; the filter button reads the fields again, empties the current list and starts a new
 * request. Each response is parsed on the UI thread, its rows are appended to the shared
 * relatorioLista and summed, and getUpdate rebuilds the adapter and shows the totals. Both date
 * pickers write into one Calendar, so each picker opens at the date last chosen in either field.
 */
package com.norderia.app.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.adapters.RelatorioAdapter;
import com.norderia.app.model.Relatorio;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatoriosActivity extends AppCompatActivity {
    /**
     * Rows parsed from the server. Each request task appends to this list and only clear() empties
     * it, so a request that runs while old rows remain adds to them.
     */
    private List<Relatorio> relatorioLista = new ArrayList<>();
    private RelatorioAdapter mAdapter;
    private Snackbar mSnackbar;
    /**
     * Name of the preferences file the token is read from; loginPreferences is a separate file.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * Read once in onCreate and sent with every request; it is an empty string when the key is
     * absent.
     */
    String token;
    Util util;
    RecyclerView recyclerView;
    RelativeLayout relatorioRelativeLayout;
    Button botaoFiltro;
    EditText s1, s2;
    String TAG = "sistema";
    Snackbar snackbarValorTotal;
    /**
     * Date strings in the dd/MM/yyyy form shown in the fields. They are copied from the fields
     * just before each request starts and read by doInBackground on the worker thread.
     */
    String data1, data2;
    Calendar myCalendar;
    DatePickerDialog.OnDateSetListener date;
    String totalValor, valorPremioString;
    /**
     * Sums for the totals bar. onPostExecute of jsonBuscaRelatorios resets the value, negative and
     * prize sums to zero before adding the rows of each response.
     */
    Double totalPositivo = 0.00, totalNegativo =0.00, totalValorDouble, totalPremio = 0.00;

    /**
     * Copy of relatorioLista that atualizaLista keeps for its own adapter.
     */
    private List<Relatorio> listaPartidas;
    private RelatorioAdapter PartidaAdapter;


    private RelativeLayout mRelativeLayout;
    private Button mButtonTask;
    private Context mContext;
    private Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorios);
        util = new Util(this);

        mContext = getApplicationContext();
        mActivity = this;
        mRelativeLayout = findViewById(R.id.rl);
        mButtonTask = findViewById(R.id.btn_task);

        // Keeps the soft keyboard closed when the screen opens, so it does not cover the date
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar_relatorios);
        setSupportActionBar(mActionBarToolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setTitle(R.string.app_cliente);


        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("Relatórios/2Via");

        loginPrefsEditor = loginPreferences.edit();
        token = prefs.getString("token", "");

        recyclerView = findViewById(R.id.recycler_view_relatorios);
        relatorioRelativeLayout = findViewById(R.id.relatorioRelativeLayout);
        botaoFiltro = findViewById(R.id.botaoFiltrar);

        s1 = findViewById(R.id.s1);
        Date date = new Date();
        // Uses the default locale; both fields get the same formatted day, for example a pattern
        // result like 05/03/2024 style day/month/year.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        s1.setText(sdf1.format(date));

        s2 = findViewById(R.id.s2);
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        s2.setText(sdf2.format(date));

        // Both fields were just filled with a non-empty date, so the first search for today starts
        // on every creation.
        if (s1.getText().toString().equals("") == false && s2.getText().toString().equals("") == false) {
            data1 = s1.getText().toString();
            data2 = s2.getText().toString();
            new jsonBuscaRelatorios().execute();
        }

        // The shared calendar starts at the current moment, so the first picker opens on today.
        myCalendar = Calendar.getInstance();
        botaoFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is hidden while the request runs; getUpdate or the error branch of
                // onPostExecute shows it again.
                recyclerView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when an input is accepting text.
                if (imm.isAcceptingText()) {
                    closeKeyboard();
                }

                // clear() notifies mAdapter, so it needs an adapter, which exists only after one
                // getUpdate call. Without clearing, the new rows would be appended after the old
                // ones.
                if (mAdapter != null && relatorioLista.size() > 0) {
                    clear();
                }
                data1 = s1.getText().toString();
                data2 = s2.getText().toString();
                Log.e("datasSelecionadas", "data1: " + s1.getText().toString() + ", data2: " + s2.getText().toString());
                new jsonBuscaRelatorios().execute();
            }
        });

        // Stores the picked day in the shared calendar, then formats it into the first field.
        final DatePickerDialog.OnDateSetListener dateSetar1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel1();
            }
        };

        final DatePickerDialog.OnDateSetListener dateSetar2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel2();
            }
        };

        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePickerDialog takes a zero-based month, as Calendar.MONTH returns it, so the
                // values pass straight through.
                new DatePickerDialog(RelatoriosActivity.this, dateSetar1, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }


        });

        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(RelatoriosActivity.this, dateSetar2, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Locale.US keeps the digits ASCII, whatever the device language.
     */
    private void updateLabel1() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        s1.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateLabel2() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        s2.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * hideSoftInputFromWindow needs the window token of the view that has focus.
     */
    private void closeKeyboard() {
        Context context = getApplicationContext();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * Makes a new adapter over the same relatorioLista on each call, so later clear() calls act on
     * the rows the adapter shows. The divider is added only when none exists, because item
     * decorations pile up across calls.
     */
    public void getUpdate(String total, String premio) {
        relatorioRelativeLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        mAdapter = new RelatorioAdapter(relatorioLista);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
        recyclerView.setAdapter(mAdapter);
        Log.e("tamanhoLista", relatorioLista.size() + "");
        // With an empty result the bar that is showing is dismissed and no total bar is shown;
        // otherwise the bar stays until it is dismissed, because it is LENGTH_INDEFINITE.
        if (relatorioLista.size() == 0) {

            if(snackbarValorTotal != null && snackbarValorTotal.isShown())
            {
                snackbarValorTotal.dismiss();
            }
        }
        else {
            // For example "TOTAL : R$ 130,00 | PRÊMIO: R$ 200,00", built from the two strings that
            // onPostExecute formatted.
            snackbarValorTotal = Snackbar.make(findViewById(android.R.id.content), "TOTAL : "+total+ " | PRÊMIO: "+premio, Snackbar.LENGTH_INDEFINITE);
            snackbarValorTotal.show();
        }

    }

    /**
     * The size is read before clearing so the removal notice covers every row; with 4 rows it
     * sends notifyItemRangeRemoved(0, 4).
     */
    public void clear() {
        final int size = relatorioLista.size();
        relatorioLista.clear();
        mAdapter.notifyItemRangeRemoved(0, size);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    /**
     * Posts only the token, with no dates, appends the rows to relatorioLista and hands them to
     * atualizaLista. It keeps no totals.
     */
    public class jsonAtualiza extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {

            try {

                // The endpoint is appended to the base address held by Util.
                URL url = new URL(util.url + "jsonRelatorio");

// Criar Json Objeto
                JSONObject jsonParam = new JSONObject();

                jsonParam.put("token", token);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15-second connect and read limits. A timeout throws, which the catch below turns
                // into null.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The request body is the string Util builds from the JSON object, written as
                // UTF-8.
                writer.write(util.getPostDataString(jsonParam));

                writer.flush();
                writer.close();
                os.close();

                // HttpURLConnection throws an IOException here for an error status, so a failed
                // HTTP reply also ends in the catch.
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // Lines are joined with '\r', which the JSON parser skips as whitespace.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                reader.close();

                return response.toString();

            } catch (Exception e) {
                // Any failure, network or otherwise, yields null, and onPostExecute then shows
                // nothing.
                return null;
            }
        }

        protected void onPostExecute(String response) {
            if (response != null) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "relatorio" key or row field throws JSONException. Rows added
                    // before the failing one stay in the list.
                    JSONArray post = jsonObject.getJSONArray("relatorio");
                    for (int i = 0; i < post.length(); i++) {
                        JSONObject jResults = post.getJSONObject(i);
                        String id = jResults.getString("id");
                        // The value of "tipo" is discarded, but getString still throws if a row
                        // lacks it.
                        jResults.getString("tipo");
                        String valor = jResults.getString("valor");
                        String dataHora = jResults.getString("dataHora");
                        String cliente = jResults.getString("cliente");
                        String situacao = jResults.getString("situacao");
                        String nome_modulo = jResults.getString("nome_modulo");
                        String link_whatsapp = jResults.getString("link_whatsapp");
                        String premio = jResults.getString("premio");
                        String link_bilhete = jResults.getString("link_bilhete");

                        relatorioLista.add(new Relatorio(id, cliente, valor, dataHora, situacao, nome_modulo, link_whatsapp, premio, link_bilhete));
                    }
                    atualizaLista();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public class jsonBuscaRelatorios extends AsyncTask<String, Void, String> {

        /**
         * Shows the loading layout before the worker thread starts.
         */
        protected void onPreExecute() {
            relatorioRelativeLayout.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... args) {

            try {

                String url_api = util.url + "jsonRelatorio";
                URL url = new URL(url_api);

// Criar Json Objeto
                JSONObject jsonParam = new JSONObject();

                // Adicionando valores
                jsonParam.put("token", token);
                // The dates are sent exactly as shown in the fields, in dd/MM/yyyy form.
                jsonParam.put("data1", data1);
                jsonParam.put("data2", data2);

                Log.e(TAG, url_api + "| data: " + data1 + "| data2: " +  data2);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(jsonParam));

                writer.flush();
                writer.close();
                os.close();

                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                reader.close();

                return response.toString();

            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String response) {
            // Resets the sums so that running the filter again does not add to the previous
            // totals.
            totalValorDouble = 0.00;
            totalNegativo = 0.00;
            totalPremio = 0.00;
            // On a JSON error getUpdate is never called, so the loading layout made visible in
            // onPreExecute stays on screen. A null response hides it and shows an error toast.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray post = jsonObject.getJSONArray("relatorio");
                    for (int i = 0; i < post.length(); i++) {
                        JSONObject jResults = post.getJSONObject(i);
                        String id = jResults.getString("id");
                        jResults.getString("tipo");
                        String valor = jResults.getString("valor");
                        String dataHora = jResults.getString("dataHora");
                        String cliente = jResults.getString("cliente");
                        String situacao = jResults.getString("situacao");
                        String nome_modulo = jResults.getString("nome_modulo");
                        String link_whatsapp = jResults.getString("link_whatsapp");
                        String premio = jResults.getString("premio");
                        String link_bilhete = jResults.getString("link_bilhete");

                        // valor must be a decimal with a dot, such as "10.50", for parseDouble.
                        totalValorDouble = (totalValorDouble + Double.parseDouble(valor));
                        // Situation "3" values are subtracted from the total, and situation "2"
                        // rows add their prize. Example: valor 100 (situation 1), 50 (situation 3)
                        // and 30 with prize 200 (situation 2) give a sum of 180, a negative sum of
                        // 50, a total of 130 and a prize of 200.
                        if(situacao.equals("3"))
                        {
                            totalNegativo = totalNegativo + Double.parseDouble(valor);
                        }
                        if (situacao.equals("2")) {
                            totalPremio = totalPremio + Double.parseDouble(premio);
                        }

                        relatorioLista.add(new Relatorio(id, cliente, valor, dataHora, situacao, nome_modulo, link_whatsapp, premio, link_bilhete));
                    }

                    // Brazilian currency format: 130.0 becomes "R$ 130,00".
                    Locale currentLocale = new Locale("pt", "BR");
                    Log.e("calculosFinais", "totalPositivo: " + totalPositivo + ", totalNegativo: " + totalNegativo  );
                    Double finalValor = (totalValorDouble - totalNegativo);
                    totalValor = NumberFormat.getCurrencyInstance(currentLocale).format(finalValor);
                    valorPremioString = NumberFormat.getCurrencyInstance(currentLocale).format(totalPremio);

                    // Also runs when the array is empty; getUpdate then dismisses any totals bar
                    // still showing.
                    getUpdate(totalValor, valorPremioString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a failed request the loading layout is hidden and the earlier list is shown
                // again.
                relatorioRelativeLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                Toast.makeText(RelatoriosActivity.this, "Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Copies relatorioLista into listaPartidas. The first call makes an adapter over that copy and
     * installs it; later calls only refresh it, which leaves it showing the new copy only while it
     * is still the installed adapter.
     */
    public void atualizaLista() {

        List<Relatorio> dataList = relatorioLista;
        if (listaPartidas == null) {
            listaPartidas = new ArrayList<>();
        }

        listaPartidas.clear();
        listaPartidas.addAll(dataList);

        if (PartidaAdapter == null) {
            PartidaAdapter = new RelatorioAdapter(listaPartidas);
            recyclerView.setAdapter(PartidaAdapter);

        } else {
            PartidaAdapter.notifyDataSetChanged();
        }

    }


}
