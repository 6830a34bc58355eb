/*
 * Drives the sales report screen against the stub server: bets are sold through the PIN flow, the
 * report is opened from the navigation drawer, and its rows and the total shown in a snackbar are
 * read back. The static helpers lay out the list before counting rows, cancel a row through its
 * confirmation dialog, and read the snackbar text, which tests poll until it carries the expected
 * total. Each test starts from its own copy of the stub's data, seeded with one won bet dated
 * yesterday, so only that range shows a prize.
 */
package com.norderia.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norderia.app.views.BilheteActivity;
import com.norderia.app.views.MainActivity;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.RelatoriosActivity;
import com.norderia.app.views.ResultadoActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelatoriosTest {

    /** Yesterday: a won bet (R$ 2,00, prize R$ 50,00); its id is below those the stub gives sales. */
    @Rule
    public Stub stub = new Stub(dados -> dados.replace("\"apostas\": []",
            "\"apostas\": [" + CaixaTest.aposta("900", "2", "2.00", "50.00") + "]"));

    /** Sells two PIN bets (Seninha 1001 and Dezena 1002, R$ 5,00 each) and opens today's report. */
    static RelatoriosActivity relatorio() {
        // Both sales and the report run under the same logged-in home screen; the report is
        // reached by the drawer's relatorios item, not by an intent built here.
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        PinTest.vender(home, "483920");
        PinTest.vender(home, "572814");
        ((NavigationView) home.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.relatorios, 0);
        RelatoriosActivity relatorio = Host.follow(home, RelatoriosActivity.class);
        // Rows and the snackbar arrive asynchronously after the screen opens, so both are polled;
        // the seeded bet from yesterday is outside today's report, which is why two rows are
        // expected and not three.
        Host.until(() -> linhas(relatorio) == 2 && total(relatorio) != null);
        return relatorio;
    }

    static int linhas(RelatoriosActivity relatorio) {
        RecyclerView lista = relatorio.findViewById(R.id.recycler_view_relatorios);
        // Without a measure and layout pass the RecyclerView adds no child views, so getChildCount
        // would stay at zero; the fixed 1080 by 1920 frame leaves room for both rows.
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 1920);
        return lista.getChildCount();
    }

    static View linha(RelatoriosActivity relatorio, int i) {
        return ((RecyclerView) relatorio.findViewById(R.id.recycler_view_relatorios)).getChildAt(i);
    }

    static String texto(View linha, int id) {
        // Currency text can carry non-breaking spaces, for example between R$ and 5,00; swapping
        // them for plain spaces lets the assertions use ordinary strings.
        return ((TextView) linha.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    static String total(RelatoriosActivity relatorio) {
        // snackbar_text is the design library's Snackbar message view; it is absent while no bar
        // is shown, which the empty-range test relies on.
        TextView barra = relatorio.findViewById(R.id.snackbar_text);
        return barra == null ? null : barra.getText().toString().replace('\u00a0', ' ');
    }

    static void cancelar(View linha) {
        Host.tap(linha.findViewById(R.id.excluir));
        // The tap on excluir only opens a confirmation dialog; its positive button is what sends
        // the cancellation.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.tap(dialogo.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void reportHoldsTheBetsSoldAndTheirTotal() {
        RelatoriosActivity relatorio = relatorio();
        // Row 0 is the later sale, Dezena 1002, so the newest bet is listed first.
        View dezena = linha(relatorio, 0);
        assertEquals("Cliente: Joao Lima", texto(dezena, R.id.cliente));
        assertEquals("R$ 5,00", texto(dezena, R.id.valor));
        assertEquals("AGUARDANDO", texto(dezena, R.id.situacao));
        assertTrue(texto(dezena, R.id.dataHora).endsWith(" - Dezena da Sorte - N° 1002"));
        assertEquals("Cliente: Maria Souza", texto(linha(relatorio, 1), R.id.cliente));
        // The total is the two R$ 5,00 sales; the prize is zero since both are still AGUARDANDO.
        assertEquals("TOTAL : R$ 10,00 | PRÊMIO: R$ 0,00", total(relatorio));

        // Reprint: the row's imprimir opens ResultadoActivity for a second copy of that bet.
        Host.tap(dezena.findViewById(R.id.imprimir));
        Intent segundaVia = Host.next(relatorio);
        assertEquals(ResultadoActivity.class.getName(), segundaVia.getComponent().getClassName());
        assertEquals("2Via", segundaVia.getStringExtra("acao"));
        assertEquals("1002", segundaVia.getStringExtra("aposta_id"));
    }

    @Test
    public void cancelledBetShowsCanceladaAndLeavesTheTotalAndCannotBeCancelledAgain() throws Exception {
        RelatoriosActivity relatorio = relatorio();
        cancelar(linha(relatorio, 0));
        // A confirmed cancellation leaves the report for the module list.
        Intent depois = Host.next(relatorio);
        assertEquals(ModulosActivity.class.getName(), depois.getComponent().getClassName());
        // Index 2 follows the seeded bet and the first sale in the stub's list, so it is the
        // Dezena bet just cancelled.
        assertEquals("3", new JSONObject(stub.data()).getJSONArray("apostas").getJSONObject(2).getString("situacao"));

        // The list still shows the old row: cancelling it again is refused with the server's mensagem.
        cancelar(linha(relatorio, 0));
        Host.toast("Esta aposta já foi cancelada!");

        Host.tap(relatorio, R.id.botaoFiltrar);
        // Filtering reloads the list from the stub, which now reports the row as CANCELADA;
        // cancelled bets stay listed, so there are still two rows.
        Host.until(() -> texto(linha(relatorio, 0), R.id.situacao).equals("CANCELADA"));
        assertEquals(2, linhas(relatorio));
        assertEquals(View.GONE, linha(relatorio, 0).findViewById(R.id.excluir).getVisibility());
        assertEquals("AGUARDANDO", texto(linha(relatorio, 1), R.id.situacao));
        // The cancelled R$ 5,00 no longer counts, so the total drops from R$ 10,00 to R$ 5,00.
        Host.until(() -> "TOTAL : R$ 5,00 | PRÊMIO: R$ 0,00".equals(total(relatorio)));
    }

    @Test
    public void wonBetShowsItsPrizeInTheTotalAndAnEmptyRangeShowsNoTotalBar() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        RelatoriosActivity relatorio = Host.follow(Host.drawer(home, R.id.relatorios), RelatoriosActivity.class);
        String ontem = CaixaTest.dia(1, "dd/MM/yyyy");
        Host.type(relatorio, R.id.s1, ontem);
        Host.type(relatorio, R.id.s2, ontem);
        Host.tap(relatorio, R.id.botaoFiltrar);
        // Only the seeded bet falls on yesterday: its R$ 2,00 stake and R$ 50,00 prize make up the
        // whole bar.
        Host.until(() -> "TOTAL : R$ 2,00 | PRÊMIO: R$ 50,00".equals(total(relatorio)));

        // Three days ago to two days ago holds no bets, so the list empties and no bar should
        // remain.
        Host.type(relatorio, R.id.s1, CaixaTest.dia(3, "dd/MM/yyyy"));
        Host.type(relatorio, R.id.s2, CaixaTest.dia(2, "dd/MM/yyyy"));
        Host.tap(relatorio, R.id.botaoFiltrar);
        Host.until(() -> {
            // Each check advances the main looper's clock by a second, letting timed work on the
            // main thread, such as the earlier bar's dismissal, run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return total(relatorio) == null;
        });
        assertEquals(0, linhas(relatorio));
    }

    @Test
    public void noNetworkOnFilterHidesTheLoadingAndShowsTheErrorToast() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        RelatoriosActivity relatorio = Host.follow(Host.drawer(home, R.id.relatorios), RelatoriosActivity.class);
        View carregando = relatorio.findViewById(R.id.relatorioRelativeLayout);
        // Waiting for the first load's overlay to go away means the later GONE check shows the
        // failed filter hid it again.
        Host.until(() -> carregando.getVisibility() == View.GONE);
        // With the stub stopped, the filter's request fails as it would with no network.
        stub.parar();
        Host.tap(relatorio, R.id.botaoFiltrar);
        Host.toast("Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!");
        assertEquals(View.GONE, carregando.getVisibility());
    }

    @Test
    public void ticketLinkOpensInBilheteActivity() {
        RelatoriosActivity relatorio = relatorio();
        // Row 1 is Seninha 1001, whose link leads to the ticket page for that id.
        Host.tap(linha(relatorio, 1).findViewById(R.id.link));
        BilheteActivity bilhete = Host.follow(relatorio, BilheteActivity.class);
        String link = bilhete.getIntent().getStringExtra("link_bilhete");
        assertTrue(link, link.endsWith("/bilhete?id=1001"));
        WebView pagina = bilhete.findViewById(R.id.webViewBilhete);
        // The WebView loads exactly the link passed in the intent extra.
        assertEquals(link, shadowOf(pagina).getLastLoadedUrl());
    }
}
