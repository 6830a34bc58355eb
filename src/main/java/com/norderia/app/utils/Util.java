package com.norderia.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextWatcher;
import android.widget.EditText;

import com.norderia.app.R;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Classe utilitaria: endereço do servidor, máscaras dos campos do Zoo, alerta simples e o corpo
 * form-encoded dos POSTs.
 */
public class Util {

    Context context;

    // Endereço do servidor, terminado em '/'. Vem só do recurso R.string.url.
    public String url;

    // Máscaras '#' dos palpites do Zoo: grupos de dígitos separados por espaço. Onde checkFields
    // exige o palpite completo, o tamanho do texto tem de ser igual ao da máscara.
    public String formato_dezena = "## ## ## ## ##";
    public String formato_centena = "### ### ### ### ###";
    public String formato_milhar = "#### #### #### #### ####";
    public String formato_duas_casas = "## ##";
    public String formato_terno = "## ## ##";
    public String formato_milhar_brinde = "####";

    public Util(Context context) {
        this.context = context;
        url = context.getString(R.string.url);
    }

    /** Mostra um alerta com a mensagem e o botão OK. */
    public void criarAlertDialog(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mensagem);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Monta o corpo form-encoded (UTF-8) "chave=valor&chave=valor" com as chaves na ordem do
     * JSONObject. Cada valor passa por String.valueOf, por exemplo {"token":"ab c","tipo":7} dá
     * "token=ab+c&tipo=7".
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);

            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        }
        return result.toString();
    }

    public static class Mask {

        /** Devolve o TextWatcher que aplica a máscara '#' (o MaskWatcher) ao campo. */
        public static TextWatcher insert(String mask, EditText editText) {
            return new MaskWatcher(mask);
        }
    }
}
