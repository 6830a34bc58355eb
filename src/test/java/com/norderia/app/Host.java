package com.norderia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norderia.app.views.LoginActivity;
import com.norderia.app.views.MainActivity;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.NordeRiaActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app the way a person does: types, taps, and waits for the server's answers. */
public class Host {

    public static final String EMAIL = "vendedor@norderia.com";
    public static final String SENHA = "123456";

    /** Runs the main looper until the condition holds (AsyncTasks answer on real threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start the given one, and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    public static void tap(View view) {
        assertNotNull(view);
        view.performClick();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Waits for a toast with that text. */
    public static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the finish button with the stub stopped: the error shows, and the button is back for another try. */
    public static void semRede(Stub stub, Activity tela, int finalizar) {
        stub.parar();
        tap(tela, finalizar);
        toast("Erro ao submeter dados ao servidor (Erro 002). Tente novamente!");
        Button botao = tela.findViewById(finalizar);
        assertEquals("Finalizar true", botao.getText() + " " + botao.isEnabled());
    }

    /** Logs in at the launcher and returns the login screen, which has started MainActivity. */
    public static LoginActivity login(String email, String senha) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, senha);
        tap(login, R.id.btn_login);
        return login;
    }

    /** Taps the drawer (NavigationView nv) item with that id; returns the activity. */
    public static <T extends Activity> T drawer(T activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(item, 0);
        return activity;
    }

    /** Waits until a card labelled with that text shows, and taps it; returns the activity. */
    public static <T extends Activity> T card(T activity, String label) {
        View[] found = new View[1];
        until(() -> (found[0] = card(activity.getWindow().getDecorView(), label)) != null);
        tap(found[0]);
        return activity;
    }

    private static View card(View view, String label) {
        if (view instanceof CardView && ((CardView) view).getChildAt(0) instanceof TextView
                && label.equals(((TextView) ((CardView) view).getChildAt(0)).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = card(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From the launcher: logs in, taps VENDER, then the module's card; returns the module's screen. */
    public static NordeRiaActivity vender(String modulo) {
        MainActivity home = follow(login(EMAIL, SENHA), MainActivity.class);
        tap(home, 0); // card VENDER
        ModulosActivity modulos = follow(home, ModulosActivity.class);
        return follow(card(modulos, modulo), NordeRiaActivity.class);
    }
}
