/*
 * Covers selling a customer's pending PIN bet. validar taps the home PIN card, types the PIN and
 * taps Validar without waiting. Callers wait for Finalizar to become visible, which marks a
 * successful validation. vender then finalizes and follows the receipt screen, which ImpressaoTest
 * reuses. The tests check the listed bet, the stored records after Finalizar, and the messages for
 * finished, unknown and unreachable PINs.
 */
package com.norderia.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norderia.app.views.MainActivity;
import com.norderia.app.views.PinActivity;
import com.norderia.app.views.ResultadoActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /** Dezena's draw 1501 now costs R$ 2,50 a card; Joao Lima's PIN bet on it stays at R$ 5,00. */
    @Rule
    public Stub stub = new Stub(dados -> dados.replaceFirst("(\"id\": \"1501\",[^}]*\"valor\": )\"5.00\"", "$1\"2.50\""));

    /** Card PIN, the customer's PIN validated; returns the screen with Finalizar shown. */
    static PinActivity validar(MainActivity home, String numero) {
        // View id 3 is taken as the PIN card, as Host.vender uses id 0 for VENDER.
        Host.tap(home, 3);
        PinActivity pin = Host.follow(home, PinActivity.class);
        Host.type(pin, R.id.pinNumero, numero);
        Host.tap(pin, R.id.botaoValidar);
        return pin;
    }

    /** Sells a customer's pending PIN bet; returns the receipt screen it opens. */
    static ResultadoActivity vender(MainActivity home, String numero) {
        PinActivity pin = validar(home, numero);
        // Finalizar turns visible only once the server has validated the PIN.
        Host.until(() -> pin.findViewById(R.id.botaoFinalizar).getVisibility() == View.VISIBLE);
        Host.tap(pin, R.id.botaoFinalizar);
        return Host.follow(pin, ResultadoActivity.class);
    }

    @Test
    public void pinValidatedAndFinishedBecomesTheSellersSale() throws Exception {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        PinActivity pin = validar(home, "483920");
        Host.until(() -> pin.findViewById(R.id.botaoFinalizar).getVisibility() == View.VISIBLE);
        ListView lista = pin.findViewById(R.id.lista);
        // The list is read by position: 0 is the client, 1 the palpites and 3 the value; item 2 is
        // not checked.
        assertEquals("Cliente: Maria Souza", lista.getAdapter().getItem(0));
        // The PIN screen lists the numbers unpadded ("3,17"), while the stored bet below has
        // "03,17".
        assertEquals("Palpites: 3,17,42,50,60", lista.getAdapter().getItem(1));
        // The currency text contains a no-break space, replaced here so the comparison can use a
        // plain space.
        assertEquals("Valor: R$ 5,00", lista.getAdapter().getItem(3).toString().replace('\u00a0', ' '));

        Host.tap(pin, R.id.botaoFinalizar);
        Intent recibo = Host.next(pin);
        assertEquals(ResultadoActivity.class.getName(), recibo.getComponent().getClassName());
        assertEquals("1001", recibo.getStringExtra("aposta_id"));
        assertTrue(recibo.getStringExtra("link_whatsapp").endsWith("/bilhete?id=1001"));
        JSONObject dados = new JSONObject(stub.data());
        JSONObject pendente = dados.getJSONArray("pins").getJSONObject(0);
        // Finalizing marks the first pin as finalizado and links it to the new bet 1001.
        assertEquals("finalizado", pendente.getString("situacao"));
        assertEquals("1001", pendente.getString("aposta_id"));
        assertEquals("03,17,42,50,60", dados.getJSONArray("apostas").getJSONObject(0).getString("palpite"));

        // Finalizar tapped again: the PIN is finished now and the server's mensagem shows.
        Host.tap(pin, R.id.botaoFinalizar);
        // A second Finalizar on the same PIN is answered with the server's mensagem in an alert
        // dialog, not a toast.
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Este PIN já foi finalizado!", shadowOf(dialogo).getMessage().toString());
    }

    @Test
    public void unknownPinShowsServerMensagem() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        PinActivity pin = validar(home, "999999");
        Host.toast("PIN não encontrado!");
        // After an unknown PIN, Finalizar stays GONE, so no sale can be sent.
        assertEquals(View.GONE, pin.findViewById(R.id.botaoFinalizar).getVisibility());
    }

    @Test
    public void dezenaPinShowsTheBetsValorThatFinalizarSends() throws Exception {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        PinActivity pin = validar(home, "572814");
        Host.until(() -> pin.findViewById(R.id.botaoFinalizar).getVisibility() == View.VISIBLE);
        ListView lista = pin.findViewById(R.id.lista);
        // The rule lowered draw 1501 to 2.50, so 5.00 here and in the stored bet shows that the
        // bet's own valor is used, not the draw's current price.
        assertEquals("Valor: R$ 5,00", lista.getAdapter().getItem(3).toString().replace('\u00a0', ' '));
        Host.tap(pin, R.id.botaoFinalizar);
        assertEquals(ResultadoActivity.class.getName(), Host.next(pin).getComponent().getClassName());
        assertEquals("5.00", new JSONObject(stub.data()).getJSONArray("apostas").getJSONObject(0).getString("valor"));
    }

    @Test
    public void noNetworkOnFinalizarOrValidarShowsTheErrorToast() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        PinActivity pin = validar(home, "483920");
        Host.until(() -> pin.findViewById(R.id.botaoFinalizar).getVisibility() == View.VISIBLE);
        stub.parar();
        Host.tap(pin, R.id.botaoFinalizar);
        Host.toast("Houve um erro ao solicitar os dados do servidor! Tente novamente!");
        // Resetting toasts makes the second wait need a new toast; otherwise the first one would
        // still be the latest and pass at once.
        ShadowToast.reset();
        Host.tap(pin, R.id.botaoValidar);
        Host.toast("Houve um erro ao solicitar os dados do servidor! Tente novamente!");
    }
}
