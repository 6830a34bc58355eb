/*
 * Shows the next seven days in a spinner and, when a day is picked, posts it with the saved token
 * to the server's draw endpoint on a background task, then turns each returned draw into a
 * tappable card. onCreateView wires the views and fills the date lists, and the spinner's
 * selection starts a buscaExtracaoPorData task. That task's onPostExecute refills the three
 * parallel draw lists and calls criarLista to rebuild the cards. The draw lists and dataEscolhida
 * are shared between the task and the card click handlers, so a tap opens ZooFragment with the
 * draw at the card's index and the current date.
 */
package com.norderia.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelecionaExtracaoZooFragment extends Fragment{
    /**
     * Preferences file the session token is read from; getToken reads its "token" entry and falls
     * back to an empty string when none is stored.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    FragmentManager mFragmentManager;
    FragmentTransaction fragmentTransaction;

    LinearLayout cardViewLayout;
    ProgressBar progressBar;

    Button botaoVoltar;
    Spinner dataSpinner;
    Button btnSelecionarData;

    /**
     * Server-format (yyyy-MM-dd) date of the current spinner choice; it is sent on to ZooFragment
     * and compared in onPostExecute to drop replies for earlier choices.
     */
    String dataEscolhida;

    /**
     * The two date lists are index-aligned: position i holds the same day, as dd/MM/yyyy for
     * display and as yyyy-MM-dd for the request.
     */
    ArrayList<String> arrayDatasFormatadas;
    ArrayList<String> arrayDatasPadrao;
    /**
     * Parallel lists for the draws of the chosen date; index i in each of the three describes one
     * draw and one card.
     */
    ArrayList<String> extracoesIds;
    ArrayList<String> extracoesHorarios;
    ArrayList<String> extracoesNomes;

    DateFormat dateFormat;

    View v;
    Util util;
    String token;

    public SelecionaExtracaoZooFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_seleciona_extracao_zoo, container, false);

        botaoVoltar = v.findViewById(R.id.botaoVoltar);
        dataSpinner = v.findViewById(R.id.dataSpinner);
        btnSelecionarData = v.findViewById(R.id.btnSelecionarData);
        // The button only opens the spinner's drop-down; the spinner's listener below does the
        // actual loading.
        btnSelecionarData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataSpinner.performClick();
            }
        });

        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        getActivity().getSupportFragmentManager().beginTransaction();

        cardViewLayout = v.findViewById(R.id.cardViewLayout);

        // Order matters here: the lists must exist before buildSpinnerOptions adds to them, and
        // token and util must be set before the first selection starts a request that reads both.
        getToken();

        buildArrays();

        util = new Util(getContext());
        buildSpinnerOptions();

        ArrayAdapter<String> dataSpinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, arrayDatasFormatadas);
        dataSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dataSpinner.setAdapter(dataSpinnerAdapter);

        // Android reports the spinner's initial item as a selection once it is laid out, so
        // today's draws load without a tap; each later pick starts a fresh request.
        dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                dataEscolhida = "";
                dataEscolhida = arrayDatasPadrao.get(i);
                String dataEscolhidaFormatada = arrayDatasFormatadas.get(i);
                btnSelecionarData.setText(dataEscolhidaFormatada);

                new buscaExtracaoPorData().execute(dataEscolhida);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }

    public void getToken(){
        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        token = prefs.getString("token", "");
    }

    public void buildArrays(){
        arrayDatasFormatadas = new ArrayList<>();
        arrayDatasPadrao = new ArrayList<>();
        extracoesIds = new ArrayList<>();
        extracoesHorarios = new ArrayList<>();
        extracoesNomes = new ArrayList<>();
    }

    public void buildSpinnerOptions() {
        // Formatting today and parsing it back gives a calendar starting at midnight of today.
        String dataAtual = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat formatterPadrao = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < 7; i++) {
            try {
                // The calendar is reset to today on every pass because add is cumulative: without
                // the reset the offsets would run 0, 1, 3, 6 and so on instead of 0 to 6, which
                // yields today through today plus six.
                calendar.setTime(formatter.parse(dataAtual));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Calendar rolls over month and year ends, so an offset past the end of the month
            // gives the matching day of the next month.
            calendar.add(Calendar.DATE, i);

            String adicionar = formatter.format(calendar.getTime());

            arrayDatasFormatadas.add(adicionar);

            adicionar = formatterPadrao.format(calendar.getTime());

            arrayDatasPadrao.add(adicionar);
        }
    }

    public void criarLista(){
        // The layout is made visible again because onPreExecute hides it, and old cards are
        // removed so only the newest reply is shown.
        cardViewLayout.setVisibility(View.VISIBLE);
        cardViewLayout.removeAllViews();

        for(int i = 0; i < extracoesIds.size(); i++){

            CardView cardView = new CardView(getActivity());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(30, 10, 30, 10);
            cardView.setLayoutParams(layoutParams);
            // Card ids are the list indexes, so they restart at 0 on every rebuild.
            cardView.setId(i);
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            cardView.setRadius(9);
            cardView.setContentPadding(40, 20, 40, 20);
            cardView.setMaxCardElevation(15);
            cardView.setCardElevation(15);

            // The index is copied into a final local so each click handler reads its own draw from
            // the parallel lists when tapped.
            final int finalI = i;
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    bundle.putString("extracao_id", extracoesIds.get(finalI));
                    bundle.putString("extracao_horario", extracoesHorarios.get(finalI));
                    bundle.putString("extracao_nome", extracoesNomes.get(finalI));
                    bundle.putString("extracao_data", dataEscolhida);

                    Fragment newFragment = new ZooFragment();
                    newFragment.setArguments(bundle);

                    // Replacing the frameLayout container swaps this selection screen for the draw
                    // screen without adding the transaction to the back stack.
                    mFragmentManager = getActivity().getSupportFragmentManager();
                    fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frameLayout, newFragment).commit();
                }
            });

            TextView horarioExtracao = new TextView(getContext());
            horarioExtracao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            horarioExtracao.setGravity(Gravity.CENTER_HORIZONTAL);
            // The label joins the draw's name and time with a colon and a space.
            horarioExtracao.setText(extracoesNomes.get(i) + ": " + extracoesHorarios.get(i));
            horarioExtracao.setTextColor(getResources().getColor(R.color.white));
            horarioExtracao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            horarioExtracao.setTypeface(horarioExtracao.getTypeface(), Typeface.BOLD);
            cardView.addView(horarioExtracao);

            cardViewLayout.addView(cardView);

        }
    }

    /**
     * Only the draw lists are cleared; the date lists stay fixed for the fragment's life.
     */
    public void clearArrays(){
        extracoesHorarios.clear();
        extracoesNomes.clear();
        extracoesIds.clear();
    }

    /**
     * Handles one request per selection: the card area is hidden first, the POST runs off the main
     * thread, and the reply is applied back on the main thread.
     */
    public class buscaExtracaoPorData extends AsyncTask<String, Void, String> {

        // The date this request asks for. A reply for a date that is no longer chosen is dropped,
        // since the chosen date's own request follows it.
        String data;

        @Override
        protected void onPreExecute() {
            cardViewLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String dataEscolhida = strings[0];
            data = dataEscolhida;
            // The endpoint name is appended directly to util.url.
            String path = util.url + "jsonExtracoes";
            URL url;
            HttpURLConnection conn = null;

            String result = "";

            StringBuffer sb = null;
            InputStream is = null;

            try{
                url = new URL(path);

                JSONObject parametroData = new JSONObject();

                parametroData.put("token", token);
                // The three parameters are collected in a JSON object that Util.getPostDataString
                // turns into the request body.
                parametroData.put("tipo", "7");
                parametroData.put("data", dataEscolhida);

                // The token is kept out of the log
                Log.e("parametrosData", "data=" + dataEscolhida);

                conn = (HttpURLConnection)url.openConnection();
                // Both timeouts are 15 s; a slow server lands in the catch and returns the empty
                // string that onPostExecute treats as an error.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(parametroData));

                writer.flush();
                writer.close();
                os.close();

                is = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                sb = new StringBuffer();

                String line = null;
                // Each line is followed by '\r', so a two-line reply a, b becomes "a\rb\r"; the
                // JSON parser skips that trailing whitespace.
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                    sb.append('\r');

                    result = sb.toString();
                }

                reader.close();

                return result;
            } catch (Exception e) {
                // Error calling the rest api
                return "";
            } finally {
                // Disconnecting in finally also runs after a return, so the connection is released
                // on success and failure alike.
                if (conn != null) conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dropped if the fragment left its activity while loading, or another date was chosen.
            if (!isAdded() || !data.equals(dataEscolhida)) return;
            // An empty string means the request failed, and only the error message is shown.
            if(result != ""){
                // The previous date's draws are cleared before parsing, so stale entries never mix
                // with the new ones.
                clearArrays();
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without an extracoes array, or a draw missing id, horario or nome,
                    // throws JSONException; the card area then stays hidden and no message is
                    // shown.
                    JSONArray extracoesArray = json.getJSONArray("extracoes");

                    Log.e("tamanhoArray", extracoesArray.length() + "");
                    if(extracoesArray.length() > 0) {
                        for (int i = 0; i < extracoesArray.length(); i++) {
                            JSONObject extracaoObject = extracoesArray.getJSONObject(i);
                            String extracaoId = extracaoObject.getString("id");
                            String extracaoHorario = extracaoObject.getString("horario");
                            String extracaoNome = extracaoObject.getString("nome");

                            extracoesIds.add(extracaoId);
                            extracoesHorarios.add(extracaoHorario);
                            extracoesNomes.add(extracaoNome);
                        }

                        criarLista();
                    }else {
                        // An empty array leaves the card area hidden from onPreExecute and only
                        // shows this hint.
                        Toast.makeText(getContext(), "Não há sorteios para essa data... Tente outra data!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                Toast.makeText(getContext(), "Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!", Toast.LENGTH_LONG).show();
            }
        }
    }

}
