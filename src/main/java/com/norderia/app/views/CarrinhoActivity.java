/*
 * onCreate wires the buttons and draws the cart from Sqlite, and atualizaCarrinho redraws it after
 * every delete or clear. onResume rereads the brinde each time the screen returns, since
 * BrindeActivity writes it to the "pref" file. finalizar copies the rows, total, customer and
 * brinde into fields, disables the button and starts submeterDados, whose background step posts
 * them. Its onPostExecute re-enables the button and, on "ok", empties the table and the brinde
 * before opening ResultadoActivity.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.model.Carrinho;
import com.norderia.app.utils.MascaraMonetaria;
import com.norderia.app.utils.Sqlite;
import com.norderia.app.utils.Util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Zoo cart: the rows of the local palpites table (Sqlite), the total, the customer's name,
 * the milhar brinde (BrindeActivity, "milharBrinde" in the "pref" preferences, "0" for none) and
 * the sale, one jsonSalvarAposta with tipo "7" for the whole cart.
 */
public class CarrinhoActivity extends AppCompatActivity {

    /**
     * Holds the login token; the brinde lives in the separate "pref" file.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    Sqlite mydb;
    Util util;
    /**
     * finalizar sets these on the UI thread and submeterDados reads them in the background, so the
     * post carries the cart as it was when Finalizar was tapped.
     */
    String token, cliente, valorTotal, palpites, milharBrinde;
    String extracao_id, extracao_horario, extracao_nome, extracao_data;
    LinearLayout rvCarrinho;
    TextView txValorTotal;
    EditText edtCliente;
    Button btnBrinde, btnLimpar, btnFinalizar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrinho);

        mydb = new Sqlite(this);
        util = new Util(this);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        token = prefs.getString("token", "");

        // ResumoActivity opens the cart without these; extracao_id is then left out of the post.
        Intent intent = getIntent();
        extracao_id = intent.getStringExtra("extracao_id");
        extracao_horario = intent.getStringExtra("extracao_horario");
        extracao_nome = intent.getStringExtra("extracao_nome");
        extracao_data = intent.getStringExtra("extracao_data");

        getSupportActionBar().setTitle("Carrinho");
        // Without a draw id the subtitle is left unset.
        if (extracao_id != null) {
            getSupportActionBar().setSubtitle(extracao_data + ": " + extracao_nome + ": " + extracao_horario);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvCarrinho = findViewById(R.id.rvCarrinho);
        txValorTotal = findViewById(R.id.txValorTotal);
        edtCliente = findViewById(R.id.edtCliente);
        btnBrinde = findViewById(R.id.btnBrinde);
        btnLimpar = findViewById(R.id.btnLimpar);
        btnFinalizar = findViewById(R.id.btnFinalizar);

        btnBrinde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CarrinhoActivity.this, BrindeActivity.class));
            }
        });

        btnLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the whole table, then redraws the list and total from it.
                mydb.limparTudo();
                atualizaCarrinho();
            }
        });

        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalizar();
            }
        });

        // The button starts enabled; finalizar disables it and onPostExecute enables it again.
        ativaBotao();
        atualizaCarrinho();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BrindeActivity may have changed the milhar brinde.
        milharBrinde = getSharedPreferences("pref", MODE_PRIVATE).getString("milharBrinde", "0");
        // The button text shows the milhar only when temBrinde accepts it.
        if (temBrinde()) {
            btnBrinde.setText("Milhar brinde: " + milharBrinde);
        } else {
            btnBrinde.setText("Milhar brinde");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private boolean temBrinde() {
        // Null, empty and "0" all mean no brinde; "0" is the value a completed sale resets it to.
        return milharBrinde != null && !milharBrinde.equals("") && !milharBrinde.equals("0");
    }

    /**
     * pt-BR money of a dot-decimal stake, e.g. "3.3333333333333335" shows as "R$ 3,33".
     */
    private String formataValor(String valor) {
        try {
            // %.2f rounds to cents first, e.g. 3.3333333333333335 becomes "3.33", and then
            // formatTextPrice adds the pt-BR symbol, grouping and comma.
            return MascaraMonetaria.formatTextPrice(String.format(Locale.US, "%.2f", Double.parseDouble(valor)));
        } catch (Exception e) {
            // A stake that does not parse, or is null, is shown as its raw text instead of
            // breaking the row.
            return valor;
        }
    }

    /**
     * Rebuilds the rows from the table, then the total.
     */
    public void atualizaCarrinho() {

        // Clearing first keeps repeated calls from piling up rows.
        rvCarrinho.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<Carrinho> conteudo = mydb.listarPalpites();

        for (int i = 0; i < conteudo.size(); i++) {
            // final so that each row's delete listener removes its own row's id.
            final Carrinho carrinho = conteudo.get(i);

            View linha = inflater.inflate(R.layout.carrinho_item, rvCarrinho, false);
            ((TextView) linha.findViewById(R.id.txPalpite)).setText(carrinho.getPalpite());
            ((TextView) linha.findViewById(R.id.txModo)).setText("Modo: " + carrinho.getTipo());
            ((TextView) linha.findViewById(R.id.txPosicao)).setText("Posição: " + carrinho.getSorteio());
            ((TextView) linha.findViewById(R.id.txValor)).setText(formataValor(carrinho.getValorApostado()));

            ImageView btnExcluir = linha.findViewById(R.id.btnExcluir);
            btnExcluir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes only this row by id, then rebuilds the whole list and total from the
                    // table.
                    mydb.limparTabela(carrinho.getId());
                    atualizaCarrinho();
                }
            });

            rvCarrinho.addView(linha);
        }

        // The total comes from the table, not from summing the rows drawn above.
        txValorTotal.setText("Total: " + formataValor(String.valueOf(mydb.getValorTotal())));
    }

    public void finalizar() {

        ArrayList<Carrinho> conteudo = mydb.listarPalpites();
        // An empty cart never reaches the server.
        if (conteudo.size() == 0) {
            Toast.makeText(this, "O carrinho está vazio!", Toast.LENGTH_SHORT).show();
            return;
        }

        // One item a row, "tipo-palpite-sorteio-valor,": the mode code, the numbers, the
        // positions and the row's stake.
        StringBuilder palpite = new StringBuilder();
        for (int i = 0; i < conteudo.size(); i++) {
            Carrinho carrinho = conteudo.get(i);
            // Each item ends with a comma, so the last one does, too; the separators are written
            // as-is, with no escaping of '-' or ',' inside the fields.
            palpite.append(carrinho.getTipo()).append("-")
                    .append(carrinho.getPalpite()).append("-")
                    .append(carrinho.getSorteio()).append("-")
                    .append(carrinho.getValorApostado()).append(",");
        }
        palpites = palpite.toString();
        // Locale.US forces a dot decimal, e.g. 12.5 is sent as "12.50" whatever the device
        // language.
        valorTotal = String.format(Locale.US, "%.2f", mydb.getValorTotal());
        cliente = edtCliente.getText().toString();
        // Reread here rather than relying on onResume's copy, so the post carries the value stored
        // now.
        milharBrinde = getSharedPreferences("pref", MODE_PRIVATE).getString("milharBrinde", "0");

        // Disabled before the task starts, so a second tap cannot send the same cart while the
        // request is running.
        desativaBotao();
        new submeterDados().execute(token);
    }

    public void ativaBotao() {
        btnFinalizar.setEnabled(true);
        btnFinalizar.setText("Finalizar");
        btnFinalizar.setBackgroundResource(R.drawable.button_enabled);
    }

    public void desativaBotao() {
        btnFinalizar.setEnabled(false);
        btnFinalizar.setText("Aguarde...");
        btnFinalizar.setBackgroundResource(R.drawable.button_disabled);
    }

    /**
     * Takes the token and returns the reply body, or "" when anything fails.
     */
    public class submeterDados extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            String token = arg0[0];
            String link = util.url + "jsonSalvarAposta";

            try {

                URL url = new URL(link);

                JSONObject postData = new JSONObject();
                postData.put("token", token);
                // The whole cart goes as one bet of tipo "7" with cotacao_id "0"; each row's own
                // mode travels inside palpite.
                postData.put("tipo", "7");
                postData.put("sorteio_id", extracao_id);
                postData.put("cliente", cliente);
                postData.put("valor", valorTotal);
                postData.put("cotacao_id", "0");
                postData.put("palpite", palpites);
                // milhar_brinde is added only when a brinde is set.
                if (temBrinde()) {
                    postData.put("milhar_brinde", milharBrinde);
                }

                return util.post(url, postData);

            } catch (Exception e) {

            }

            // Any exception falls through to "", which onPostExecute ignores apart from
            // re-enabling the button.
            return "";
        }

        protected void onPostExecute(String result) {

            // Re-enabled whatever the result, so a failed sale can be sent again.
            ativaBotao();

            if (result != null && !result.equals("")) {

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The reply must hold a "resultado" array; otherwise the JSONException is only
                    // printed and the cart stays as it is.
                    JSONArray resultado = jsonObj.getJSONArray("resultado");

                    for (int i = 0; i < resultado.length(); i++) {
                        JSONObject resultadoObj = resultado.getJSONObject(i);

                        String mensagem = resultadoObj.getString("mensagem");

                        // There are three outcomes: "ok" completes the sale, "token nao
                        // identificado" sends the user to login, and any other text is shown as
                        // the alert message.
                        if (mensagem.equals("ok")) {
                            String aposta_id = resultadoObj.getString("aposta_id");
                            String link_whatsapp = resultadoObj.getString("link_whatsapp");

                            // The sale is stored: the cart and the brinde are emptied.
                            mydb.limparTudo();
                            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                            // Resetting to "0" makes temBrinde report no brinde for the next cart.
                            editor.putString("milharBrinde", "0");
                            editor.apply();

                            Intent intent = new Intent(CarrinhoActivity.this, ResultadoActivity.class);
                            intent.putExtra("aposta_id", aposta_id);
                            intent.putExtra("acao", "2Via");
                            intent.putExtra("link_whatsapp", link_whatsapp);
                            startActivity(intent);
                            // finish() takes the sent cart off the back stack.
                            finish();

                        } else if (mensagem.equals("token nao identificado")) {
                            Toast.makeText(CarrinhoActivity.this, "Sessão expirou. Faça o login novamente!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CarrinhoActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // finish() here too, so Back does not return to the cart with the
                            // expired session.
                            finish();
                        } else {
                            util.criarAlertDialog(mensagem);
                        }
                    }

                } catch (JSONException e) {
                    // A reply that is not the expected JSON is only logged, and the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        }
    }
}
