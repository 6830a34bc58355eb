/*
 * Lets the user pick one of the next seven days, posts that date with the stored token to the
 * server's extractions endpoint, and shows one tappable card per extraction returned, which opens
 * ZooSelecionaJogo with that extraction's details. onCreate reads the token, creates the lists,
 * fills two date lists that share indexes (one for display as dd/MM/yyyy, one for the request as
 * yyyy-MM-dd) and binds the display list to the spinner. Each spinner selection sets dataEscolhida
 * and starts a buscaExtracaoPorData task. Its onPostExecute drops replies for a date no longer
 * chosen, refills three extraction lists that share indexes, and calls criarLista to draw the
 * cards. The jogo and modulo_id extras received on launch are only passed on to the next screen.
 */
package com.norderia.app.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.Sqlite;
import com.norderia.app.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZooSelecionaDataExtracaoActivity extends AppCompatActivity {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    TextView textCartItemCount;
    /**
     * Set by setupBadge from the database total; it drives the badge text and visibility whenever
     * textCartItemCount has been assigned.
     */
    int mCartItemCount = 0;

    Sqlite mydb;
    FragmentManager mFragmentManager;
    FragmentTransaction fragmentTransaction;
    View v;

    Button botaoVoltar, btnSelecionarData;
    Spinner dataSpinner;
    LinearLayout cardViewLayout;

    /**
     * These three lists share indexes: position i in each describes the same extraction. They are
     * filled together in onPostExecute and cleared together by clearArrays.
     */
    ArrayList<String> extracoesIds;
    ArrayList<String> extracoesHorarios;
    ArrayList<String> extracoesNomes;

    ProgressBar progressBar;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * token is read from preferences in getToken and is "" when none is stored; dataEscolhida
     * holds the yyyy-MM-dd form of the current spinner selection and is also sent to the next
     * screen.
     */
    String token, dataEscolhida;
    Util util;

    String jogo, modulo_id;
    /**
     * Both lists hold the same seven days at the same positions, so a spinner position picks the
     * display text from one and the request value from the other.
     */
    ArrayList<String> arrayDatasFormatadas;
    ArrayList<String> arrayDatasPadrao;
    DateFormat dateFormat;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoo_seleciona_data_extracao);

        buildToolbar();

        drawerLayout = findViewById(R.id.drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.nv);
        drawerToggle.syncState();
        // Each known item starts its screen. Logout also finishes this activity so it is not left
        // on the back stack. Returning false leaves the tapped item unchecked; unknown ids return
        // true.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case  R.id.home:
                        Intent itHome = new Intent(ZooSelecionaDataExtracaoActivity.this, MainActivity.class);
                        startActivity(itHome);
                        break;
                    case R.id.conta:
                        Intent itperfil = new Intent(ZooSelecionaDataExtracaoActivity.this, PerfilActivity.class);
                        startActivity(itperfil);
                        break;
                    case R.id.caixa:
                        Intent itcaixa = new Intent(ZooSelecionaDataExtracaoActivity.this, CaixaActivity.class);
                        startActivity(itcaixa);
                        break;
                    case R.id.relatorios:
                        Intent itTelaRelatorios = new Intent(ZooSelecionaDataExtracaoActivity.this, RelatoriosActivity.class);
                        startActivity(itTelaRelatorios);
                        break;
                    case  R.id.configuracao:
                        Intent itConfiguracoes = new Intent(ZooSelecionaDataExtracaoActivity.this, ConfiguracoesActivity.class);
                        startActivity(itConfiguracoes);
                        break;
                    case R.id.logout:
                        Intent itsair = new Intent(ZooSelecionaDataExtracaoActivity.this, LoginActivity.class);
                        startActivity(itsair);
                        ZooSelecionaDataExtracaoActivity.this.finish();
                        break;
                    case  R.id.pin:
                        Intent itPin = new Intent(ZooSelecionaDataExtracaoActivity.this, PinActivity.class);
                        startActivity(itPin);
                        break;
                    default:
                        return true;
                }
                return false;
            }
        });


        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mydb = new Sqlite(this);

        //retrieve data passed in the intent
        Intent itGetData = getIntent();
        // getStringExtra yields null for a missing extra; these values are only forwarded in the
        // card click intent.
        jogo = itGetData.getStringExtra("jogo");
        modulo_id = itGetData.getStringExtra("modulo_id");

        //retrieve layout components
        botaoVoltar = findViewById(R.id.botaoVoltar);
        dataSpinner = findViewById(R.id.dataSpinner);
        btnSelecionarData = findViewById(R.id.btnSelecionarData);

        //open spinner on click of button
        btnSelecionarData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stands in as the visible face of the spinner, opening its dropdown.
                dataSpinner.performClick();
            }
        });

        //on click events
        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itBack = new Intent(ZooSelecionaDataExtracaoActivity.this, ModulosActivity.class);
                startActivity(itBack);
            }
        });

        FragmentManager fragments = getSupportFragmentManager();

        FragmentTransaction transaction = fragments.beginTransaction();

        cardViewLayout = findViewById(R.id.cardViewLayout);

        // Must run before any request, because doInBackground reads token.
        getToken();

        // Must come before buildSpinnerOptions, which adds to these lists and would fail on null
        // lists.
        buildArrays();

        // Created before the spinner listener is attached, since each fetch reads util.url and
        // util.getPostDataString.
        util = new Util(this);

        buildSpinnerOptions();

        // The adapter shows the dd/MM/yyyy strings, and its positions match arrayDatasPadrao.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrayDatasFormatadas);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        dataSpinner.setAdapter(dataAdapter);

        dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes both date lists. For example, position 0 is today and
                // position 6 is six days ahead, sent in yyyy-MM-dd form.
                dataEscolhida = "";
                //retrieve selected date
                dataEscolhida = arrayDatasPadrao.get(i);

                //change text of button
                String textoSelecionado = arrayDatasFormatadas.get(i);

                btnSelecionarData.setText(textoSelecionado);

                //let's hit our url to fetch extracoes for this date
                new buscaExtracaoPorData().execute(dataEscolhida);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    //add menu itens
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle is asked first, so the home/up icon opens the drawer instead of
        // reaching the switch.
        if (drawerToggle.onOptionsItemSelected(item)){
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_home:

                Intent itHome = new Intent(this, MainActivity.class);
                startActivity(itHome);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Hides the badge when the total is 0 and caps the shown number at 99; for example, a total of
     * 150 displays "99". It does nothing while textCartItemCount is null.
     */
    private void setupBadge() {
        mCartItemCount = mydb.getTotal();
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    //build toolbar with costumized fonts
    public void buildToolbar(){
        // The toolbar's title is copied into the custom title TextView, and the action bar title
        // is then set to "" so the text is not drawn twice.
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbarTitle.setText(toolbar.getTitle());
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbarTitle.setTextColor(Color.WHITE);
        toolbarTitle.setTextSize(20);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //override back button on click to go to last activity
    @Override
    public void onBackPressed() {
        // super finishes this activity first, and ModulosActivity is then started as a new screen.
        super.onBackPressed();
        Intent itBack = new Intent(ZooSelecionaDataExtracaoActivity.this, ModulosActivity.class);
        startActivity(itBack);
    }

    //get user token
    public void getToken(){
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to "" when no token was saved, and that value is still sent with the request.
        token = prefs.getString("token", "");
    }

    //init arrays
    public void buildArrays(){

        arrayDatasFormatadas = new ArrayList<>();
        arrayDatasPadrao = new ArrayList<>();
        extracoesIds  = new ArrayList<>();
        extracoesHorarios = new ArrayList<>();
        extracoesNomes = new ArrayList<>();

    }

    //get today's date + next 6 days
    public void buildSpinnerOptions(){

        //build default date
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Formatting today and parsing it back gives midnight of today, dropping the time of day.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat dateFormatPadrao = new SimpleDateFormat("yyyy-MM-dd");


        Calendar c = Calendar.getInstance();
        // Each pass resets c to today before adding i, so the offsets do not pile up: i=3 gives
        // today+3, not today+0+1+2+3. Calendar.add carries into the next month or year, so adding
        // 3 to the 30th of a 31-day month gives the 2nd of the next month.
        for (int i = 0; i < 7; i++){

            try {
                c.setTime(dateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            c.add(Calendar.DATE,i);

            String futureDate = dateFormat.format(c.getTime());
            arrayDatasFormatadas.add(futureDate);

            String futureDatePadrao = dateFormatPadrao.format(c.getTime());
            arrayDatasPadrao.add(futureDatePadrao);

        }
    }

    /**
     * Rebuilds the card list from the extraction lists. removeAllViews clears cards from a
     * previous date so they are not duplicated, and setting the layout visible undoes the hiding
     * done in onPreExecute.
     */
    public void criarLista(){

        cardViewLayout.setVisibility(View.VISIBLE);
        cardViewLayout.removeAllViews();

        for(int i = 0; i < extracoesIds.size(); i++) {

            // cria o card view
            final CardView card = new CardView(this);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(50, 20, 50, 20);
            card.setLayoutParams(cardParams);
            // The card id equals its list index.
            card.setId(i);
            card.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            card.setRadius(9);
            card.setContentPadding(40, 20, 40, 20);
            card.setPadding(10, 10, 10, 10);
            card.setMaxCardElevation(15);
            card.setCardElevation(15);

            // Copied to a final local so the click listener can read the lists at this card's
            // index.
            final int finalI = i;

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(ZooSelecionaDataExtracaoActivity.this, ZooSelecionaJogo.class);
                    // The lists and dataEscolhida are read when the card is clicked, not when the
                    // card is built.
                    it.putExtra("extracao_id", extracoesIds.get(finalI));
                    it.putExtra("extracao_horario", extracoesHorarios.get(finalI));
                    it.putExtra("extracao_nome", extracoesNomes.get(finalI));
                    it.putExtra("extracao_data", dataEscolhida);
                    it.putExtra("jogo", jogo);
                    it.putExtra("modulo_id", modulo_id);
                    startActivity(it);
                }
            });

            // cria o text view
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Shows "name: time" for the extraction at this index.
            textView.setText(extracoesNomes.get(i) + ": " + extracoesHorarios.get(i));
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            card.addView(textView);
            cardViewLayout.addView(card);

        }
    }

    //clear our arrays
    public void clearArrays(){
        // Only the extraction lists are cleared; the seven date lists stay as built in onCreate.
        extracoesHorarios.clear();
        extracoesNomes.clear();
        extracoesIds.clear();
    }

    //Inner class to fetch the extracoes for a given date

    public class buscaExtracaoPorData extends AsyncTask<String, Void, String> {

        // The date this request asks for. A reply for a date that is no longer chosen is dropped,
        // since the chosen date's own request follows it.
        String data;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The cards stay hidden until criarLista runs, so they remain hidden after an empty
            // reply, a parse error or a failed request.
            cardViewLayout.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... args) {

            // Stored in the field so onPostExecute can compare it with the current selection.
            data = args[0];
            //define the json request url
            String json_url = util.url + "jsonExtracoes";
            HttpURLConnection conn = null;

            try {
                URL url = new URL(json_url);

                // Token, type and date are sent as form fields, encoded by util.getPostDataString
                // from this JSON object.
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("token", token);
                postDataParams.put("tipo", "7");
                postDataParams.put("data", data);

                Log.e("parametrosData", "" + data);
                conn = (HttpURLConnection) url.openConnection();
                // Both limits are 15 seconds; exceeding either throws and ends in the catch below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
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

                // HttpURLConnection throws here for HTTP error statuses such as 404 or 500, which
                // also lands in the catch and yields "".
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuffer sb = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    // Lines are joined with "\r", which the JSON parser treats as whitespace.
                    sb.append(line).append("\r");
                }

                reader.close();
                return sb.toString();

            } catch (Exception e) {
                // Any failure, whether URL, I/O, timeout or JSON building, becomes "", which
                // onPostExecute reports with the error toast.
                return "";

            } finally {
                // The finally block also runs after the return statements, so the connection is
                // released on success and on failure.
                if (conn != null) conn.disconnect();
            }
        }

        //at the end of our background task

        @Override
        protected void onPostExecute(String extracao) {

            // For example, if the user picks day 1 and then day 2 before the first reply arrives,
            // the day-1 reply sees data different from dataEscolhida and returns without touching
            // the lists or the cards.
            if (!data.equals(dataEscolhida)) return;

            //check if server sent a response
            if(extracao != ""){
                //if there's a response, clear arrays to be able to write again
                clearArrays();

                try {
                    JSONObject jsonObj = new JSONObject(extracao);
                    // getJSONArray throws when "extracoes" is missing or is not an array; the
                    // catch only prints, so no toast is shown and the cards stay hidden.
                    JSONArray extracoes = jsonObj.getJSONArray("extracoes");

                    Log.e("tamanhoArray", ""+extracoes.length());
                    // An empty array shows the "no draws" toast, and the cards stay hidden from
                    // onPreExecute.
                    if(extracoes.length() > 0){

                        // looping through all extracoes
                        for (int i = 0; i < extracoes.length(); i++) {

                            JSONObject currentExtracao = extracoes.getJSONObject(i);

                            // getString throws JSONException if any of these fields is missing,
                            // which stops the loop and skips criarLista.
                            String id = currentExtracao.getString("id");
                            String horario = currentExtracao.getString("horario");
                            String nome = currentExtracao.getString("nome");

                            extracoesIds.add(id);
                            extracoesHorarios.add(horario);
                            extracoesNomes.add(nome);

                        }

                        // Runs once after all three lists hold the same number of entries.
                        criarLista();
                    }else{
                        Toast.makeText(ZooSelecionaDataExtracaoActivity.this, "Não há sorteios para essa data... Tente outra data!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }else{
                Toast.makeText(ZooSelecionaDataExtracaoActivity.this, "Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!", Toast.LENGTH_LONG).show();
            }

        }

    }

}
