/*
 * Collects name, email, phone and password from the registration form, checks them in
 * validarCampos, and copies them into fields that the background task then reads.
 * cadastrarUsuarioAsyncTask posts those fields to the server address held by Util and reads the
 * whole reply as text. Back on the UI thread, it parses a "resultado" array whose entries carry a
 * message and a token. A message of "ok" stores the token in MyPrefsFile and opens MainActivity,
 * and any other message is shown as a toast. Network and parse failures both end in the same
 * generic error toast.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen. The button runs cadastrarUsuarioAsyncTask once field validation passes; the
 * task handles the server exchange, saves the returned token and opens MainActivity.
 */
public class CadastroActivity extends AppCompatActivity {

    Button cadastro;


    EditText nomeEdText, emailEdText, telefoneEdText, senhaEdText, senhaConfirmarEdText;
    String nome ="";
    String email ="";
    String telefone ="";
    String senha ="";

    Util util;

    /**
     * Preference file that holds the session token; it is a different file from the "pref" file
     * used by BrindeActivity.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);
        nomeEdText = findViewById(R.id.input_name);
        emailEdText = findViewById(R.id.input_email);
        telefoneEdText = findViewById(R.id.input_phone);
        senhaEdText = findViewById(R.id.input_password);
        senhaConfirmarEdText = findViewById(R.id.input_confirm_password);
        cadastro = findViewById(R.id.cadastro);


        util = new Util(this);



        cadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validarCampos()) new cadastrarUsuarioAsyncTask().execute();
            }
        });




    }

    /**
     * Checks run in order and stop at the first failure, which gets an error message and focus.
     * For example, a filled name with an empty email flags only the email box and leaves later
     * boxes unchecked. The password comparison runs last, so it only ever compares two non-empty
     * values.
     */
    private boolean validarCampos() {
        nome = nomeEdText.getText().toString();
        email = emailEdText.getText().toString();
        telefone = telefoneEdText.getText().toString();
        // senha is read from the confirmation box; validation returns true only when that box
        // equals the first password box, so both hold the same text.
        senha = senhaConfirmarEdText.getText().toString();


        // matches("") is true only for empty text, so a value made of spaces passes this check.
        if (nome.matches("")) {
            nomeEdText.setError("Por favor, insira um nome válido!");
            nomeEdText.requestFocus();
            return false;
        } else if (email.matches("")) {
            emailEdText.setError("Por favor, insira um email válido!");
            emailEdText.requestFocus();
            return false;
        } else if (telefone.matches("")) {
            telefoneEdText.setError("Por favor, insira um número de telefone!");
            telefoneEdText.requestFocus();
            return false;
        } else if (senhaEdText.getText().toString().equals("")) {
            senhaEdText.setError("Por favor, insira uma senha válida!");
            senhaEdText.requestFocus();
            return false;
        } else if (senhaConfirmarEdText.getText().toString().equals("")) {
            senhaConfirmarEdText.setError("Por favor, Confirme sua senha!");
            senhaConfirmarEdText.requestFocus();
            return false;
        } else if (!senhaEdText.getText().toString().equals(senhaConfirmarEdText.getText().toString())) {
            senhaEdText.setError("As senha não coincidem... Tente novamente!");
            senhaEdText.requestFocus();
            return false;
        }
        return true;
    }

    public class cadastrarUsuarioAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The body fields come from the values validarCampos copied on the UI thread just
                // before execute was called.
                URL url = new URL(util.url + "?acao=acessarConta");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("nome", nome);
                postDataParams.put("email", email);
                postDataParams.put("telefone", telefone);
                postDataParams.put("senha", senha);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting, and each read, wait at most 15 seconds before throwing, which ends
                // in the catch below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Util's getPostDataString builds the body from the JSON object, and it is sent as
                // UTF-8. Closing the writer finishes the request body before the reply is read.
                writer.write(util.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuffer response = new StringBuffer();
                String line;

                // readLine strips line breaks, so each line, including the last, is rejoined with
                // a trailing '\r'.
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }

                br.close();
                return response.toString();
            } catch (Exception e) {
                // Any exception returns null, including timeouts and HTTP error statuses, which
                // make getInputStream throw. onPostExecute then shows the error message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    String tokenString, mensagemString;
                    JSONObject objectPrincipal = new JSONObject(result);
                    // Throws JSONException when "resultado" is missing or is not an array.
                    // getString below does the same for an entry that lacks "mensagem" or "token".
                    // Either case leads to the error toast in the catch. An empty array shows
                    // nothing and opens nothing.
                    JSONArray jsonArray = objectPrincipal.getJSONArray("resultado");
                    Log.d("tamanho_array", "tamanho: " + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        mensagemString = jsonObject.getString("mensagem");
                        tokenString = jsonObject.getString("token");
                        // Each entry is handled on its own, so a reply with two "ok" entries would
                        // save a token and start MainActivity twice.
                        if(mensagemString.equals("ok")) {
                            abrirPainel(tokenString);
                        } else {
                            Toast.makeText(CadastroActivity.this, mensagemString, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CadastroActivity.this, "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CadastroActivity.this, "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_SHORT).show();
            }
        }

        public void abrirPainel(String tokenString) {
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so the token is already readable when MainActivity starts.
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            //Armazenando o token na sessão
            editor.putString("token", tokenString);
            editor.apply();
            startActivity(new Intent(CadastroActivity.this, MainActivity.class));
        }
    }
}
