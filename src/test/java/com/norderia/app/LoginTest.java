/*
 * Checks login against the stub. Good credentials start MainActivity, finish the login screen and
 * store a token in shared preferences. A wrong password shows the server's message and nothing is
 * started.
 */
package com.norderia.app;

import android.content.Context;

import com.norderia.app.views.LoginActivity;
import com.norderia.app.views.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public Stub stub = new Stub();

    @Test
    public void sellerLogsInAndReachesHomeWithTokenStored() {
        LoginActivity login = Host.login(Host.EMAIL, Host.SENHA);
        Host.follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // Only non-emptiness is checked; the default "" makes a missing token fail the same way.
        String token = login.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("token", "");
        assertFalse(token.isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = Host.login(Host.EMAIL, "errada");
        // Waits for any toast before comparing the text, so a different message fails with a text
        // diff instead of a timeout.
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("E-mail ou senha inválidos!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // getNextStartedActivity is null, so the rejected login started no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
