/*
 * Sells Jogo do Bicho bets: the module opens a date and extraction screen, an extraction card
 * leads to the mode cards, a mode card to ZooActivity's keypad, and OK there adds entries to the
 * cart in CarrinhoActivity, whose Finalizar sends the sale to the stub. The helpers find cards by
 * their visible label, type digits by tapping keypad buttons, and walk this path one screen at a
 * time so tests can stop at any step. Some tests hold AsyncTask requests in a list to deliver
 * replies late or out of order, and two host fragments in a fresh module screen. The cart lives in
 * Sqlite and is checked there after a sale.
 */
package com.norderia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norderia.app.fragments.SelecionaExtracaoZooFragment;
import com.norderia.app.fragments.ZooFragment;
import com.norderia.app.utils.Sqlite;
import com.norderia.app.views.BrindeActivity;
import com.norderia.app.views.CarrinhoActivity;
import com.norderia.app.views.NordeRiaActivity;
import com.norderia.app.views.ResultadoActivity;
import com.norderia.app.views.ZooActivity;
import com.norderia.app.views.ZooSelecionaDataExtracaoActivity;
import com.norderia.app.views.ZooSelecionaJogo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZooTest {

    /**
     * Each test has its own stub with an empty bet list, so a sale is the first stored bet.
     */
    @Rule
    public Stub stub = new Stub();

    /**
     * Indexed by digit: TECLAS[7] is button_7.
     */
    private static final int[] TECLAS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    private static View rotulo(View v, String texto) {
        // Only a TextView that is shown and has exactly that text matches; hidden copies of a
        // label are skipped.
        View achado = v instanceof TextView && v.isShown() && texto.equals(((TextView) v).getText().toString()) ? v : null;
        // Depth-first over the children, stopping at the first match.
        for (int i = 0; achado == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            achado = rotulo(((ViewGroup) v).getChildAt(i), texto);
        }
        return achado;
    }

    /** Taps the card that shows that label, once it is shown. */
    private static void card(Activity a, String texto) {
        Host.until(() -> rotulo(a.getWindow().getDecorView(), texto) != null);
        // The label's parent is the card view that takes the tap.
        Host.tap((View) rotulo(a.getWindow().getDecorView(), texto).getParent());
    }

    private static void teclar(Activity a, String digitos) {
        for (char c : digitos.toCharArray()) {
            // c - '0' turns '5' into 5, the index of button_5.
            Host.tap(a, TECLAS[c - '0']);
        }
    }

    /** From the launcher to the Zoo modes of extraction PTM on the day at that index (0 = today). */
    private static ZooSelecionaJogo modos(int dia) {
        NordeRiaActivity norderia = Host.vender("Jogo do Bicho");
        ZooSelecionaDataExtracaoActivity datas = Host.follow(norderia, ZooSelecionaDataExtracaoActivity.class);
        Spinner spinner = datas.findViewById(R.id.dataSpinner);
        // Seven dates are offered; index 6 is the last one.
        assertEquals(7, spinner.getCount());
        // The extractions arrive from the stub; the PTM card's label marks them as loaded.
        Host.until(() -> rotulo(datas.getWindow().getDecorView(), "PTM: 11:20") != null);
        if (dia > 0) {
            spinner.setSelection(dia);
            TextView botao = datas.findViewById(R.id.btnSelecionarData);
            // The new date counts as chosen once the button shows that spinner item.
            Host.until(() -> botao.getText().toString().equals(spinner.getItemAtPosition(dia)));
        }
        card(datas, "PTM: 11:20");
        return Host.follow(datas, ZooSelecionaJogo.class);
    }

    /** Types the value and checks the positions on ZooActivity, then OK: the cart it opens. */
    private static CarrinhoActivity ok(ZooActivity zoo, String valor, int... posicoes) {
        // Focusing the value field sends the following keypad taps there instead of into the
        // guess.
        zoo.findViewById(R.id.valorApostado).requestFocus();
        teclar(zoo, valor);
        for (int p : posicoes) {
            // Each p is a checkbox id looked up inside layoutSorteiosCheckbox.
            Host.tap(zoo.findViewById(R.id.layoutSorteiosCheckbox).findViewById(p));
        }
        Host.tap(zoo, R.id.button_enter);
        return Host.follow(zoo, CarrinhoActivity.class);
    }

    private static CarrinhoActivity apostar(ZooSelecionaJogo modos, String modo, String palpite, String valor,
                                            int... posicoes) {
        card(modos, modo);
        ZooActivity zoo = Host.follow(modos, ZooActivity.class);
        teclar(zoo, palpite);
        return ok(zoo, valor, posicoes);
    }

    /** A new Jogo do Bicho module screen like that one, with the fragment (that no screen opens) in its frame. */
    private static ActivityController<NordeRiaActivity> hospedar(NordeRiaActivity norderia, Fragment fragmento) {
        // Built from the module screen's own intent, the new host is a Jogo do Bicho screen whose
        // frameLayout takes the fragment.
        ActivityController<NordeRiaActivity> host = Robolectric.buildActivity(NordeRiaActivity.class, norderia.getIntent()).setup();
        while (shadowOf(norderia).getNextStartedActivity() != null) { } // the module's own date screens
        // commitNow attaches the fragment at once, so its view is ready when this returns.
        host.get().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragmento).commitNow();
        return host;
    }

    private static String linha(CarrinhoActivity cart, int i, int id) {
        View linha = ((ViewGroup) cart.findViewById(R.id.rvCarrinho)).getChildAt(i);
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    private static String total(CarrinhoActivity cart) {
        return ((TextView) cart.findViewById(R.id.txValorTotal)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void everyModeCardSavesItsEntryWithItsModeCode() {
        ZooSelecionaJogo modos = modos(0);
        ViewGroup cards = modos.findViewById(R.id.cardViewLayout);
        // Eighteen mode cards; the i-th must save mode code 20 + i, so the codes run from 20 to
        // 37.
        assertEquals(18, cards.getChildCount());
        for (int i = 0; i < 18; i++) {
            Host.tap(cards.getChildAt(i));
            ZooActivity zoo = Host.follow(modos, ZooActivity.class);
            EditText palpite = zoo.findViewById(R.id.palpiteEdt);
            // Two-digit numbers until the mode's mask stops waiting for another group.
            for (int n = 1; n == 1 || n <= 5 && palpite.getText().toString().endsWith(" "); n++) {
                teclar(zoo, "0" + n);
            }
            // Every mode gets value 100 on checkbox 1.
            CarrinhoActivity cart = ok(zoo, "100", 1);
            int linhas = ((ViewGroup) cart.findViewById(R.id.rvCarrinho)).getChildCount();
            assertTrue(linhas > 0);
            for (int j = 0; j < linhas; j++) {
                assertEquals("Modo: " + (20 + i), linha(cart, j, R.id.txModo));
            }
            // Clearing the cart keeps each mode's rows apart from the next mode's.
            Host.tap(cart, R.id.btnLimpar);
        }
    }

    @Test
    public void rowDeletedFromCartThenSaleWithMilharBrindeIsStoredAndCartEmptied() throws Exception {
        ZooSelecionaJogo modos = modos(6);
        // The eight-digit Milhar guess becomes two entries, 1234 and 5678, of R$ 5,00 each.
        apostar(modos, "Milhar", "12345678", "500", 1);
        CarrinhoActivity cart = apostar(modos, "Duque de Grupo", "0102", "200", 1, 2);
        assertEquals("5678", linha(cart, 1, R.id.txPalpite));
        assertEquals("01x02", linha(cart, 2, R.id.txPalpite));
        assertEquals("Modo: 27", linha(cart, 2, R.id.txModo));
        // 5,00 + 5,00 + 2,00 = 12,00: the Duque de Grupo entry is one row of R$ 2,00 over
        // positions 1 and 2.
        assertEquals("Total: R$ 12,00", total(cart));
        Host.tap(((ViewGroup) cart.findViewById(R.id.rvCarrinho)).getChildAt(1).findViewById(R.id.btnExcluir));
        // Deleting 5678 leaves 12,00 − 5,00 = 7,00.
        assertEquals("Total: R$ 7,00", total(cart));

        Host.type(cart, R.id.edtCliente, "Maria");
        Host.tap(cart, R.id.btnBrinde);
        BrindeActivity brinde = Host.follow(cart, BrindeActivity.class);
        // The brinde milhar 4321 goes in on its own keypad; OK finishes that screen and returns to
        // the cart.
        teclar(brinde, "4321");
        Host.tap(brinde, R.id.button_enter);
        assertTrue(brinde.isFinishing());
        Host.tap(cart, R.id.btnFinalizar);
        Intent resultado = Host.next(cart);
        assertEquals(ResultadoActivity.class.getName(), resultado.getComponent().getClassName());
        assertEquals("2Via", resultado.getStringExtra("acao"));

        JSONObject aposta = new JSONObject(stub.data()).getJSONArray("apostas").getJSONObject(0);
        assertEquals(resultado.getStringExtra("aposta_id"), aposta.getString("id"));
        assertEquals("7", aposta.getString("modulo_id"));
        // sorteio_id is the chosen day as yyyyMMdd followed by 02 for the PTM extraction.
        assertEquals(LocalDate.now().plusDays(6).format(DateTimeFormatter.BASIC_ISO_DATE) + "02",
                aposta.getString("sorteio_id"));
        // Each remaining entry is stored as mode-guess-positions-value, joined by commas:
        // 23-1234-1-5.00 and 27-01x02-12-2.00.
        assertEquals("23-1234-1-5.00,27-01x02-12-2.00", aposta.getString("palpite"));
        assertEquals("7.00", aposta.getString("valor"));
        assertEquals("4321", aposta.getString("milhar_brinde"));
        // After the sale the local cart is empty and the stored brinde is back to "0".
        assertEquals(0, new Sqlite(cart).getTotal());
        assertEquals("0", cart.getSharedPreferences("pref", 0).getString("milharBrinde", ""));
    }

    @Test
    public void combinedModeAsksForAnEmptyGuessAndSavesNothingForOneGroup() {
        ZooSelecionaJogo modos = modos(0);
        card(modos, "Grupo Combinado");
        ZooActivity zoo = Host.follow(modos, ZooActivity.class);
        // OK with no guess is refused by a toast.
        Host.tap(zoo, R.id.button_enter);
        Host.toast("Preencha o campo de palpites!");

        teclar(zoo, "08");
        zoo.findViewById(R.id.valorApostado).requestFocus();
        teclar(zoo, "500");
        Host.tap(zoo.findViewById(R.id.layoutSorteiosCheckbox).findViewById(1));
        Host.tap(zoo, R.id.button_enter);
        // A single group "08" for Grupo Combinado opens no cart and saves nothing.
        assertNull(shadowOf(zoo).getNextStartedActivity());
        assertEquals(0, new Sqlite(zoo).getTotal());
    }

    @Test
    public void emptyValueIsRefusedAndSaleTheStubRefusesShowsItsMessage() {
        ZooSelecionaJogo modos = modos(0);
        card(modos, "Milhar");
        ZooActivity zoo = Host.follow(modos, ZooActivity.class);
        teclar(zoo, "1234");
        Host.tap(zoo, R.id.button_enter);
        Host.toast("Campo valor vazio");
        assertNull(shadowOf(zoo).getNextStartedActivity());

        // The same screen, now with value 500 on checkbox 1, reaches the cart.
        CarrinhoActivity cart = ok(zoo, "500", 1);
        Host.tap(cart, R.id.btnFinalizar);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Finalizar without a client name is stopped by this dialog, and the entry stays in the
        // cart.
        assertEquals("Informe o nome do cliente!", shadowOf(dialogo).getMessage().toString());
        assertEquals(1, new Sqlite(cart).getTotal());
    }

    @Test
    public void replyForAnEarlierDateShowsNoCardsAndTheChosenDatesCardSendsItsOwnDate() {
        NordeRiaActivity norderia = Host.vender("Jogo do Bicho");
        ZooSelecionaDataExtracaoActivity datas = Host.follow(norderia, ZooSelecionaDataExtracaoActivity.class);
        Host.until(() -> rotulo(datas.getWindow().getDecorView(), "PTM: 11:20") != null);
        List<Runnable> pedidos = new ArrayList<>(); // requests held, as on a slow network
        ShadowPausedAsyncTask.overrideExecutor(pedidos::add);
        Spinner spinner = datas.findViewById(R.id.dataSpinner);
        spinner.setSelection(1); // Robolectric's Spinner reports each selection twice: two requests
        shadowOf(Looper.getMainLooper()).idle();
        int dia1 = pedidos.size();
        spinner.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        pedidos.subList(0, dia1).forEach(Runnable::run); // the day-1 replies come first
        shadowOf(Looper.getMainLooper()).idle();
        // The day-1 replies arrive while day 6 is selected and put up no cards.
        assertNull(rotulo(datas.getWindow().getDecorView(), "PTM: 11:20"));

        pedidos.subList(dia1, pedidos.size()).forEach(Runnable::run);
        card(datas, "PTM: 11:20");
        Intent jogo = Host.next(datas);
        LocalDate dia = LocalDate.now().plusDays(6);
        assertEquals(dia.toString(), jogo.getStringExtra("extracao_data"));
        // The card's intent carries the day-6 date in ISO form and the extraction id built as
        // yyyyMMdd plus 02.
        assertEquals(dia.format(DateTimeFormatter.BASIC_ISO_DATE) + "02", jogo.getStringExtra("extracao_id"));
    }

    @Test
    public void drawListReplyAfterBackFromTheFragmentIsDropped() {
        NordeRiaActivity norderia = Host.vender("Jogo do Bicho");
        List<Runnable> pedidos = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pedidos::add);
        SelecionaExtracaoZooFragment selecao = new SelecionaExtracaoZooFragment();
        ActivityController<NordeRiaActivity> host = hospedar(norderia, selecao);
        Host.until(() -> !pedidos.isEmpty()); // today's draws are loading
        Host.tap(selecao.getView().findViewById(R.id.botaoVoltar));
        // Voltar finishes the host, which is then destroyed before any held reply runs.
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        pedidos.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle(); // the reply finds the screen gone: no crash
    }

    @Test
    public void fragmentModeChoiceSetsItsMaskAndPositionsAndSavesItsCode() {
        ZooFragment zoo = new ZooFragment();
        ActivityController<NordeRiaActivity> host = hospedar(Host.vender("Jogo do Bicho"), zoo);
        Spinner modo = zoo.getView().findViewById(R.id.modoSpinner);
        Spinner posicao = zoo.getView().findViewById(R.id.spinnerPosicao);
        modo.setSelection(7); // Duque de grupo
        // Duque de grupo at index 7 preselects the position range 1/5,6/10.
        Host.until(() -> "1/5,6/10".equals(posicao.getSelectedItem()));
        modo.setSelection(14);
        assertEquals("Milhar com centena invertida", modo.getSelectedItem());
        // Milhar com centena invertida offers three positions.
        Host.until(() -> posicao.getCount() == 3);

        EditText palpite = zoo.getView().findViewById(R.id.palpiteEdt);
        for (char c : "12345678".toCharArray()) {
            palpite.append(String.valueOf(c));
        }
        // The mask splits the guess into groups of four, each followed by a space.
        assertEquals("1234 5678 ", palpite.getText().toString());
        ((EditText) zoo.getView().findViewById(R.id.valorApostado)).setText("500");
        Host.tap(zoo.getView().findViewById(R.id.btnSalvar));
        CarrinhoActivity cart = Host.follow(host.get(), CarrinhoActivity.class);
        assertEquals("1234", linha(cart, 0, R.id.txPalpite));
        assertEquals("5678", linha(cart, 1, R.id.txPalpite));
        // Each four-digit group is its own cart row; mode code 34 is 20 plus the spinner index 14,
        // the same offset as the mode cards.
        assertEquals("Modo: 34", linha(cart, 1, R.id.txModo));
    }
}
