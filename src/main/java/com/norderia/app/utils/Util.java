package com.norderia.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextWatcher;
import android.widget.EditText;

import com.norderia.app.R;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Utility class: server address, Zoo field masks, a simple alert and the form-encoded body of
 * the POSTs.
 */
public class Util {

    Context context;

    // Server address, ending in '/'. Comes only from the R.string.url resource.
    public String url;

    // '#' masks for the Zoo guesses: groups of digits separated by spaces. Where checkFields
    // requires the complete guess, the text length must equal the mask length.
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

    /** Shows an alert with the message and an OK button. */
    public void criarAlertDialog(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mensagem);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Builds the form-encoded (UTF-8) body "key=value&key=value" with the keys in the JSONObject's
     * order. Each value goes through String.valueOf, e.g. {"token":"ab c","tipo":7} gives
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

    /**
     * POSTs the params form-encoded to url (15 s connect and read timeouts) and returns the reply
     * body, each line followed by '\r'. A timeout or an HTTP error status throws.
     */
    public String post(URL url, JSONObject params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getPostDataString(params));
        writer.flush();
        writer.close();
        os.close();

        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuffer dados = new StringBuffer();
        String linha;
        while ((linha = in.readLine()) != null) {
            dados.append(linha);
            dados.append('\r');
        }
        in.close();
        return dados.toString();
    }

    public static class Mask {

        /** Returns the TextWatcher (the MaskWatcher) that applies the '#' mask to the field. */
        public static TextWatcher insert(String mask, EditText editText) {
            return new MaskWatcher(mask);
        }
    }
}
