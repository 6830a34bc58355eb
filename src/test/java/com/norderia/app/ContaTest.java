/*
 * Covers the account flows reached from the login screen and the profile: sign-up followed by a
 * login with the new account, the password-recovery screen and its up arrow, and a password
 * change. In that change the new password must work afterwards and the old one must be refused.
 */
package com.norderia.app;

import com.norderia.app.views.CadastroActivity;
import com.norderia.app.views.LoginActivity;
import com.norderia.app.views.MainActivity;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.PerfilActivity;
import com.norderia.app.views.RecuperarSenhaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContaTest {

    @Rule
    public Stub stub = new Stub();

    @Test
    public void newSellerRegistersFromLoginLinkThenLogsIn() {
        LoginActivity login = Host.start(LoginActivity.class);
        Host.tap(login, R.id.link_cadastro);
        CadastroActivity cadastro = Host.follow(login, CadastroActivity.class);
        Host.type(cadastro, R.id.input_name, "Maria Souza");
        Host.type(cadastro, R.id.input_email, "maria@norderia.com");
        Host.type(cadastro, R.id.input_phone, "(81)98888-7777");
        Host.type(cadastro, R.id.input_password, "segredo");
        Host.type(cadastro, R.id.input_confirm_password, "segredo");
        Host.tap(cadastro, R.id.cadastro);
        Host.follow(cadastro, MainActivity.class);
        // Sign-up leaves a non-empty token in the same preferences file that login writes.
        assertFalse(cadastro.getSharedPreferences("MyPrefsFile", 0).getString("token", "").isEmpty());
        // Sending the same data again must be refused as an email already registered.
        Host.tap(cadastro, R.id.cadastro);
        Host.toast("E-mail já cadastrado!");
        Host.follow(Host.login("maria@norderia.com", "segredo"), MainActivity.class);
    }

    @Test
    public void forgottenPasswordOpensWithUpArrow() {
        LoginActivity login = Host.start(LoginActivity.class);
        Host.tap(login, R.id.link_recuperar);
        RecuperarSenhaActivity recuperar = Host.follow(login, RecuperarSenhaActivity.class);
        assertEquals("Recuperar senha", recuperar.getSupportActionBar().getSubtitle());
        // The up arrow arrives as android.R.id.home, and handling it finishes the screen.
        assertTrue(shadowOf(recuperar).clickMenuItem(android.R.id.home));
        assertTrue(recuperar.isFinishing());
    }

    @Test
    public void passwordChangesOnlyWithTheRightCurrentPassword() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        PerfilActivity perfil = Host.follow(Host.card(home, "PERFIL"), PerfilActivity.class);
        Host.type(perfil, R.id.senhaAtualEdt, "errada");
        Host.type(perfil, R.id.novaSenhaEdt, "654321");
        Host.type(perfil, R.id.confirmaSenhaEdt, "654321");
        Host.tap(perfil, R.id.buttonAlterarSenha);
        // With a wrong current password the change fails and this generic error toast appears.
        Host.toast("Houve um erro ao realizar a operação! Tente novamente!");
        Host.type(perfil, R.id.senhaAtualEdt, Host.SENHA);
        Host.tap(perfil, R.id.buttonAlterarSenha);
        // With the right current password the change succeeds and the profile screen moves on to
        // ModulosActivity.
        Host.follow(perfil, ModulosActivity.class);
        Host.follow(Host.login(Host.EMAIL, "654321"), MainActivity.class);
        Host.login(Host.EMAIL, Host.SENHA);
        // The old password no longer logs in after the change.
        Host.toast("E-mail ou senha inválidos!");
    }
}
