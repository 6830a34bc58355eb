/*
 * Checks MascaraMonetaria both as a text watcher that reads typed digits as cents and through its
 * static helpers that turn shown prices into saved ones and back.
 */
package com.norderia.app;

import android.widget.EditText;

import com.norderia.app.utils.MascaraMonetaria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MascaraMonetariaTest {

    @Test
    public void typedDigitsAreCents() {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.addTextChangedListener(new MascaraMonetaria(campo, campo.getContext()));
        // The digits so far are read as cents: "1" gives R$0,01, "125" gives R$1,25 and "125000"
        // gives R$1250,00, with no thousands separator while typing.
        String[] vistos = {"R$0,01", "R$0,12", "R$1,25", "R$12,50", "R$125,00", "R$1250,00"};
        String digitos = "125000";
        for (int i = 0; i < digitos.length(); i++) {
            campo.append(digitos.substring(i, i + 1));
            assertEquals(vistos[i], campo.getText().toString());
        }
        // Deleting the last character of "R$1250,00" leaves 12500 cents, so the mask reshows
        // R$125,00.
        campo.getText().delete(campo.length() - 1, campo.length());
        assertEquals("R$125,00", campo.getText().toString());
    }

    @Test
    public void savedAndShownPrices() {
        assertEquals("12.50", MascaraMonetaria.formatPriceSave("R$12,50"));
        // The symbol, the no-break space and the thousands dot are dropped, and the comma becomes
        // a dot: "R$ 1.234,50" gives "1234.50".
        assertEquals("1234.50", MascaraMonetaria.formatPriceSave("R$\u00a01.234,50"));
        assertEquals("12.50", MascaraMonetaria.formatPriceSave("12.50"));
        // The output is padded to two decimals with a thousands dot: "1234.5" gives "R$ 1.234,50".
        assertEquals("R$\u00a01.234,50", MascaraMonetaria.formatTextPrice("1234.5"));
        assertEquals("R$\u00a00,05", MascaraMonetaria.formatTextPrice("0.05"));
    }
}
