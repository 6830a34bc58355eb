/*
 * Logs a seller in. A tap on Entrar first runs validarCampos, which copies both fields into email
 * and senha. It then starts acessarContaAsyncTask, whose background step reads those two fields,
 * so validation must always come before execute. onPostExecute parses the reply, and on "ok"
 * abrirPainel saves the token in the MyPrefsFile preferences under "token". The other activities
 * read the token from there, and abrirPainel then replaces this screen with MainActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.Util;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen (launcher). The Entrar button validates the fields and runs acessarContaAsyncTask,
 * which sends email and password, stores the returned token and opens MainActivity. The links open
 * sign-up and password recovery.
 */
public class LoginActivity extends AppCompatActivity {

    Button login;
    TextView linkCadastro, linkRecuperar;

    EditText emailEdText, senhaEdText;
    /**
     * Both start empty and are overwritten on each validated tap; the background thread sends
     * whatever they held when execute was called.
     */
    String email = "";
    String senha = "";

    Util util;

    /**
     * ModulosActivity declares the same name and reads the same "token" key, so both screens share
     * one preferences file.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEdText = findViewById(R.id.input_email);
        senhaEdText = findViewById(R.id.input_password);
        login = findViewById(R.id.btn_login);
        linkCadastro = findViewById(R.id.link_cadastro);
        linkRecuperar = findViewById(R.id.link_recuperar);

        // The task reads util.url and calls util.post, so util must exist before any click can
        // start it.
        util = new Util(this);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A task starts only when both fields are non-empty; otherwise validarCampos has
                // already marked the field on screen.
                if (validarCampos()) {
                    new acessarContaAsyncTask().execute();
                }
            }
        });

        linkCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CadastroActivity.class));
            }
        });

        linkRecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RecuperarSenhaActivity.class));
            }
        });
    }

    /**
     * The first empty field gets the error message and the focus, and the method returns false.
     */
    private boolean validarCampos() {
        email = emailEdText.getText().toString();
        senha = senhaEdText.getText().toString();

        // matches("") is true only for zero-length text, so a field holding just spaces passes and
        // is sent as typed.
        if (email.matches("")) {
            emailEdText.setError("Por favor, insira um email válido!");
            emailEdText.requestFocus();
            return false;
        } else if (senha.matches("")) {
            senhaEdText.setError("Por favor, insira uma senha válida!");
            senhaEdText.requestFocus();
            return false;
        }
        return true;
    }

    public class acessarContaAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Sends email and password to util.url with acao=acessarConta and returns the
                // response body, or null on any failure.
                URL url = new URL(util.url + "?acao=acessarConta");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("email", email);
                postDataParams.put("senha", senha);

                // execute() is called with no arguments, so params is unused and the request
                // carries only the two fields.
                return util.post(url, postDataParams);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is what the background step returns after any exception, and it
            // changes nothing on screen and shows no message.
            if (result != null) {
                try {
                    String tokenString, mensagemString;
                    // Response: {"resultado":[{"mensagem":...,"token":...}]}.
                    JSONObject objectPrincipal = new JSONObject(result);
                    // If "resultado" is missing or is not an array, a JSONException jumps to the
                    // catch, which only prints the trace, and the user stays on this screen.
                    JSONArray jsonArray = objectPrincipal.getJSONArray("resultado");
                    Log.d("tamanho_array", "tamanho: " + jsonArray.length());
                    // Every element is handled in order, and an empty array does nothing at all.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        mensagemString = jsonObject.getString("mensagem");
                        // getString throws if "mensagem" is absent, while optString turns a
                        // missing token into "", which abrirPainel would then store.
                        tokenString = jsonObject.optString("token", "");
                        // Only "ok" logs in; any other message is shown in a toast.
                        if (mensagemString.equals("ok")) {
                            abrirPainel(tokenString);
                        } else {
                            Toast.makeText(LoginActivity.this, mensagemString, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void abrirPainel(String tokenString) {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next activity already sees the token.
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            //Storing the token in the session
            editor.putString("token", tokenString);
            editor.apply();

            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // finish takes the login screen off the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
    }
}
