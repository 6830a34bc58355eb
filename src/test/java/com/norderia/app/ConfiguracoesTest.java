/*
 * Saves printer settings from the drawer's settings screen, reopens the screen to see them shown
 * again, and then reaches a module's results screen. There it reads the delay setting the results
 * screen loaded. This covers the round trip from saving through display to use in printing.
 */
package com.norderia.app;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.norderia.app.views.ConfiguracoesActivity;
import com.norderia.app.views.MainActivity;
import com.norderia.app.views.ResultadoActivity;
import com.norderia.app.views.SelecionarResultadosModulosActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {

    @Rule
    public Stub stub = new Stub();

    @Test
    public void printerSettingsSavedShownAgainAndReadForPrinting() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        ConfiguracoesActivity conf = Host.follow(Host.drawer(home, R.id.configuracao), ConfiguracoesActivity.class);
        ((CheckBox) conf.findViewById(R.id.ckAtivarDelayImpressao)).setChecked(true);
        ((Spinner) conf.findViewById(R.id.spImpressora)).setSelection(2);
        ((Spinner) conf.findViewById(R.id.spTamanhoImpressao)).setSelection(2);
        ((Spinner) conf.findViewById(R.id.spLimite)).setSelection(3);
        Host.tap(conf, R.id.salvar);
        home = Host.follow(conf, MainActivity.class);
        // Saving sends the seller back to MainActivity and finishes the settings screen.
        assertTrue(conf.isFinishing());

        conf = Host.follow(Host.drawer(home, R.id.configuracao), ConfiguracoesActivity.class);
        assertTrue(((CheckBox) conf.findViewById(R.id.ckAtivarDelayImpressao)).isChecked());
        // Positions 2, 2 and 3 come back as "58mm", "Grande" and "1000", so each spinner restores
        // its saved position.
        assertEquals("58mm", ((Spinner) conf.findViewById(R.id.spImpressora)).getSelectedItem());
        assertEquals("Grande", ((Spinner) conf.findViewById(R.id.spTamanhoImpressao)).getSelectedItem());
        assertEquals("1000", ((Spinner) conf.findViewById(R.id.spLimite)).getSelectedItem());

        SelecionarResultadosModulosActivity modulos =
                Host.follow(Host.card(home, "RESULTADOS"), SelecionarResultadosModulosActivity.class);
        // The RESULTADOS card opens the module list, and a module card then opens
        // ResultadoActivity.
        ResultadoActivity resultado = Host.follow(Host.card(modulos, "Seninha"), ResultadoActivity.class);
        // The checked box reaches the results screen as the string "1" in its delayImpressao
        // field, which is read by reflection.
        assertEquals("1", ReflectionHelpers.getField(resultado, "delayImpressao"));
    }
}
