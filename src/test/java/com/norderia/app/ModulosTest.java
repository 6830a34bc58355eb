/*
 * Sells the number-grid modules against the stub. escolhe opens a module's screen from the home
 * VENDER card, waits for its draws, types the client and taps numbers by view tag. vendida then
 * checks that the sale opened ResultadoActivity for the last bet the stub stored. The tests
 * compare the stored module, draw, zero-padded palpite and valor, and show that a failed submit
 * gives the Finalizar button back. Blank client names are also covered.
 */
package com.norderia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.norderia.app.views.NordeRiaActivity;
import com.norderia.app.views.ResultadoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Selling the number-grid modules from ModulosActivity's cards. */
@RunWith(RobolectricTestRunner.class)
public class ModulosTest {

    @Rule
    public Stub stub = new Stub();

    /** Opens the module's card, waits for its draws, types the client and taps the numbers. */
    static NordeRiaActivity escolhe(String modulo, String cliente, String... tags) {
        NordeRiaActivity tela = Host.vender(modulo);
        Spinner sorteios = tela.findViewById(R.id.dataSorteioSpinner);
        // Draws load asynchronously; a spinner adapter with at least one entry marks the screen as
        // ready for input.
        Host.until(() -> sorteios.getAdapter() != null && sorteios.getAdapter().getCount() > 0);
        Host.type(tela, R.id.cliente, cliente);
        View grade = tela.findViewById(R.id.linearLayout);
        for (String tag : tags) {
            // Tags are used as each module's grid names them ("b-3" for Seninha, "b-00" for Dezena
            // da Sorte); a missing tag gives null and fails Host.tap's not-null assertion.
            Host.tap(grade.findViewWithTag(tag));
        }
        return tela;
    }

    /** The sale opened ResultadoActivity with the bet the stub stored last; returns that bet. */
    static JSONObject vendida(Stub stub, Activity tela) throws Exception {
        Intent resultado = Host.next(tela);
        assertEquals(ResultadoActivity.class.getName(), resultado.getComponent().getClassName());
        // Only the last element of the stub's apostas array is taken as the new bet, so this
        // assumes the sale appended exactly there.
        JSONArray apostas = new JSONObject(stub.data()).getJSONArray("apostas");
        JSONObject a = apostas.getJSONObject(apostas.length() - 1);
        // The receipt intent's aposta_id must equal the stored bet's id, linking the screen to the
        // record.
        assertEquals(resultado.getStringExtra("aposta_id"), a.getString("id"));
        return a;
    }

    @Test
    public void seninhaSale() throws Exception {
        NordeRiaActivity tela = escolhe("Seninha", "Maria", "b-3", "b-17", "b-42", "b-50", "b-60");
        Host.type(tela, R.id.valor, "250");
        Host.tap(tela, R.id.botaoFinalizar);
        JSONObject a = vendida(stub, tela);
        assertEquals("1", a.getString("modulo_id"));
        assertEquals("101", a.getString("sorteio_id"));
        // Taps on "b-3" are stored zero-padded as "03", in the order tapped.
        assertEquals("03,17,42,50,60", a.getString("palpite"));
        // "250" typed into the masked field reads as R$2,50, saved as "2.50".
        assertEquals("2.50", a.getString("valor"));
    }

    @Test
    public void quininhaSaleTakesNumbersAboveSixty() throws Exception {
        // Tags 61, 72 and 80 are accepted for Quininha, unlike Seninha's grid, which these tests
        // only use up to 60.
        NordeRiaActivity tela = escolhe("Quininha", "Rita", "b-5", "b-33", "b-61", "b-72", "b-80");
        Host.type(tela, R.id.valor, "300");
        Host.tap(tela, R.id.botaoFinalizar);
        JSONObject a = vendida(stub, tela);
        assertEquals("2", a.getString("modulo_id"));
        assertEquals("05,33,61,72,80", a.getString("palpite"));
        assertEquals("3.00", a.getString("valor"));
    }

    @Test
    public void dezenaDaSorteSale() throws Exception {
        NordeRiaActivity tela = escolhe("Dezena da Sorte", "Joao",
                "b-00", "b-07", "b-12", "b-23", "b-34", "b-45", "b-56", "b-67", "b-78", "b-99");
        // No valor is typed here, yet "5.00" is stored below, so the value comes from the screen
        // itself.
        Host.tap(tela, R.id.botaoFinalizar);
        JSONObject a = vendida(stub, tela);
        assertEquals("15", a.getString("modulo_id"));
        assertEquals("00,07,12,23,34,45,56,67,78,99", a.getString("palpite"));
        assertEquals("5.00", a.getString("valor"));
    }

    @Test
    public void seninhaSubmitWithoutNetworkGivesFinalizarBack() {
        NordeRiaActivity tela = escolhe("Seninha", "Maria", "b-3", "b-17", "b-42", "b-50", "b-60");
        Host.type(tela, R.id.valor, "250");
        // semRede stops the stub, expects the Erro 002 toast and then an enabled button reading
        // "Finalizar".
        Host.semRede(stub, tela, R.id.botaoFinalizar);
    }

    @Test
    public void dezenaDaSorteSubmitWithoutNetworkGivesFinalizarBack() {
        Host.semRede(stub, escolhe("Dezena da Sorte", "Joao",
                "b-00", "b-07", "b-12", "b-23", "b-34", "b-45", "b-56", "b-67", "b-78", "b-99"), R.id.botaoFinalizar);
    }

    @Test
    public void bolao25SaleOnTheSecondDraw() throws Exception {
        NordeRiaActivity tela = escolhe("Bolão 25", "Ana",
                "b-01", "b-03", "b-05", "b-09", "b-10", "b-14", "b-18", "b-21", "b-24", "b-25");
        ((Spinner) tela.findViewById(R.id.dataSorteioSpinner)).setSelection(1);
        // Idling the main looper runs the spinner's selection callback before Finalizar, so the
        // sale uses the second draw, 1702.
        shadowOf(Looper.getMainLooper()).idle();
        Host.tap(tela, R.id.botaoFinalizar);
        JSONObject a = vendida(stub, tela);
        assertEquals("17", a.getString("modulo_id"));
        assertEquals("1702", a.getString("sorteio_id"));
        assertEquals("01,03,05,09,10,14,18,21,24,25", a.getString("palpite"));
        assertEquals("10.00", a.getString("valor"));
    }

    @Test
    public void bolao25SaleWithoutNetworkLetsTheSellerRetry() {
        Host.semRede(stub, escolhe("Bolão 25", "Ana",
                "b-01", "b-03", "b-05", "b-09", "b-10", "b-14", "b-18", "b-21", "b-24", "b-25"), R.id.botaoFinalizar);
    }

    @Test
    public void bolao25WithAnExpiredSessionDoesNotCrash() {
        BolaoTest.vencida("Bolão 25");
        // The toast text is the only sign checked; reaching it without an exception is what "does
        // not crash" means here.
        Host.toast("Não há sorteios disponíveis!");
    }

    @Test
    public void betTheStubRefusesShowsItsMessage() throws Exception {
        // A client of only spaces counts as no client.
        NordeRiaActivity tela = escolhe("Dezena da Sorte", "   ",
                "b-00", "b-07", "b-12", "b-23", "b-34", "b-45", "b-56", "b-67", "b-78", "b-99");
        Host.tap(tela, R.id.botaoFinalizar);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Informe o nome do cliente!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty apostas array shows nothing was stored for the refused bet.
        assertEquals(0, new JSONObject(stub.data()).getJSONArray("apostas").length());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }
}
