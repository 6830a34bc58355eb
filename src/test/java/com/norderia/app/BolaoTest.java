/*
 * Drives Bolão sales end to end through the seller's screens against the stub, then checks the bet
 * the stub recorded, which ModulosTest.vendida returns. The helpers share one setup. partidas
 * waits for the match list and lays it out tall enough that every match has a row. placar types a
 * score into a row, and reusa rebinds a row to another match to mimic recycling. vencida reaches a
 * module with a token the server will not accept. A sold bet stores its picks as "matchId:pick"
 * pairs, each followed by a comma, in match order.
 */
package com.norderia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norderia.app.utils.Sqlite;
import com.norderia.app.views.MainActivity;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.NordeRiaActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selling Bolão (1/X/2 and exact scores) and a customer's PIN bet from ModulosActivity's card. */
@RunWith(RobolectricTestRunner.class)
public class BolaoTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own stub.
     */
    @Rule
    public Stub stub = new Stub();

    /** Opens the bolão module and waits for its first draw's matches; returns their rows. */
    static View[] partidas(NordeRiaActivity tela, int quantas) {
        RecyclerView lista = tela.findViewById(R.id.secondRecycler);
        // The matches arrive after the screen opens, so the rows can be read only once the adapter
        // is set.
        Host.until(() -> lista.getAdapter() != null);
        // At 20000 pixels tall, the RecyclerView creates a child for every match instead of only
        // the visible ones, so getChildCount equals the number of matches.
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
        // In the row's first inner group, child 0 is the home score and child 2 the away score;
        // index 1 is skipped.
        ViewGroup campos = (ViewGroup) ((ViewGroup) linha.findViewById(R.id.relativeLayoutElements)).getChildAt(0);
        ((EditText) campos.getChildAt(0)).setText(casa);
        ((EditText) campos.getChildAt(2)).setText(fora);
    }

    /** Binds a row's views to another match, as the list does with rows scrolled out of sight. */
    @SuppressWarnings("unchecked")
    static void reusa(NordeRiaActivity tela, View linha, int partida) {
        RecyclerView lista = tela.findViewById(R.id.secondRecycler);
        // Binding the same holder to position partida makes these views show that match, just as
        // recycling does when scrolling.
        lista.getAdapter().bindViewHolder(lista.getChildViewHolder(linha), partida);
    }

    /** Like Host.vender, but the seller's session has expired when the module's screen opens. */
    static NordeRiaActivity vencida(String modulo) {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        Host.tap(home, 0); // card VENDER
        ModulosActivity modulos = Host.follow(home, ModulosActivity.class);
        // ModulosActivity has already read the valid token in onCreate, so the module list still
        // loads; commit writes it at once, so only the next screen sees "vencido".
        modulos.getSharedPreferences("MyPrefsFile", 0).edit().putString("token", "vencido").commit();
        return Host.follow(Host.card(modulos, modulo), NordeRiaActivity.class);
    }

    @Test
    public void umXDoisSale() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Brasileirão");
        View[] linhas = partidas(tela, 5);
        assertEquals("Flamengo X Palmeiras", ((TextView) linhas[0].findViewById(R.id.times)).getText().toString());
        // The assertion below shows how the taps map: ids 1111, 2222 and 3333 give the picks 1, X
        // and 2, so this order yields 1,X,2,1,X.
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
    public void placarExatoRowReusedForAnotherMatch() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Placar Exato");
        View[] linhas = partidas(tela, 3);
        placar(linhas[0], "2", "1");
        placar(linhas[1], "0", "0");
        // Row 0 now shows the third match, and its fields must be empty. A score typed for the
        // first match must not follow the view to another match.
        reusa(tela, linhas[0], 2);
        ViewGroup campos = (ViewGroup) ((ViewGroup) linhas[0].findViewById(R.id.relativeLayoutElements)).getChildAt(0);
        assertEquals("", ((EditText) campos.getChildAt(0)).getText().toString());
        // The first match keeps its 2-1 and the third gets 1-3, so scores are kept per match and
        // not per view.
        placar(linhas[0], "1", "3");
        Host.type(tela, R.id.nome, "Jose");
        Host.tap(tela, R.id.finalizar);
        assertEquals("1021:2-1,1022:0-0,1023:1-3,", ModulosTest.vendida(stub, tela).getString("partidas"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void umXDoisRowsOnAnXLargeScreenShowTheirOwnPick() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Brasileirão");
        View[] linhas = partidas(tela, 5);
        // Under the xlarge qualifier the pick buttons must still be laid out with a real width.
        assertTrue(linhas[0].findViewById(1111).getWidth() > 0);
        Host.tap(linhas[0].findViewById(1111));
        reusa(tela, linhas[0], 3);
        reusa(tela, linhas[1], 0);
        // Row 0 was picked and then rebound to an unpicked match, so it shows black. Row 1 now
        // shows the picked first match, so it shows white: the pick follows the match.
        assertEquals(ContextCompat.getColor(tela, R.color.black), ((Button) linhas[0].findViewById(1111)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(tela, R.color.white), ((Button) linhas[1].findViewById(1111)).getCurrentTextColor());
    }

    @Test
    public void saleWithoutNetworkLetsTheSellerRetry() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Brasileirão");
        View[] linhas = partidas(tela, 5);
        for (View linha : linhas) {
            // Every match gets a pick, so only the lost connection can stop the sale.
            Host.tap(linha.findViewById(1111));
        }
        Host.type(tela, R.id.nome, "Maria");
        Host.semRede(stub, tela, R.id.finalizar);
    }

    @Test
    public void expiredSessionLeavesTheBolaoWithoutCrashing() {
        vencida("Bolão Brasileirão");
        // With the refused token no draw can load, and the test expects this toast instead of a
        // crash.
        Host.toast("Não há sorteios disponíveis!");
    }

    @Test
    public void matchStorageStoresWhatItReports() {
        Sqlite db = new Sqlite(RuntimeEnvironment.getApplication());
        assertTrue(db.inserirPartida("1001", "77", "1"));
        // The same match id with the same draw is refused the second time, and the call reports
        // false.
        assertFalse(db.inserirPartida("1001", "77", "X"));
        assertTrue(db.inserirBolao("1001:1,1002:X,", "3"));
        // The table still has one row, so the refused insert added nothing and inserirBolao writes
        // no row here.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "partidas_bolao"));
        // Called only to show that listing this data does not throw.
        db.listarPartidasBolao();
    }

    @Test
    public void placarExatoWithAnEmptyMatchIsRefused() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Placar Exato");
        View[] linhas = partidas(tela, 3);
        // The middle match is left without a score on purpose.
        placar(linhas[0], "2", "1");
        placar(linhas[2], "1", "3");
        Host.type(tela, R.id.nome, "Jose");
        Host.tap(tela, R.id.finalizar);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Preencha o palpite de todas as partidas!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stub's "apostas" array stays empty, so the refused sale never reached the server.
        assertEquals(0, new JSONObject(stub.data()).getJSONArray("apostas").length());
    }

    @Test
    public void customerPinSale() throws Exception {
        NordeRiaActivity tela = Host.vender("Bolão Brasileirão");
        partidas(tela, 5);
        shadowOf(tela).clickMenuItem(R.id.pin);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The dialog's views must be inflated before its fields can be found, so the main looper
        // is run first.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialogo.findViewById(R.id.clienteEdtx)).setText("Ana Costa");
        ((EditText) dialogo.findViewById(R.id.pinEdtx)).setText("310457");
        Host.tap(((android.support.v7.app.AlertDialog) dialogo).getButton(AlertDialog.BUTTON_POSITIVE));
        JSONObject a = ModulosTest.vendida(stub, tela);
        assertEquals("310457", a.getString("pin"));
        assertEquals("Ana Costa", a.getString("cliente"));
        // No row was tapped in this test, yet the picks match the 1/X/2 pattern, so the picks come
        // with the PIN.
        assertEquals("1001:1,1002:X,1003:2,1004:1,1005:X,", a.getString("partidas"));
        // After the sale, the stub's third PIN is closed and points to the new bet's id.
        JSONObject pin = new JSONObject(stub.data()).getJSONArray("pins").getJSONObject(2);
        assertEquals("finalizado", pin.getString("situacao"));
        assertEquals(a.getString("id"), pin.getString("aposta_id"));
    }
}
