/*
 * Sells bets in the draw modules Rifa, Centena da Sorte, Bingo and Campeão da Hora through
 * NordeRiaActivity against the stub server, and checks what the stub stored in its data file. Most
 * tests wait for the draw's prizes and suggested numbers, pick a suggestion, name a client and tap
 * Finalizar; vendida then checks the ResultadoActivity intent and reads the stored bet back. Other
 * tests stop the stub to stand for a lost network, destroy the screen while a sale is on its way,
 * or hold AsyncTask requests so a reply comes after the seller has moved on. Campeão da Hora has
 * its own two-step flow: client data first, then a set of flags and a value.
 */
package com.norderia.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norderia.app.views.MainActivity;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.NordeRiaActivity;
import com.norderia.app.views.ResultadoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rifa (14), Centena da Sorte (16), Bingo (18) and Campeão da Hora (9), sold from the module list. */
@RunWith(RobolectricTestRunner.class)
public class SorteiosTest {

    /**
     * A fresh stub and data copy for each test, so every sale here is the first stored bet and
     * gets id 1001.
     */
    @Rule
    public Stub stub = new Stub();

    /** Waits for the draw's prizes (checks the first row) and suggestions; returns the suggestion buttons. */
    private static ViewGroup premiosESugestoes(NordeRiaActivity tela, int premios, String primeiro) {
        // Prizes and suggestions both fill asynchronously; the expected prize count together with
        // a non-empty suggestion area means the draw has loaded.
        RecyclerView lista = tela.findViewById(R.id.recyclerViewPremios);
        ViewGroup sugestoes = tela.findViewById(R.id.layoutSugestoes);
        Host.until(() -> lista.getVisibility() == View.VISIBLE && lista.getChildCount() == premios
                && sugestoes.getChildCount() > 0);
        View linha = lista.getChildAt(0);
        // Description and value are joined by one space and non-breaking spaces are made plain, so
        // "1o premio R$ 500,00" can be compared as one string.
        assertEquals(primeiro, (((TextView) linha.findViewById(R.id.premioDescricao)).getText() + " "
                + ((TextView) linha.findViewById(R.id.premioValor)).getText()).replace('\u00a0', ' '));
        // Only the first child of layoutSugestoes is returned: a group holding the suggested
        // numbers, which for Bingo is the whole 15-number card.
        return (ViewGroup) sugestoes.getChildAt(0);
    }

    /** Types key by key, as the masks of these fields expect. */
    private static void digitar(NordeRiaActivity tela, int id, String texto) {
        EditText campo = tela.findViewById(id);
        // Clearing first and then appending one character at a time lets the field's mask react to
        // each keystroke; the Campeão sale shows "81988887777" stored as "(81)98888-7777".
        campo.setText("");
        for (char c : texto.toCharArray()) {
            campo.append(String.valueOf(c));
        }
    }

    /** Finalizar opened ResultadoActivity for bet 1001; returns the stored bet's fields, space-separated. */
    private String vendida(NordeRiaActivity tela, String acao, String... campos) throws Exception {
        Intent resultado = Host.next(tela);
        assertEquals(ResultadoActivity.class.getName(), resultado.getComponent().getClassName());
        // Id and action are joined into one string so a failure shows both; acao is empty for the
        // draw modules and "imprimir" for Campeão da Hora.
        assertEquals("1001 " + acao, resultado.getStringExtra("aposta_id") + " " + resultado.getStringExtra("acao"));
        JSONArray apostas = new JSONObject(stub.data()).getJSONArray("apostas");
        // Exactly one bet must exist, so a duplicate sale fails here before any field is read.
        assertEquals(1, apostas.length());
        StringBuilder texto = new StringBuilder();
        for (String campo : campos) {
            // Fields are read from that single bet and joined by spaces in the order asked, e.g.
            // modulo_id, sorteio_id, cliente give "14 1401 Maria".
            texto.append(texto.length() == 0 ? "" : " ").append(apostas.getJSONObject(0).getString(campo));
        }
        return texto.toString();
    }

    @Test
    public void rifaNumberIsSoldOnceAndRefusedTheSecondTime() throws Exception {
        NordeRiaActivity rifa = Host.vender("Rifa");
        TextView sugestao = (TextView) premiosESugestoes(rifa, 3, "1o premio: moto R$ 8.000,00").getChildAt(0);
        Host.tap(sugestao);
        Host.type(rifa, R.id.clienteNome, "Maria");
        Host.tap(rifa, R.id.finalizar);
        // The stored palpite is the suggestion's own text, and the Rifa price is 5.00.
        assertEquals("14 1401 Maria " + sugestao.getText() + " 5.00",
                vendida(rifa, "", "modulo_id", "sorteio_id", "cliente", "palpite", "valor"));

        // Tapping Finalizar again sends the same number; the stub refuses it, the dialog quotes
        // the number and the stored list still holds one bet.
        Host.tap(rifa, R.id.finalizar);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Número já vendido neste sorteio: " + sugestao.getText(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, new JSONObject(stub.data()).getJSONArray("apostas").length());
    }

    @Test
    public void centenaDaSorteSale() throws Exception {
        NordeRiaActivity centena = Host.vender("Centena da Sorte");
        TextView sugestao = (TextView) premiosESugestoes(centena, 2, "1o premio R$ 500,00").getChildAt(0);
        Host.tap(sugestao);
        Host.type(centena, R.id.clienteNome, "Joao");
        Host.tap(centena, R.id.finalizar);
        // Centena stores its guess as three digits: a suggestion shown as 7 is stored as 007,
        // which the %03d format reproduces.
        assertEquals(String.format("16 1601 %03d 2.50", Integer.parseInt(sugestao.getText().toString())),
                vendida(centena, "", "modulo_id", "sorteio_id", "palpite", "valor"));
    }

    /** Taps the draw's first suggestion and types a client name, so Finalizar is ready. */
    private static void palpite(NordeRiaActivity tela, int premios, String primeiro) {
        Host.tap(premiosESugestoes(tela, premios, primeiro).getChildAt(0));
        Host.type(tela, R.id.clienteNome, "Maria");
    }

    /** With no network the sale says so, and Finalizar is back for another try. */
    private void semRede(String modulo, int premios, String primeiro) {
        NordeRiaActivity tela = Host.vender(modulo);
        palpite(tela, premios, primeiro);
        Host.semRede(stub, tela, R.id.finalizar);
    }

    @Test
    public void rifaSaleWithoutNetwork() {
        semRede("Rifa", 3, "1o premio: moto R$ 8.000,00");
    }

    @Test
    public void centenaDaSorteSaleWithoutNetwork() {
        semRede("Centena da Sorte", 2, "1o premio R$ 500,00");
    }

    /** Logs in and taps the module's card; returns the module list, which has started the module's screen. */
    private static ModulosActivity abrir(String modulo) {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        Host.tap(home, 0);
        return Host.card(Host.follow(home, ModulosActivity.class), modulo);
    }

    /** With no network no draw (and no price) loads; adding a guess field still works. */
    private void campoSemSorteio(String modulo) {
        ModulosActivity modulos = abrir(modulo);
        // The stub stops after the card tap but before the module screen is built, so that
        // screen's draw request fails.
        stub.parar();
        NordeRiaActivity tela = Host.follow(modulos, NordeRiaActivity.class);
        Host.tap(tela, R.id.botaoAdicionar);
        ViewGroup campos = tela.findViewById(R.id.linearLayoutEdit);
        // Even with no draw loaded, the added guess row holds two views.
        assertEquals(2, ((ViewGroup) campos.getChildAt(0)).getChildCount());
    }

    @Test
    public void rifaFieldAddedWithNoDrawLoaded() {
        campoSemSorteio("Rifa");
    }

    @Test
    public void centenaDaSorteFieldAddedWithNoDrawLoaded() {
        campoSemSorteio("Centena da Sorte");
    }

    /** The seller leaves the screen while the bet is sent: the bet is stored and the late answer breaks nothing. */
    private void saiDuranteAVenda(String modulo, int premios, String primeiro) throws Exception {
        // Building the activity from the intent the module list started gives a controller that
        // can drive pause, stop and destroy.
        ActivityController<NordeRiaActivity> tela = Robolectric.buildActivity(NordeRiaActivity.class,
                Host.next(abrir(modulo))).setup();
        palpite(tela.get(), premios, primeiro);
        // The data file's length is the signal: once it changes, the stub has written the bet.
        long antes = stub.data.length();
        Host.tap(tela.get(), R.id.finalizar);
        // The screen is destroyed right after the tap, before the request has been answered.
        tela.pause().stop().destroy();
        Host.until(() -> stub.data.length() != antes);
        // Another half second of wall-clock time lets the late answer be handled while the test
        // still runs, before the stored count is checked.
        long fim = System.currentTimeMillis() + 500;
        Host.until(() -> System.currentTimeMillis() > fim);
        assertEquals(1, new JSONObject(stub.data()).getJSONArray("apostas").length());
    }

    @Test
    public void rifaLeftWhileTheBetIsSent() throws Exception {
        saiDuranteAVenda("Rifa", 3, "1o premio: moto R$ 8.000,00");
    }

    @Test
    public void centenaDaSorteLeftWhileTheBetIsSent() throws Exception {
        saiDuranteAVenda("Centena da Sorte", 2, "1o premio R$ 500,00");
    }

    @Test
    public void bingoSaleStoresTheCard() throws Exception {
        NordeRiaActivity bingo = Host.vender("Bingo");
        ViewGroup cartela = premiosESugestoes(bingo, 3, "Cartela cheia R$ 3.000,00");
        StringBuilder numeros = new StringBuilder();
        // The card's numbers are gathered in display order with a leading comma that substring(1)
        // later drops.
        for (int i = 0; i < cartela.getChildCount(); i++) {
            numeros.append(",").append(((TextView) cartela.getChildAt(i)).getText());
        }
        assertEquals(15, cartela.getChildCount());
        Host.type(bingo, R.id.clienteNome, "Ana");
        Host.tap(bingo, R.id.finalizar);
        // Bingo stores the card's numbers, comma-separated, as the palpite, with the price 5.00.
        assertEquals("18 1801 " + numeros.substring(1) + " 5.00",
                vendida(bingo, "", "modulo_id", "sorteio_id", "palpite", "valor"));
    }

    @Test
    public void bingoWithoutNetworkKeepsTheScreenAndGivesFinalizarBack() {
        NordeRiaActivity bingo = Host.vender("Bingo");
        premiosESugestoes(bingo, 3, "Cartela cheia R$ 3.000,00");
        Host.type(bingo, R.id.clienteNome, "Ana");
        stub.parar();
        // With the stub down, the two taps on botaoAdicionar leave no suggested card on screen.
        Host.tap(bingo, R.id.botaoAdicionar);
        Host.tap(bingo, R.id.botaoAdicionar);
        assertEquals(0, ((ViewGroup) bingo.findViewById(R.id.layoutSugestoes)).getChildCount());
        Host.semRede(stub, bingo, R.id.finalizar);
    }

    @Test
    public void campeaoDaHoraSale() throws Exception {
        NordeRiaActivity campeao = Host.vender("Campeão da Hora");
        Spinner sorteio = campeao.findViewById(R.id.spinner_data_sorteio);
        // The draw-date spinner fills from the stub; three entries mean the list has arrived.
        Host.until(() -> sorteio.getAdapter() != null && sorteio.getAdapter().getCount() == 3);
        ((Spinner) campeao.findViewById(R.id.spinner_instituicao)).setSelection(1);
        sorteio.setSelection(1);
        Host.type(campeao, R.id.clienteNome, "Carlos");
        digitar(campeao, R.id.clienteTelefone, "81988887777");
        digitar(campeao, R.id.clienteCpf, "12345678909");
        Host.tap(campeao, R.id.btnProsseguir);
        // The flag screen is up once franca9 exists.
        Host.until(() -> campeao.findViewById(R.id.franca9) != null);
        // Ten flags are tapped; their id digits in tap order, 1 2 0 9 5 3 8 7 4 6, come back in
        // the stored palpite as A:12095, B:3874 and C:6.
        for (int id : new int[] {R.id.brasil1, R.id.chile2, R.id.argentina0, R.id.franca9, R.id.italia5,
                R.id.uruguai3, R.id.espanha8, R.id.alemanha7, R.id.colombia4, R.id.inglaterra6}) {
            Host.tap(campeao, id);
        }
        // The value field takes digits as cents: 1000 is stored as 10.00.
        digitar(campeao, R.id.clienteValor, "1000");
        Host.tap(campeao, R.id.btnProsseguir);
        assertEquals("9 902 Carlos (81)98888-7777 123.456.789-09 2 A:12095 B:3874 C:6 10.00", vendida(campeao,
                "imprimir", "modulo_id", "sorteio_id", "cliente", "telefone", "cpf", "instituicao_id", "palpite", "valor"));
    }

    /** Fills the client's data on Campeão's first screen and goes on to the flags. */
    private static void campeaoCliente(NordeRiaActivity campeao) {
        Host.type(campeao, R.id.clienteNome, "Carlos");
        digitar(campeao, R.id.clienteTelefone, "81988887777");
        digitar(campeao, R.id.clienteCpf, "12345678909");
        Host.tap(campeao, R.id.btnProsseguir);
        Host.until(() -> campeao.findViewById(R.id.franca9) != null);
    }

    /**
     * Opens Campeão da Hora and waits for its three draw dates, so the spinner is filled before
     * any data is typed.
     */
    private static NordeRiaActivity campeaoComSorteios() {
        NordeRiaActivity campeao = Host.vender("Campeão da Hora");
        Spinner sorteio = campeao.findViewById(R.id.spinner_data_sorteio);
        Host.until(() -> sorteio.getAdapter() != null && sorteio.getAdapter().getCount() == 3);
        return campeao;
    }

    @Test
    public void campeaoDaHoraAsksForTheClientsData() {
        NordeRiaActivity campeao = campeaoComSorteios();
        // Prosseguir with no client data shows "erro" and keeps the seller on the first screen.
        Host.tap(campeao, R.id.btnProsseguir);
        Host.toast("erro");
        assertNull(campeao.findViewById(R.id.franca9));
    }

    @Test
    public void campeaoDaHoraBetNotSentIsReported() {
        NordeRiaActivity campeao = campeaoComSorteios();
        campeaoCliente(campeao);
        for (int i = 0; i < 10; i++) {
            // Ten taps of one flag fill the selection, so the only failure left is the send.
            Host.tap(campeao, R.id.brasil1);
        }
        digitar(campeao, R.id.clienteValor, "1000");
        stub.parar();
        Host.tap(campeao, R.id.btnProsseguir);
        Host.toast("Erro ao submeter dados ao servidor (Erro 002). Tente novamente!");
    }

    @Test
    public void campeaoDaHoraShowsFlagsLeftUnsent() {
        NordeRiaActivity campeao = campeaoComSorteios();
        campeaoCliente(campeao);
        Host.tap(campeao, R.id.brasil1);
        Host.tap(campeao, R.id.chile2);
        // A second Campeão screen is opened without finishing the first.
        NordeRiaActivity outra = campeaoComSorteios();
        campeaoCliente(outra);
        ImageView a2 = outra.findViewById(R.id.a2);
        // Its second slot a2 shows chile2, the second flag tapped on the first screen, so unsent
        // flags carry over.
        assertEquals(R.drawable.chile2, shadowOf(a2.getDrawable()).getCreatedFromResId());
    }

    /** The seller goes on to the flags before the institutions arrive; their reply comes after. */
    @Test
    public void campeaoDaHoraListsArriveAfterLeavingTheScreen() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        Host.tap(home, 0);
        ModulosActivity modulos = Host.follow(home, ModulosActivity.class);
        Host.card(modulos, "Campeão da Hora");
        List<Runnable> pedidos = new ArrayList<>();
        // From here each AsyncTask is queued in pedidos instead of run, so the test decides when a
        // reply comes.
        ShadowPausedAsyncTask.overrideExecutor(pedidos::add);
        NordeRiaActivity campeao = Host.follow(modulos, NordeRiaActivity.class);
        campeaoCliente(campeao);
        // The screen started exactly one request, still held while the seller is already on the
        // flags.
        assertEquals(1, pedidos.size());
        pedidos.get(0).run();
        // Running it now and draining the main looper delivers the reply after the screen has
        // moved on; the test passes when nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
