/*
 * Lets the user change their password. The button's click handler runs checkFields, and only when
 * the new password passes does it start the alterarSenha task. That task POSTs the session token
 * with the current and new password, then reads the "resultado" array from the reply. For each
 * entry whose mensagem is "ok" it shows a success toast and opens ModulosActivity; for any other
 * entry it shows an error toast. The token is read once in onCreate, so a token stored in
 * preferences later is not seen until the activity is created again.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

public class PerfilActivity extends AppCompatActivity {
    /**
     * Name of the preferences file the session token is read from; PinActivity reads its token
     * from a file of the same name.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    Util util;
    /**
     * Session token from MyPrefsFile, or "" when none is stored, in which case the request still
     * goes out with an empty token.
     */
    String token;
    EditText senhaAtual, confirmarSenhaNova, senhaNova;
    Button alterarSenha;
    String TAG = "Sistema";
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        util = new Util(PerfilActivity.this);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        loginPreferences = getSharedPreferences("loginPrefs",
                MODE_PRIVATE);

        alterarSenha = findViewById(R.id.buttonAlterarSenha);
        senhaAtual = findViewById(R.id.senhaAtualEdt);
        confirmarSenhaNova = findViewById(R.id.confirmaSenhaEdt);
        senhaNova = findViewById(R.id.novaSenhaEdt);

        alterarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task only runs after validation passes, so an invalid form never reaches the
                // network and the field error or toast stays on screen.
                if (checkFields()) {
                    new PerfilActivity.alterarSenha().execute();
                }

            }
        });


        loginPrefsEditor = loginPreferences.edit();
        // Read after the click listener is set up, but before any click can happen, so the task
        // always sees the loaded value.
        token = prefs.getString("token", "");


        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.app_cliente);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("Informa\u00e7\u00f5es de perfil");
    }

    /**
     * Length is checked before matching. A 5-character "abc12" sets an error on senhaNova and
     * returns false. A 6-character "abc123" then goes on to checkPassword. senhaAtual is not
     * checked here at all.
     */
    private Boolean checkFields() {
        String senha = senhaNova.getText().toString();

        if (TextUtils.isEmpty(senha) || senha.length() < 6) {
            senhaNova.setError("Senha deve conter pelo menos 6 caracteres");
            return false;
        }

        return checkPassword();
    }

    /**
     * Uses an exact, case-sensitive String.equals with no trimming, so "abc123" and "abc123 "
     * count as different and show the toast.
     */
    private boolean checkPassword() {
        boolean checkPass;

        String primeiraSenha = senhaNova.getText().toString();
        String segundaSenha = confirmarSenhaNova.getText().toString();

        if (primeiraSenha.equals(segundaSenha)) {
            checkPass = true;
        } else {
            checkPass = false;
            Toast.makeText(this, "Senhas diferentes! Tente novamente!", Toast.LENGTH_SHORT).show();
        }
        return checkPass;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns true to mark the navigation as handled.
        finish();
        return true;
    }

    /**
     * Posts to util.url + "jsonMudarSenha" and reports the server's answer. Any exception in
     * doInBackground leaves the result null, and the user then sees the error message.
     */
    public class alterarSenha extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            String stringUrl = util.url + "jsonMudarSenha";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(stringUrl);

                JSONObject post_data = new JSONObject();

                // The current password is never checked on the device; it is only sent here
                // together with the token and the new password.
                post_data.put("token", token);
                post_data.put("atual", senhaAtual.getText().toString());
                post_data.put("nova", senhaNova.getText().toString());
                post_data.put("confirmacao", senhaNova.getText().toString());

                // Create the urlConnection
                urlConnection = (HttpURLConnection) url
                        .openConnection();

                // Connecting and reading each give up after 15 seconds; a timeout throws and ends
                // in the null result.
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

                // For an HTTP error status, getInputStream throws an IOException, so server error
                // replies also end as null rather than as parsed JSON.
                InputStream is = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // readLine drops line breaks and '\r' is appended after each line, so the body
                // "{...}\n" becomes "{...}\r"; JSONObject treats '\r' as whitespace between
                // tokens.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                reader.close();
                result = response.toString();

            } catch (Exception e) {

            } finally {
                // Runs on success and on failure alike, releasing the connection opened in the
                // try.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e(TAG, "result: " + s);

            // A null result means the request failed, and the error message is shown.
            if (s != null) {

                try {
                    JSONObject jsonObj = new JSONObject(s);
                    // A reply without a "resultado" array throws JSONException, which falls to the
                    // catch below and shows the error toast.
                    JSONArray jsonObjRecebido = jsonObj.getJSONArray("resultado");

                    //verifica o tamanho do array jsonResult que contem o resultado enviado do servidor...
                    int tamArray = jsonObjRecebido.length();
                    Log.d("tamanho_array", "tamanho: " + tamArray);

                    // Each entry gets its own toast; an empty array shows nothing, and the user
                    // stays on this screen.
                    for (int i = 0; i < jsonObjRecebido.length(); i++) {
                        JSONObject jsonIn = jsonObjRecebido.getJSONObject(i);
                        // A missing mensagem key throws here and stops the loop, so later entries
                        // are not shown.
                        String mensagem = jsonIn.getString("mensagem");

                        if (mensagem.equals("ok")) {
                            Toast.makeText(PerfilActivity.this, "Senha alterada com sucesso!", Toast.LENGTH_SHORT).show();

                            // finish is not called, so this screen remains on the back stack
                            // beneath ModulosActivity.
                            startActivity(new Intent(PerfilActivity.this, ModulosActivity.class));
                        } else {
                            Toast.makeText(PerfilActivity.this, "Houve um erro ao realizar a operação! Tente novamente!", Toast.LENGTH_SHORT).show();

                        }


                    }


                } catch (JSONException e) {
                    // Malformed JSON and missing keys both end here with the same message as a
                    // failed request.
                    e.printStackTrace();
                    Toast.makeText(PerfilActivity.this, "Houve um erro ao realizar a operação! Tente novamente!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PerfilActivity.this, "Houve um erro ao realizar a operação! Tente novamente!", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
