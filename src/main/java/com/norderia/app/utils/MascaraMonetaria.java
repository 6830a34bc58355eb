package com.norderia.app.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Currency mask for the amount field: the typed digits are cents and show up as
 * "R$0,01", "R$0,12", "R$1,25", "R$1234,56" (no space and no thousands separator). With no
 * digits, or only zeros, the field is left empty.
 */
public class MascaraMonetaria implements TextWatcher {

    private final EditText campo;
    private final Context context;
    private boolean isUpdating = false;

    public MascaraMonetaria(EditText campo, Context context) {
        this.campo = campo;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text below calls this method again; the flag makes that call return early.
        if (isUpdating) {
            return;
        }

        String digitos = s.toString().replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        String formatado = "";
        if (!digitos.equals("")) {
            while (digitos.length() < 3) {
                digitos = "0" + digitos;
            }
            int corte = digitos.length() - 2;
            formatado = "R$" + digitos.substring(0, corte) + "," + digitos.substring(corte);
        }

        if (!formatado.equals(s.toString())) {
            isUpdating = true;
            s.replace(0, s.length(), formatado);
            isUpdating = false;
            // The cursor stays at the end, where the next digit goes.
            Selection.setSelection(s, s.length());
        }
    }

    /**
     * Text with a decimal point, as accepted by Double.parseDouble and SQLite's sum: "R$12,50",
     * "R$ 1.234,50" and "12,50" give "12.50" and "1234.50". Text that already has a decimal point
     * ("12.50") comes back unchanged, without "R$" or spaces.
     */
    public static String formatPriceSave(String price) {
        String valor = price.replace("R$", "").replaceAll("[\\s\\u00A0]", "");
        if (valor.contains(",")) {
            valor = valor.replace(".", "").replace(",", ".");
        }
        return valor;
    }

    /**
     * A decimal-point amount in reais, formatted for display the way pt-BR NumberFormat writes it:
     * "1234.5" gives "R$ 1.234,50" (the space is NumberFormat's U+00A0).
     */
    public static String formatTextPrice(String price) {
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(Double.parseDouble(price));
    }
}
