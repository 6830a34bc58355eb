/*
 * Drives a betting screen for one game module. It loads the module's settings, then the list of
 * open draws, then the matches of the chosen draw, and finally posts the user's picks as a bet.
 * The chain starts in onCreate, and each AsyncTask's onPostExecute starts the next step:
 * buscaInformacoesBolao feeds setupData, which starts buscaDataSorteio, whose result fills the
 * spinner. Each spinner selection runs buscaPartidasBolao, which calls setupList. Picks are read
 * back from the bolaoPreferences store. The bet is sent by submeterDados, either from the
 * Finalizar button or from the PIN dialog in the options menu, and its payload reads the fields
 * that the earlier steps filled.
 */
package com.norderia.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.adapters.PartidaAdapter;
import com.norderia.app.model.Partida;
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in fields that the inner AsyncTasks read and write. Their onPostExecute methods
 * run on the main thread, which is where the views are updated.
 */
public class BolaoFragment extends Fragment {

    RecyclerView recyclerView;
    PartidaAdapter partidaAdapter;
    /**
     * Raw list of Partida objects for the current draw. Each task's onPostExecute replaces it with
     * a new list, and setupList hands it to PartidaAdapter.
     */
    ArrayList partidas;
    AlertDialog dialog;
    /**
     * tipo stays empty unless modulo_id is one of the ids in onCreate's switch. The spinner sets
     * sorteio_id. partidasEscolhidas holds the comma-separated picks last read from
     * bolaoPreferences, and submeterDados sends it as partidas.
     */
    String partidasEscolhidas, modulo_id, tipo = "", sorteio_id, token;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * Number of picks a bet needs, parsed from the module's partidas setting in setupData.
     * Finalizar refuses to submit when fewer picks are stored.
     */
    int jogo_quantidade_numeros;
    Sqlite mydb;
    TextView premioTx, valorTx;
    Button limpar, finalizar;
    EditText nomeEdt;
    /**
     * Bet value sent with every submission. It stays 0 until setupData parses a non-empty value.
     */
    float valorFloat;
    Spinner spinner;
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * Parallel lists filled by buscaDataSorteio: index i of dataSorteios is the label shown in the
     * spinner, and index i of sorteiosId is that draw's id.
     */
    ArrayList<String> dataSorteios;
    ArrayList<String> sorteiosId;
    RelativeLayout layout;
    List<String> partidasEscolhidasArray;
    /**
     * Name of the preference store that Finalizar reads picks from, under the keys partidas and
     * partidasPlacarExato.
     */
    public static final String bolaoPreferences = "bolaoPreferences";
    /**
     * Store that holds the session token under the key token.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    SharedPreferences preferencias;
    String jogo;
    String TAG = "sistema";
    Util util;
    final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Util supplies the base URL, the alert dialogs and the form encoding used by every
        // request in this fragment.
        util = new Util(getContext());

        // The token is read once here and reused by every request the tasks send.
        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        loginPreferences = getContext().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        token = prefs.getString("token", "");

        Bundle bundle = getArguments();
        // Without arguments nothing is loaded: no task runs and tipo stays empty.
        if (bundle != null)
        {
            modulo_id = bundle.getString("modulo_id", "");

            Log.e("ModuloId", "" + modulo_id);

            jogo = bundle.getString("jogo", "");

            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(jogo);

            // Only these module ids set tipo, and each maps to itself. Any other id leaves tipo as
            // the empty string, which is then sent as it is.
            switch (modulo_id)
            {
                case "3":
                    tipo = "3";
                    break;
                case "4":
                    tipo = "4";
                    break;
                case "5":
                    tipo = "5";
                    break;
                case "6":
                    tipo = "6";
                    break;
                case "11":
                    tipo = "11";
                    break;
                case "12":
                    tipo = "12";
                    break;
                case "13":
                    tipo = "13";
                    break;
                case "19":
                    tipo = "19";
                    break;
                case "20":
                    tipo = "20";
                    break;
            }

            // Clearing the picks store here means Finalizar does not read picks that were saved
            // before this fragment was created.
            preferencias = getContext().getSharedPreferences(bolaoPreferences, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.clear();
            editor.apply();

            // Starts the loading chain. The request body uses the fragment's tipo field, which
            // holds the same value as the second argument.
            new buscaInformacoesBolao().execute(token, tipo);
        }

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // menu_sample supplies the pin item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_sample, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the pin item opens the PIN dialog. Returning false in every case lets normal menu
        // processing continue for the selection.
        switch (item.getItemId()) {
            case R.id.pin:
                createAlertDialog();
                break;

            default:
                break;
        }
        return false;

    }

    /**
     * Builds the PIN dialog with client and PIN fields. The positive button gets its own click
     * listener in onShow, once the button exists. This replaces the default dismiss-on-click, so a
     * failed name check leaves the dialog open.
     */
    public void createAlertDialog()
    {
        View dialog_view = getLayoutInflater().inflate(R.layout.alert_dialog_edittext, null);
        dialog = new AlertDialog.Builder(getContext()).
                setView(dialog_view).
                setTitle("Inserir PIN").
                setPositiveButton(android.R.string.ok, null).
                setNegativeButton(android.R.string.cancel, null).create();

        EditText clienteEdtx = dialog_view.findViewById(R.id.clienteEdtx);
        EditText pinEdtx = dialog_view.findViewById(R.id.pinEdtx);

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Button buttonPositivo = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPositivo.setOnClickListener(new View.OnClickListener()
                {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onClick(View view)
                    {
                        // On a valid name, the dialog's content is swapped for a progress bar and
                        // the text Aguarde.... submeterDados.onPostExecute later hides this layout
                        // and dismisses the dialog.
                        if (verificaEditText(clienteEdtx))
                        {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams progressBarLayout  = new RelativeLayout.LayoutParams(100, 100);
                            progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layout = new RelativeLayout(getContext());
                            ProgressBar pbr = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
                            pbr.setIndeterminate(true);
                            pbr.setPadding(0, 10, 10, 0);
                            pbr.setVisibility(View.VISIBLE);
                            // The fixed id 1 lets the text view be placed BELOW the progress bar
                            // inside the RelativeLayout.
                            pbr.setId(1);
                            TextView texto = new TextView(getContext());
                            texto.setText("Aguarde...");
                            texto.setTextSize(20);
                            texto.setPadding(0, 10, 10, 0);
                            params.addRule(RelativeLayout.BELOW, pbr.getId());
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            layout.addView(pbr, progressBarLayout);
                            layout.addView(texto, params);
                            // setContentView replaces the dialog's whole content, including its OK
                            // and Cancel buttons.
                            dialog.setContentView(layout);

                            Log.e(TAG, ""+pinEdtx.length());

                            final String urlSaveAposta = util.url + "jsonSalvarAposta";

                            // modo sim and the typed PIN mark this as the PIN submission.
                            // partidas, valor and sorteio_id come from fragment fields, so their
                            // values depend on what earlier steps stored.
                            new submeterDados().execute(urlSaveAposta, "sim", clienteEdtx.getText().toString(), pinEdtx.getText().toString());
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Checks the client name. Empty input fails, and so does anything other than Unicode letters
     * and spaces: João Silva passes, Ana2 fails. On failure the field gets focus and an error
     * message, and false is returned.
     */
    public Boolean verificaEditText(EditText editText)
    {
        String text = editText.getText().toString();

        if (editText.length() == 0)
        {
            editText.requestFocus();
            editText.setError("Campo cliente não pode estar vazio!");
            return false;
        }
        else if (!text.matches("[\\p{L} ]+"))
        {
            editText.requestFocus();
            editText.setError("Por favor, insira apenas letras no nome do cliente!");
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only finds views and configures the list; the data arrives later. The tasks'
        // onPostExecute methods write into the views found here, for example valorTx and premioTx.
        final View rootView = inflater.inflate(R.layout.fragment_bolao, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mydb = new Sqlite(getContext());

        recyclerView = rootView.findViewById(R.id.secondRecycler);

        valorTx = rootView.findViewById(R.id.valor);
        premioTx = rootView.findViewById(R.id.premio);
        nomeEdt = rootView.findViewById(R.id.nome);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        spinner = rootView.findViewById(R.id.dataSorteioSpinner);

        // Starts empty; Finalizar's handler replaces it with the split picks.
        partidasEscolhidasArray = new ArrayList<>();
        finalizar = rootView.findViewById(R.id.finalizar);
        // Finalizar stays hidden until a draw is selected in the spinner.
        finalizar.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Used only by the Finalizar path for insertion methods other than 3. As a side effect it
     * reads the picks under the key partidas into partidasEscolhidas, which submeterDados then
     * sends. It returns false with an alert when either the client name or the picks are empty.
     */
    private Boolean checkFields()
    {
        partidasEscolhidas = preferencias.getString("partidas", "");

        // Only an empty name is rejected here, unlike the letters-only rule of the PIN dialog's
        // verificaEditText.
        if (nomeEdt.getText().toString().equals(""))
        {
            util.criarAlertDialog("Campo cliente vazio!");
            return false;
        }

        if (partidasEscolhidas.equals(""))
        {
            util.criarAlertDialog("Você precisa selecionar os palpites para continuar!");
            return false;
        }
        return true;
    }

    /**
     * Called by buscaDataSorteio once the draw lists are filled. With no draws it opens
     * ModulosActivity. Otherwise it binds dataSorteios to the spinner and loads the matches of
     * each selected draw.
     */
    public void setupSpinner()
    {
        if (dataSorteios.size() == 0)
        {
            try
            {
                Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                // Starts the module list without finishing the current activity.
                startActivity(new Intent(getContext(), ModulosActivity.class));
            }
            catch (Exception error)
            {
                System.out.println("Error "+error.getMessage());
            }
        }
        else
        {
            try
            {
                // isEnabled returns true so every draw is selectable. getDropDownView returns the
                // default row view unchanged.
                spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, dataSorteios)
                {
                    @Override
                    public boolean isEnabled(int position)
                    {
                        return true;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent)
                    {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        return view;
                    }
                };

                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(spinnerArrayAdapter);
                // The spinner also reports its initial selection once the adapter is set, so the
                // first draw's matches load without user action.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                    {
                        // Position i indexes sorteiosId because both lists were filled in the same
                        // order. The size check guards the get call.
                        if (sorteiosId.size() > 0)
                        {

                            sorteio_id = sorteiosId.get(i);

                            Log.d(TAG, "Sorteio selecionado: " + sorteio_id);

                            if (recyclerView != null)
                                recyclerView.invalidate();

                            // Each selection fetches that draw's matches. setupList then builds a
                            // new adapter and sets Finalizar's listener again.
                            new buscaPartidasBolao().execute(sorteio_id);

                            // Finalizar becomes visible as soon as a draw is chosen, before its
                            // matches have loaded.
                            finalizar.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            catch (java.lang.Exception error)
            {
                System.out.println("Error "+error.getMessage());
            }
        }
    }

    /**
     * Takes the module settings and reads only partidas, valor and premio. Example: partidas 10,
     * valor 2.5 and premio 500 give 10 required picks. In a Brazilian default locale they show as
     * V: R$ 2,50 and P: R$ 500,00. It then starts buscaDataSorteio.
     */
    public void setupData(String id, String nome, String partidas, String numeros, String valor, String premio)
    {
        // parseInt throws on text that is not a number. buscaInformacoesBolao replaces an empty
        // value with 0 before calling this method.
        jogo_quantidade_numeros = Integer.parseInt(partidas);

        // An empty valor keeps the previous valorFloat, which starts at 0.
        if (!valor.equals(""))
        {
            valorFloat = Float.parseFloat(valor);
        }

        float premioFloat = Float.parseFloat(premio);

        // getCurrencyInstance formats with the device's default locale, so the symbol and
        // separators follow the device settings.
        String valorNumero = NumberFormat.getCurrencyInstance().format(valorFloat);
        String premioNumero = NumberFormat.getCurrencyInstance().format(premioFloat);

        valorTx.setText("V: "+ valorNumero);
        premioTx.setText("P: "+premioNumero);

        new buscaDataSorteio().execute();
    }

    /**
     * Called with the metodo_insercao of the last match parsed. When there are matches, it builds
     * the adapter and wires Finalizar for that method. When there are none, it shows a message and
     * finishes the activity.
     */
    public void setupList(String metodo_insercao)
    {
        if (partidas.size() > 0)
        {
            for (int i = 0; i<partidas.size(); i++)
            {
                Log.e(TAG, "escolhas: " + partidas);
            }

            // A new adapter holding this draw's matches replaces the previous one on every spinner
            // selection.
            partidaAdapter = new PartidaAdapter(getContext(), partidas, jogo, metodo_insercao, jogo_quantidade_numeros);

            // The listener is replaced on each call, so it always uses the insertion method of the
            // latest draw.
            finalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Method "3" (exact score) reads its own preference key and skips checkFields,
                    // so it checks the client name itself.
                    if (metodo_insercao.equals("3"))
                    {
                        partidasEscolhidas = preferencias.getString("partidasPlacarExato", "");
                        // Picks are counted by splitting on commas. For example, a,b,c gives 3:
                        // with 3 required picks the bet goes ahead, and with 4 the alert below
                        // appears.
                        partidasEscolhidasArray = Arrays.asList(partidasEscolhidas.split(","));
                        if (nomeEdt.getText().toString().equals("")) {
                            util.criarAlertDialog("Campo cliente vazio!");
                        }
                        else if (partidasEscolhidasArray.size() < jogo_quantidade_numeros) {
                            util.criarAlertDialog("Você precisa selecionar todos os palpites para continuar!");
                        }
                        else
                        {
                            // Disables the button against double submission. submeterDados.onPostExecute
                            // re-enables it when the request ends.
                            finalizar.setEnabled(false);
                            finalizar.setText("Aguarde...");
                            finalizar.setBackgroundResource(R.drawable.button_disabled);

                            final String urlSaveAposta = util.url + "jsonSalvarAposta";
                            // An empty modo and an empty PIN tell this Finalizar submission apart
                            // from the PIN dialog's submission.
                            new submeterDados().execute(urlSaveAposta, "", nomeEdt.getText().toString(), "");
                        }
                    }

                    else
                        {
                            if (checkFields())
                            {
                                partidasEscolhidas = preferencias.getString("partidas", "");

                                Log.e(TAG, "partidas escolhidas: " + partidasEscolhidas);

                                // Same count rule as method 3. For example, picks 1,2 with 3
                                // required show Você precisa selecionar 3 palpites para continuar.
                                partidasEscolhidasArray = Arrays.asList(partidasEscolhidas.split(","));
                                if (partidasEscolhidasArray.size() < jogo_quantidade_numeros)
                                {
                                    util.criarAlertDialog("Você precisa selecionar "+jogo_quantidade_numeros+ " palpites para continuar");
                                }
                                else
                                    {
                                        // Same guard against double submission as the method 3
                                        // path. submeterDados.onPostExecute restores the button.
                                        finalizar.setEnabled(false);
                                        finalizar.setText("Aguarde...");
                                        finalizar.setBackgroundResource(R.drawable.button_disabled);

                                        final String urlSaveAposta = util.url + "jsonSalvarAposta";
                                        new submeterDados().execute(urlSaveAposta, "", nomeEdt.getText().toString(), "");
                                    }
                            }
                        }
                }
            });
            recyclerView.setAdapter(partidaAdapter);
        }
        else
            {
                Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
    }

    /**
     * Posts a bet and handles the reply. The parameters are, in order, URL, modo, client name and
     * PIN. The picks, value, draw, token and tipo come from fragment fields.
     */
    public class submeterDados extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            String enderecoR = params[0];
            String modo = params[1];
            String nome = params[2];
            String pin = params[3];

            try
            {
                URL url = new URL(enderecoR);
                // The JSON fields are form-encoded by util.getPostDataString before writing. valor
                // is sent as the float's string form, for example 2.5f as 2.5.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("cliente", nome);
                jsonParam.put("partidas", partidasEscolhidas);
                jsonParam.put("valor", String.valueOf(valorFloat));
                jsonParam.put("sorteio_id", sorteio_id);
                jsonParam.put("token", token);
                jsonParam.put("tipo", tipo);
                jsonParam.put("modo", modo);
                jsonParam.put("pin", pin);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read time out after 15 s. A timeout lands in the catch and yields
                // null.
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

                String line;
                // getInputStream throws on an HTTP error status of 400 or above, so such replies
                // also end as null.
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                    // Lines are joined with a carriage return, which the JSON parser treats as
                    // whitespace.
                    sb.append('\r');
                }
                br.close();
                return sb.toString();
            } catch (Exception e)
            {
                // Any failure returns null. onPostExecute then closes the PIN dialog and shows an
                // error message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Both fields are set only after the PIN dialog has submitted at least once.
            if((layout != null) && (dialog != null))
            {
                layout.setVisibility(View.GONE);
                dialog.dismiss();
            }
            // Whatever the reply, Finalizar is usable again.
            finalizar.setEnabled(true);
            finalizar.setBackgroundResource(R.drawable.botao_finalizar);
            finalizar.setText("Finalizar");
            if(result!=null)
            {
                try
                {
                    partidas = new ArrayList<>();

                    JSONObject jsonRootObject = new JSONObject(result);
                    // Each entry of resultado is handled separately. Several entries would start
                    // several activities or alerts, one per entry.
                    JSONArray jsonArray = jsonRootObject.getJSONArray("resultado");

                    for (int i=0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String aposta_id = jsonObject.getString("aposta_id");
                        String status = jsonObject.getString("mensagem");
                        String link_whatsapp = jsonObject.getString("link_whatsapp");

                        // ok opens the result screen with the bet id, the action 2Via and the
                        // WhatsApp link. The session error opens the login screen. Any other
                        // message is shown as it is in an alert.
                        if (status.equals("ok"))
                        {
                            Intent intent = new Intent(getContext(), ResultadoActivity.class);
                            intent.putExtra("aposta_id",aposta_id);
                            intent.putExtra("acao", "2Via");
                            intent.putExtra("link_whatsapp", link_whatsapp);
                            startActivity(intent);
                        }
                        else if (status.equals("token nao identificado"))
                        {
                            Toast.makeText(getContext(), "Sessão expirou. Faça o login novamente!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                        else
                        {
                            util.criarAlertDialog(status);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Malformed JSON or a missing key is only logged. Finalizar is already enabled
                    // again, but the user sees no message.
                    e.printStackTrace();
                }
            }
            else
            {
                // null means the request failed in doInBackground: a thrown exception, a timeout
                // or an HTTP error status.
                Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the open draws for tipo from jsonSorteios. On success it fills the two parallel
     * lists and calls setupSpinner.
     */
    public class buscaDataSorteio extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                final String urlDate = util.url + "jsonSorteios";

                URL url = new URL(urlDate);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("token", token);
                jsonParam.put("tipo", tipo);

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

                String line;
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                    sb.append('\r');
                }
                br.close();
                return sb.toString();
            } catch (Exception e)
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A failed request or bad JSON leaves the spinner without an adapter and Finalizar
            // hidden, and no message is shown.
            if(result!=null)
            {
                try
                {
                    // New lists on each run, so entries from an earlier call do not remain.
                    dataSorteios = new ArrayList<>();
                    sorteiosId = new ArrayList<>();
                    JSONObject jsonRootObject = new JSONObject(result);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("sorteios");

                    for (int i=0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String dataSorteio = jsonObject.getString("dataHora");
                        sorteiosId.add(id);
                        dataSorteios.add(dataSorteio);
                    }
                    setupSpinner();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the matches of one draw from jsonBolao and builds a Partida for each. It passes the
     * last entry's metodo_insercao to setupList.
     */
    public class buscaPartidasBolao extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The draw id comes from the argument, and this local hides the sorteio_id field. The
            // spinner set that field to the same value just before calling execute.
            String sorteio_id = params[0];
            try
            {
                final String urlPartidas = util.url + "jsonBolao";

                URL url = new URL(urlPartidas);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("token", token);
                jsonParam.put("tipo", tipo);
                jsonParam.put("sorteio_id", sorteio_id);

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

                String line;
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                    sb.append('\r');
                }
                br.close();
                return sb.toString();
            } catch (Exception e)
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null)
            {
                try
                {
                    partidas = new ArrayList<>();
                    // These locals take each match's values in turn, so after the loop they hold
                    // the last match's values.
                    String sorteio_id = "";
                    String dataHora = "";
                    String timeCasa = "";
                    String timeVisitante = "";
                    String time1Logo = "";
                    String time2Logo = "";
                    String competicao = "";
                    String sorteio_valor = "";
                    String sorteio_premio = "";
                    String sorteio_titulo = "";
                    String api_id = "";
                    String metodo_insercao = "";

                    JSONObject jsonRootObject = new JSONObject(result);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("bolao");
                    for (int i=0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        sorteio_id = jsonObject.getString("id");
                        dataHora = jsonObject.getString("dataHora");
                        competicao = jsonObject.getString("competicao");
                        timeCasa = jsonObject.getString("timeCasa");
                        timeVisitante = jsonObject.getString("timeVisitante");
                        time1Logo = jsonObject.getString("time1_logo");
                        time2Logo = jsonObject.getString("time2_logo");
                        api_id = jsonObject.getString("api_id");
                        metodo_insercao = jsonObject.getString("metodo_insercao");

                        sorteio_titulo = jsonObject.getString("sorteio_titulo");
                        sorteio_premio = jsonObject.getString("sorteio_premio");
                        sorteio_valor = jsonObject.getString("sorteio_valor");

                        Log.d(TAG, "sorteio_valor"+sorteio_valor);

                        // The value and prize texts are overwritten for every match, so the last
                        // entry's title, prize and raw value stay on screen. They replace the
                        // formatted currency text that setupData wrote.
                        valorTx.setText("V: "+ sorteio_valor);
                        premioTx.setText(sorteio_titulo + " | P: " + sorteio_premio);

                        partidas.add(new Partida(sorteio_id, api_id, timeCasa, timeVisitante, competicao, dataHora, time1Logo, time2Logo));
                    }
                    // With an empty bolao array, partidas is empty and setupList shows the
                    // no-draws message and finishes the activity.
                    setupList(metodo_insercao);
                }
                catch (JSONException e)
                {
                    // A bad reply stops here: the adapter and Finalizar's listener are not set for
                    // this draw.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the module settings from jsonModuloConfiguracoes and hands them to setupData, which
     * starts the draw lookup.
     */
    public class buscaInformacoesBolao extends AsyncTask<String, Void, String>
    {
        String enderecoR = "";
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The token argument is sent as given. For tipo the body uses the field
            // BolaoFragment.this.tipo, which onCreate passed in with the same value.
            String token = params[0];
            String tipo = params[1];
            enderecoR = util.url + "jsonModuloConfiguracoes";
            try
            {
                URL url = new URL(enderecoR);
                Log.e(TAG, "" + enderecoR);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("token", token);
                jsonParam.put("tipo", BolaoFragment.this.tipo);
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

                String line;
                InputStream in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                    sb.append('\r');
                }
                br.close();
                return sb.toString();
            } catch (Exception e)
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(result!=null)
            {
                try
                {
                    partidas = new ArrayList<>();
                    String modulo_id = "";
                    String nome = "";
                    String partidas_label = "";
                    String numeros = "";
                    String valor = "";
                    String premio = "";
                    String titulo = "";

                    JSONObject jsonRootObject = new JSONObject(result);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("modulo");
                    // If modulo has several entries, the last one wins. If it is empty, every
                    // value stays empty and the defaults below apply.
                    for (int i=0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        modulo_id = jsonObject.getString("id");
                        nome = jsonObject.getString("nome");
                        partidas_label = jsonObject.getString("partidas");
                        numeros = jsonObject.getString("numeros");
                        valor = jsonObject.getString("valor");
                        premio = jsonObject.getString("premio");
                        titulo = jsonObject.getString("titulo");
                    }

                    // Defaults keep Integer.parseInt and Float.parseFloat in setupData from failing
                    // on an empty string.
                    if (partidas_label.equals(""))
                    {
                        partidas_label = "0";
                    }
                    if (premio.equals(""))
                    {
                        premio = "0.00";
                    }
                    if (valor.equals(""))
                    {
                        valor = "0.00";
                    }
                    setupData(modulo_id, titulo, partidas_label, numeros, valor, premio);
                }
                catch (JSONException e)
                {
                    // A bad reply stops the chain here: setupData is not called, so no draws are
                    // fetched and the spinner stays empty.
                    e.printStackTrace();
                }
            }
        }
    }
}
