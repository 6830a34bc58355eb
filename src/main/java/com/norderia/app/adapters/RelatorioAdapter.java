/*
 * Binds a list of Relatorio bets into rows showing the customer, the amount in Brazilian reais, a
 * reformatted date and time, the module name, the bet number and a colour-coded status, and gives
 * each row four actions. Printing opens ResultadoActivity for a second copy, sharing sends the
 * WhatsApp link through the system chooser, and the ticket icon opens BilheteActivity with the
 * ticket link. Deleting asks for confirmation, then JSONexcluirRelatorio posts a cancel request on
 * a background thread and, when the server answers "ok", reopens ModulosActivity. The context,
 * Util and token that all of these use are adapter fields filled in whenever a view holder is
 * built, so they come from the most recently created row.
 */
package com.norderia.app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.model.Relatorio;
import com.norderia.app.utils.Util;
import com.norderia.app.views.BilheteActivity;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioAdapter extends RecyclerView.Adapter<RelatorioAdapter.MyViewHolder> {

    /**
     * Backing list supplied by the constructor; positions passed to onBindViewHolder index into
     * it, and getItemCount reports its size.
     */
    private List<Relatorio> relatorioLista;
    /**
     * The constructor does not set this; MyViewHolder assigns it from its view, so a holder must
     * exist before any row action, dialog or toast uses it.
     */
    private Context context;
    /**
     * Written by JSONexcluirRelatorio.doInBackground on a worker thread, holding the id of the bet
     * being cancelled.
     */
    String palpite_id;
    Util util;
    String TAG="sistema";
    ListView listview;
    /**
     * Session token from MyPrefsFile, read again by each new holder and empty when none is stored;
     * it is sent with the cancel request.
     */
    private String token;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cliente,valor,situacao,dataHora,id;
        public ImageView excluir,imprimir,compartilhar,link_bilhete;

        /**
         * Besides finding the row views, fills the adapter's shared context, util, preference and
         * token fields from this view, so the adapter works only after onCreateViewHolder has run
         * at least once.
         */
        public MyViewHolder(View view) {
            super(view);
            context = view.getContext();
            util = new Util(context);
            SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            loginPreferences = context.getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
            loginPrefsEditor = loginPreferences.edit();
            token= prefs.getString("token", "");
            cliente = view.findViewById(R.id.cliente);
            valor = view.findViewById(R.id.valor);
            situacao = view.findViewById(R.id.situacao);
            dataHora = view.findViewById(R.id.dataHora);
            excluir = view.findViewById(R.id.excluir);
            imprimir = view.findViewById(R.id.imprimir);
            compartilhar = view.findViewById(R.id.compartilhar);
            link_bilhete = view.findViewById(R.id.link);
            listview = itemView.findViewById(R.id.lista);


        }

    }


    public RelatorioAdapter(List<Relatorio> relatorioLista) {
        this.relatorioLista = relatorioLista;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.relatorio_list_text, parent, false);

        final MyViewHolder myViewHolder = new MyViewHolder(itemView);
        // Holders are never reused, so each row gets a freshly inflated layout and runs the holder
        // constructor again, refreshing the shared fields.
        myViewHolder.setIsRecyclable(false);
return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Relatorio relatorio = relatorioLista.get(position);
        List<String> links_whatsapp_array = new ArrayList<String>();
        holder.cliente.setText("Cliente: " + relatorio.getCliente());
        // getValor must hold a plain decimal number with a dot, so 12.5 shows as R$ 12,50 in the
        // pt-BR currency format, while a non-numeric string throws NumberFormatException.
        double valorNumero = Double.parseDouble(relatorio.getValor());
        Locale ptBr = new Locale("pt", "BR");
        String valor = NumberFormat.getCurrencyInstance(ptBr).format(valorNumero);
        holder.valor.setText(valor);

        // Expects the form "year-month-day time" with one space; the date part is reversed to
        // day/month/year and the time is kept as sent, so "Y-M-D T" shows as "D/M/Y T". A value
        // without a space, or with fewer than three dash-separated parts, throws
        // ArrayIndexOutOfBoundsException.
        String data_hora = relatorio.getDataHora();
        String[] parts = data_hora.split(" ");
        String part1 = parts[0];
        String part2 = parts[1];
        String[] datap = part1.split("-");
        String data = datap[2] + "/" + datap[1] + "/" + datap[0];
        holder.dataHora.setText(data + " " + part2 + " - " + relatorio.getNomeModulo() + " - N°" + " " + relatorio.getId());

        // Status codes map to a label and a colour: "0" waiting in blue, "1" lost in red, "2" won
        // in green with the prize, "3" cancelled in yellow; any other code leaves the label as
        // inflated.
        switch (relatorio.getSituacao()) {
            case "0":
                holder.situacao.setText("AGUARDANDO");
                holder.situacao.setTextColor(ContextCompat.getColor(context, R.color.blue));
                break;
            case "1":
                holder.situacao.setText("PERDEU");
                holder.situacao.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            case "2":
                // Only winning rows read getPremio, which is formatted the same way as the amount.
                double premioNumero = Double.parseDouble(relatorio.getPremio());
                String premio = NumberFormat.getCurrencyInstance(ptBr).format(premioNumero);
                holder.situacao.setText("GANHOU"+" " + "(" + premio + ")");
                holder.situacao.setTextColor(ContextCompat.getColor(context, R.color.green1));
                break;
            case "3":
                holder.situacao.setText("CANCELADA");
                holder.situacao.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                break;
        }
        // Cancelled bets lose the delete icon, and both branches set the visibility so each row
        // states it explicitly.
        if (relatorio.getSituacao().equals("3")) {
            holder.excluir.setVisibility(View.GONE);
        } else {
            holder.excluir.setVisibility(View.VISIBLE);
        }
        holder.excluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures this row's id through the final relatorio, so each icon cancels its own
                // bet.
                alertDialog(relatorio.getId());

            }
        });
        holder.imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "2Via" action is sent together with the bet id and WhatsApp link of this
                // row.
                Intent intent = new Intent(context, ResultadoActivity.class);
                intent.putExtra("acao", "2Via");
                intent.putExtra("aposta_id", relatorio.getId());
                intent.putExtra("link_whatsapp", relatorio.getLinkWhatsapp());
                context.startActivity(intent);

            }
        });
        holder.compartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain ACTION_SEND with the WhatsApp link as its text; createChooser lets the
                // user pick any app that accepts text/html instead of using a default.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, relatorio.getLinkWhatsapp());
                sendIntent.setType("text/html");
                context.startActivity(Intent.createChooser(sendIntent, "Compartilhar..."));
            }
        });

        holder.link_bilhete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the ticket link to BilheteActivity; the log line records the same
                // link under the testeLink tag.
                Intent intent = new Intent(context, BilheteActivity.class);
                intent.putExtra("link_bilhete",relatorio.getLinkBilhete());
                Log.e("testeLink",""+relatorio.getLinkBilhete());
                context.startActivity(intent);
            }
        });
    }

    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * A non-cancelable confirmation: the user must pick SIM, which starts the background cancel
     * for palpite_id, or CANCELAR, which only closes the dialog. It is built with the adapter's
     * context, which comes from the holder views.
     */
    public void alertDialog(final String palpite_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirma a exclusão do palpite atual?");
        builder.setCancelable(false)
                .setPositiveButton("SIM", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new RelatorioAdapter.JSONexcluirRelatorio().execute(palpite_id);
                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs the cancel request off the main thread and reports back on the main thread through
     * onPostExecute; an AsyncTask runs only once, so alertDialog creates a new one for each
     * confirmation.
     */
    public  class JSONexcluirRelatorio extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {
            palpite_id=params[0];
            URL url;
            HttpURLConnection conn = null;
            try {

                // The cancel action is named in the query string and again in the posted fields
                // below.
                url = new URL(util.url+"jsonAcoes?acao=cancelarAposta");


                // Posted fields are the token, the bet id from params[0] and the action name,
                // encoded by util.getPostDataString and written as UTF-8.
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("token",token);
                postDataParams.put("id",palpite_id);
                postDataParams.put("acao","cancelarAposta");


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

                // A '\r' is added after each line, so the returned text ends in a carriage return,
                // which JSONObject parsing accepts as whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append('\r');
                }

                reader.close();
                return buffer.toString();

            } catch (Exception e) {
                // Any failure, including an HTTP error status, returns null, and onPostExecute
                // then shows the error toast.
                return null;
            } finally {
                // Disconnect runs whether the request succeeded or threw.
                if (conn != null) {
                    conn.disconnect();
                }
            }


        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Log.d(TAG, "resultado: " + result);
            }
            if (result == null) {
                Toast.makeText(context, "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                // Expects {"resultado":[{"mensagem":...}]}; entries are handled in order, with
                // "ok" reopening ModulosActivity and any other message shown as a toast. An empty
                // array does nothing, and a malformed reply is only printed to the log.
                JSONObject dataJsonObj = new JSONObject(result);
                JSONArray resultado = dataJsonObj.getJSONArray("resultado");

                for (int i = 0; i < resultado.length(); i++) {
                    JSONObject jsonIn = resultado.getJSONObject(i);
                    String mensagem = jsonIn.getString("mensagem");
                    if(mensagem.equals("ok")){
                        atualizaLista();
                    }
                    else{
                        Toast.makeText(context,mensagem,Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return relatorioLista.size();
    }

    /**
     * Refreshes by starting ModulosActivity with the adapter's context, without changing
     * relatorioLista or notifying the adapter.
     */
    public void atualizaLista(){
        Intent intent = new Intent(context,ModulosActivity.class);
        context.startActivity(intent);
        }
}
