package com.norderia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norderia.app.views.NordeRiaActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Selling Bolão (1/X/2 and exact scores) and a customer's PIN bet from ModulosActivity's card. */
@RunWith(RobolectricTestRunner.class)
public class BolaoTest {

    @Rule
    public Stub stub = new Stub();

    /** Opens the bolão module and waits for its first draw's matches; returns their rows. */
    static View[] partidas(NordeRiaActivity tela, int quantas) {
        RecyclerView lista = tela.findViewById(R.id.secondRecycler);
        Host.until(() -> lista.getAdapter() != null);
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 20000);
        assertEquals(quantas, lista.getChildCount());
        View[] linhas = new View[quantas];
        for (int i = 0; i < quantas; i++) {
            linhas[i] = lista.getChildAt(i);
        }
        return linhas;
    }

    /** Types an exact score into a match's row. */
    static void placar(View linha, String casa, String fora) {
        ViewGroup campos = (ViewGroup) ((ViewGroup) linha.findViewById(R.id.relativeLayoutElements)).getChildAt(0);
        ((EditText) campos.getChildAt(0)).setText(casa);
        ((EditText) campos.getChildAt(2)).setText(fora);
    }

    @Test
    public void umXDoisSale() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Brasileirão");
        View[] linhas = partidas(tela, 5);
        assertEquals("Flamengo X Palmeiras", ((TextView) linhas[0].findViewById(R.id.times)).getText().toString());
        int[] botoes = {1111, 2222, 3333, 1111, 2222};
        for (int i = 0; i < 5; i++) {
            Host.tap(linhas[i].findViewById(botoes[i]));
        }
        Host.type(tela, R.id.nome, "Maria");
        Host.tap(tela, R.id.finalizar);
        JSONObject a = ModulosTest.vendida(stub, tela);
        assertEquals("301", a.getString("sorteio_id"));
        assertEquals("1001:1,1002:X,1003:2,1004:1,1005:X,", a.getString("partidas"));
        assertEquals("2.00", a.getString("valor"));
    }

    @Test
    public void placarExatoSale() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Placar Exato");
        View[] linhas = partidas(tela, 3);
        placar(linhas[0], "2", "1");
        placar(linhas[1], "0", "0");
        placar(linhas[2], "1", "3");
        Host.type(tela, R.id.nome, "Jose");
        Host.tap(tela, R.id.finalizar);
        JSONObject a = ModulosTest.vendida(stub, tela);
        assertEquals("601", a.getString("sorteio_id"));
        assertEquals("1021:2-1,1022:0-0,1023:1-3,", a.getString("partidas"));
        assertEquals("5.00", a.getString("valor"));
    }

    @Test
    public void placarExatoWithAnEmptyMatchIsRefused() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Placar Exato");
        View[] linhas = partidas(tela, 3);
        placar(linhas[0], "2", "1");
        placar(linhas[2], "1", "3");
        Host.type(tela, R.id.nome, "Jose");
        Host.tap(tela, R.id.finalizar);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Preencha o palpite de todas as partidas!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, new JSONObject(stub.data()).getJSONArray("apostas").length());
    }

    @Test
    public void customerPinSale() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Brasileirão");
        partidas(tela, 5);
        shadowOf(tela).clickMenuItem(R.id.pin);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialogo.findViewById(R.id.clienteEdtx)).setText("Ana Costa");
        ((EditText) dialogo.findViewById(R.id.pinEdtx)).setText("310457");
        Host.tap(((android.support.v7.app.AlertDialog) dialogo).getButton(AlertDialog.BUTTON_POSITIVE));
        JSONObject a = ModulosTest.vendida(stub, tela);
        assertEquals("310457", a.getString("pin"));
        assertEquals("Ana Costa", a.getString("cliente"));
        assertEquals("1001:1,1002:X,1003:2,1004:1,1005:X,", a.getString("partidas"));
        JSONObject pin = new JSONObject(stub.data()).getJSONArray("pins").getJSONObject(2);
        assertEquals("finalizado", pin.getString("situacao"));
        assertEquals(a.getString("id"), pin.getString("aposta_id"));
    }
}
