/*
 * Collects a customer's name, phone and CPF plus a chosen institution and draw date, then moves on
 * to CampeaoDaHoraSelecaoFragment with the game name and module id it received. Loading is
 * chained: JSONbuscaInstituicoes fills the institution spinner through buildList, which then
 * starts JSONbuscaDataSorteios, whose reply fills the draw spinner through buildListSorteios.
 * Spinner choices and, once all three fields are non-empty, the typed values are written to the
 * "escolhas" preferences for the next step to read. The session token read in onCreate goes with
 * both server requests.
 */
package com.norderia.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampeaoDaHoraDadosFragment extends Fragment {
    /**
     * Customer fields, filled in onCreateView and checked by checkFields.
     */
    EditText nome,telefone,cpf;
    Util util;
    String token;
    String modulo_id,jogo;
    /**
     * Institution names and ids are kept in parallel lists filled in the same loop, so a spinner
     * position indexes the matching id.
     */
    ArrayList<String> instituicoes;
    ArrayList<String> instituicoesIds;
    /**
     * Draw labels (reformatted date and time) and their ids, kept parallel in the same way.
     */
    List<String> sorteios;
    List<String> sorteiosIds;
    Spinner spinner_instituicao,spinner_data_sorteio;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    public static final String MY_PREFS_NAME="MyPrefsFile";
    public static final String bolaoPreferences = "bolaoPreferences";
    Button btnProsseguir;
    FragmentTransaction fragmentTransaction;

    SharedPreferences prefs;
    /**
     * Editor on the "escolhas" preferences, shared by both spinner listeners and checkFields;
     * apply writes without blocking the UI thread.
     */
    SharedPreferences.Editor editor;
    FragmentManager mFragmentManager;
    String Myprefs="escolhas";
    String TAG="sistema";

    /**
     * Reads the token and the module id and game name arguments before the view exists; with no
     * arguments both stay null and the subtitle is left unchanged.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        util = new Util(getContext());
        SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        this.loginPreferences = getContext().getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
        this.loginPrefsEditor = loginPreferences.edit();
        this.token= prefs.getString("token", "");
        // Setting the subtitle requires the host activity to be an AppCompatActivity with a
        // support action bar.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            modulo_id = bundle.getString("modulo_id", "");
            Log.e("ModuloId",""+modulo_id);
            jogo = bundle.getString("jogo","");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(jogo);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campeao_da_hora_dados, container, false);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the lower fields and the
        // button stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        nome = view.findViewById(R.id.clienteNome);
        // Fields start empty and show sample text as a hint, so checkFields asks for real values.
        nome.setHint("teste2");
        telefone = view.findViewById(R.id.clienteTelefone);
        telefone.setHint("(XX)XXXXX-XXXX");
        // Phone and CPF get input masks from Util.Mask.insert; their patterns are shaped like the
        // hints shown in these fields.
        telefone.addTextChangedListener(Util.Mask.insert("(##)#####-####", telefone ));
        cpf = view.findViewById(R.id.clienteCpf);
        cpf.addTextChangedListener(Util.Mask.insert("###.###.###-##", cpf));
        cpf.setHint("000.000.000-00");
        getContext().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        this.loginPreferences = getContext().getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
        this.loginPrefsEditor = loginPreferences.edit();

        spinner_instituicao = view.findViewById(R.id.spinner_instituicao);
        spinner_data_sorteio = view.findViewById(R.id.spinner_data_sorteio);
        // The lists are created anew on every view creation, so coming back to this fragment
        // reloads both spinners from the server rather than adding to old entries.
        instituicoes = new ArrayList<String>();
        instituicoesIds = new ArrayList<String>();
        sorteios = new ArrayList<String>();
        sorteiosIds = new ArrayList<String>();
        editor = getContext().getSharedPreferences(Myprefs, Context.MODE_PRIVATE).edit();
        getContext().getSharedPreferences(Myprefs, Context.MODE_PRIVATE);
        // Starts the chained load; the draw request is sent only after the institution reply has
        // been parsed.
        new CampeaoDaHoraDadosFragment.JSONbuscaInstituicoes().execute();


        spinner_data_sorteio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Stores the id at the picked position together with its label; a Spinner also
                // fires this once after its adapter is set, so the first draw is saved without a
                // tap.
                String sorteio_id = String.valueOf(sorteiosIds.get(pos));
                String data_sorteio = spinner_data_sorteio.getSelectedItem().toString();
                editor.putString("sorteio_id", sorteio_id);
                editor.putString("data_sorteio", data_sorteio);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_instituicao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Same for the institution, but only its id is saved.
                String instituicao_id = String.valueOf(instituicoesIds.get(pos));
                editor.putString("instituicao_id", instituicao_id);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        btnProsseguir = view.findViewById(R.id.btnProsseguir);

        btnProsseguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFields();
            }
        });


        return view;
    }

    /**
     * matches("") is true only for an empty string, so each field must have been typed in.
     */
    private void checkFields(){
        String nome_text=nome.getText().toString();
        String telefone_text=telefone.getText().toString();
        String cpf_text=cpf.getText().toString();
        // A field holding only spaces is not empty, so it passes this check.
        if(nome_text.matches("") || telefone_text.matches("") || cpf_text.matches("")){
            Toast.makeText(getContext(),"erro",Toast.LENGTH_SHORT).show();
        }

        else{
            // The values are stored as typed, before the next fragment replaces this one in
            // frameLayout.
            editor.putString("nome",nome_text);
            editor.putString("telefone",telefone_text);
            editor.putString("cpf",cpf_text);
            editor.apply();
            Bundle bundle = new Bundle();
            bundle.putString("jogo", jogo);
            bundle.putString("modulo_id", modulo_id);
            CampeaoDaHoraSelecaoFragment selecao = new CampeaoDaHoraSelecaoFragment();
            selecao.setArguments(bundle);
            mFragmentManager = getActivity().getSupportFragmentManager();
            fragmentTransaction = mFragmentManager.beginTransaction();
            // The replace is not added to the back stack, so Back does not return to this form
            // through the fragment manager.
            fragmentTransaction.replace(R.id.frameLayout, selecao, "CampeaoDaHoraSelecaoFragment");
            fragmentTransaction.commit();

        }

    }

    /**
     * Called only after the institutions arrive; setting the adapter before requesting the draws
     * keeps the two loads in sequence.
     */
    public void buildList(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_item,instituicoes);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_instituicao.setAdapter(adapter);
        new CampeaoDaHoraDadosFragment.JSONbuscaDataSorteios().execute();

    }

    /**
     * Called once the whole draw array has been parsed; an empty array gives an empty spinner and
     * no saved draw.
     */
    private void buildListSorteios(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_item,sorteios);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_data_sorteio.setAdapter(adapter);
    }

    /**
     * Fetches the institutions on a worker thread; onPostExecute runs on the main thread, where it
     * can touch the views.
     */
    public class JSONbuscaInstituicoes extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection conn = null;
            try {

                // Posts only the token; the reply is read as
                // {"instituicoes":[{"nome":...,"id":...}]}.
                url = new URL(util.url+"jsonInstituicoes");


                JSONObject postDataParams = new JSONObject();

                postDataParams.put("token",token);

                conn = (HttpURLConnection) url.openConnection();
                // 15-second connect and read timeouts; any failure returns null, leaves both
                // spinners empty and is reported in a toast.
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

                InputStream input = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    // Lines are rejoined with '\r', which the JSON parser treats as whitespace.
                    buffer.append('\r');
                }

                reader.close();
                return buffer.toString();

            } catch (Exception e) {
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }


        }

        @Override
        protected void onPostExecute(String result) {
            // The user may have left the screen before the reply; there is no view to fill then.
            if (!isAdded()) {
                return;
            }

            if (result != null) {
                try {

                    JSONObject dataJsonObj = new JSONObject(result);
                    // A missing key or field throws JSONException, which is printed; the
                    // institution spinner then gets no adapter and the draws are never requested.
                    JSONArray ids = dataJsonObj.getJSONArray("instituicoes");

                    Log.d("tamanho_array", "tamanho: " + result);


                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject c = ids.getJSONObject(i);

                        String instituicao_nome = c.getString("nome");
                        String instituicao_id = c.getString("id");

                        instituicoes.add(instituicao_nome);
                        instituicoesIds.add(instituicao_id);


                    }

                    // Reached only after every entry has parsed, and it also starts the draw
                    // request.
                    buildList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), "Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class JSONbuscaDataSorteios extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection conn = null;
            try {

                // Same POST pattern as the institution request, with an extra fixed tipo field;
                // the reply is read as {"sorteios":[{"id":...,"dataHora":...}]}.
                url = new URL(util.url+"jsonSorteios");


                JSONObject postDataParams = new JSONObject();

                postDataParams.put("token",token);
                postDataParams.put("tipo","9");

                conn = (HttpURLConnection) url.openConnection();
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

                InputStream input = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append('\r');
                }

                reader.close();
                return buffer.toString();

            } catch (Exception e) {
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }


        }

        @Override
        protected void onPostExecute(String result) {
            if (!isAdded()) {
                return;
            }

            if (result != null) {
                Log.d("resultado", result + "");
            }
            // A failed request leaves the draw spinner without an adapter and is reported in a toast.
            if (result == null) {
                Toast.makeText(getContext(), "Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                JSONObject dataJsonObj = new JSONObject(result);
                JSONArray ids = dataJsonObj.getJSONArray("sorteios");

                Log.d("tamanho_array", "tamanho: " + result);


                for (int i = 0; i < ids.length(); i++) {
                    JSONObject c = ids.getJSONObject(i);

                    String sorteio_id = c.getString("id");
                    String dataHora = c.getString("dataHora");

                    // Turns "Y-M-D T" into "D/M/Y T", the label shown in the spinner and saved as
                    // data_sorteio; a dataHora without a space or enough dashes throws an index
                    // exception, which the JSONException handler below does not catch.
                    String[] parts = dataHora.split(" ");
                    String part1 = parts[0];
                    String part2 = parts[1];
                    String[] datap = part1.split("-");
                    String data_sorteio = datap[2] + "/" + datap[1] + "/" + datap[0] + " " + part2;
                    sorteios.add(data_sorteio);
                    sorteiosIds.add(sorteio_id);


                }

                // Built once after the whole array has been parsed; a JSON error partway through
                // leaves the draw spinner without an adapter.
                buildListSorteios();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
