/*
 * Exercises navigation from the home screen: each home card and each navigation-drawer item must
 * start its expected activity, and the module host keeps its state when recreated. A final test
 * covers the confirm dialog. Every flow starts by logging in through Host.login and following the
 * MainActivity the login screen starts. Host.follow and Host.next consume the next started intent,
 * so each tap is checked before the next one is made. The shared routes helper taps all seven
 * drawer items and ends with logout, which must finish the screen it was run on.
 */
package com.norderia.app;

import android.app.Activity;
import android.widget.EditText;

import com.norderia.app.model.CustomDialog;
import com.norderia.app.views.CaixaActivity;
import com.norderia.app.views.ConfiguracoesActivity;
import com.norderia.app.views.LoginActivity;
import com.norderia.app.views.MainActivity;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.NordeRiaActivity;
import com.norderia.app.views.PerfilActivity;
import com.norderia.app.views.PinActivity;
import com.norderia.app.views.RelatoriosActivity;
import com.norderia.app.views.SelecionarResultadosModulosActivity;
import com.norderia.app.views.ZooActivity;
import com.norderia.app.views.ZooSelecionaDataExtracaoActivity;
import com.norderia.app.views.ZooSelecionaJogo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit builds a new test instance for each method, so each test gets its own Stub rule.
     */
    @Rule
    public Stub stub = new Stub();

    @Test
    public void homeCardsOpenTheirScreensAndSairLogsOut() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        // Parallel to screens below: the card at index i must open screens.get(i), so a new card
        // needs an entry at the same index in both lists.
        List<String> cards = Arrays.asList("VENDER", "CAIXA", "RESULTADOS", "PIN", "PERFIL", "SAIR");
        List<Class<? extends Activity>> screens = Arrays.asList(ModulosActivity.class, CaixaActivity.class,
                SelecionarResultadosModulosActivity.class, PinActivity.class, PerfilActivity.class, LoginActivity.class);
        // Each tap's intent is consumed by follow before the next tap; a missed follow would leave
        // a stale intent for the next card's check.
        for (int i = 0; i < cards.size(); i++) {
            Host.follow(Host.card(home, cards.get(i)), screens.get(i));
        }
        // SAIR is last in the list, and it opens LoginActivity and is expected to finish home.
        assertTrue(home.isFinishing());
    }

    /** Each of the five screens with the drawer has its own listener: each routes all seven items. */
    @Test
    public void drawerOpensItsScreensAndLogsOutOnEveryScreenThatHasIt() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        // The drawer's configuracao item on home opens ConfiguracoesActivity, which is then routed
        // through every drawer item.
        routes(Host.follow(Host.drawer(home, R.id.configuracao), ConfiguracoesActivity.class));
        ModulosActivity modulos = Host.follow(Host.card(home, "VENDER"), ModulosActivity.class);
        NordeRiaActivity zoo = Host.follow(Host.card(modulos, "Jogo do Bicho"), NordeRiaActivity.class);
        // No tap is made here: this module's NordeRiaActivity starts the date screen by itself
        // once set up.
        ZooSelecionaDataExtracaoActivity datas = Host.follow(zoo, ZooSelecionaDataExtracaoActivity.class);
        // The label must match a date card's text exactly, for example "PPT: 09:20"; Host.card
        // waits up to 15 seconds for it.
        ZooSelecionaJogo jogos = Host.follow(Host.card(datas, "PPT: 09:20"), ZooSelecionaJogo.class);
        routes(Host.follow(Host.card(jogos, "Milhar"), ZooActivity.class));
        // jogos and datas already had their single started intent consumed by the follows above,
        // so routes sees only the drawer's intents.
        routes(jogos);
        routes(datas);
        // Home is routed through routes' MainActivity branch, which also builds each screen it
        // starts.
        routes(home);
    }

    /** A recreated module host keeps its fragment and opens Zoo once; Up with no fragment closes it. */
    @Test
    public void moduleHostKeepsItsStateWhenRecreatedAndUpClosesItWithNoFragment() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        ModulosActivity modulos = Host.follow(Host.card(home, "VENDER"), ModulosActivity.class);
        // The controller is built directly instead of through Host.follow because recreate() needs
        // the ActivityController, not only the activity.
        ActivityController<NordeRiaActivity> seninha =
                Robolectric.buildActivity(NordeRiaActivity.class, Host.next(Host.card(modulos, "Seninha"))).setup();
        Host.type(seninha.get(), R.id.cliente, "Maria");
        // After recreation, the client field must still hold the typed "Maria".
        assertEquals("Maria", ((EditText) seninha.recreate().get().findViewById(R.id.cliente)).getText().toString());

        ActivityController<NordeRiaActivity> zoo =
                Robolectric.buildActivity(NordeRiaActivity.class, Host.next(Host.card(modulos, "Jogo do Bicho"))).setup();
        // The zoo host starts the date screen on setup; that intent is consumed here, so the null
        // check below only sees starts after recreation.
        Host.follow(zoo.get(), ZooSelecionaDataExtracaoActivity.class);
        zoo.recreate();
        assertNull(shadowOf(zoo.get()).getNextStartedActivity());
        // clickMenuItem returns true when the Up item was handled; with no fragment shown,
        // handling it must finish the host.
        assertTrue(shadowOf(zoo.get()).clickMenuItem(android.R.id.home));
        assertTrue(zoo.get().isFinishing());
    }

    @Test
    public void confirmDialogTellsWhetherTheUserConfirmed() {
        // The login screen is only a context for the dialog; no login is made.
        LoginActivity login = Host.start(LoginActivity.class);
        for (int botao : new int[]{R.id.btn_yes, R.id.btn_no}) {
            // A fresh dialog is used for each button, so confirmado cannot carry over from the
            // previous pass.
            CustomDialog dialog = new CustomDialog(login);
            dialog.show();
            Host.tap(dialog.findViewById(botao));
            // confirmado is true only after btn_yes; btn_no leaves it false.
            assertEquals(botao == R.id.btn_yes, dialog.confirmado);
            assertFalse(dialog.isShowing());
        }
    }

    /** Taps every drawer item, logout last; from home each screen started is also opened. */
    private static void routes(Activity screen) {
        // items and screens are parallel: items[i] must start screens.get(i), and logout is last
        // so every earlier item is tapped on a screen that is not yet finishing.
        int[] items = {R.id.home, R.id.caixa, R.id.relatorios, R.id.pin, R.id.conta, R.id.configuracao, R.id.logout};
        List<Class<? extends Activity>> screens = Arrays.asList(MainActivity.class, CaixaActivity.class,
                RelatoriosActivity.class, PinActivity.class, PerfilActivity.class, ConfiguracoesActivity.class,
                LoginActivity.class);
        for (int i = 0; i < items.length; i++) {
            // Only from home is each started screen built and set up through Host.follow; other
            // screens just have the started intent's class name compared.
            if (screen instanceof MainActivity) {
                Host.follow(Host.drawer(screen, items[i]), screens.get(i));
            } else {
                // Host.next pops the intent, so the next item's check never sees this one.
                String started = Host.next(Host.drawer(screen, items[i])).getComponent().getClassName();
                assertEquals(screens.get(i).getName(), started);
            }
        }
        assertTrue(screen.isFinishing());
    }
}
