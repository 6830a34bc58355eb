package com.norderia.app.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Máscara monetária do campo de valor: os dígitos digitados são centavos e aparecem como
 * "R$0,01", "R$0,12", "R$1,25", "R$1234,56" (sem espaço e sem separador de milhar). Sem dígitos,
 * ou só zeros, o campo fica vazio.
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
        // A troca do texto abaixo chama este método de novo; o flag faz essa chamada voltar logo.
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
            // O cursor fica no fim, onde o próximo dígito entra.
            Selection.setSelection(s, s.length());
        }
    }

    /**
     * Texto com ponto decimal, que Double.parseDouble e o sum do SQLite aceitam: "R$12,50",
     * "R$ 1.234,50" e "12,50" dão "12.50" e "1234.50". Um texto já com ponto decimal ("12.50")
     * volta igual, sem "R$" nem espaços.
     */
    public static String formatPriceSave(String price) {
        String valor = price.replace("R$", "").replaceAll("[\\s\\u00A0]", "");
        if (valor.contains(",")) {
            valor = valor.replace(".", "").replace(",", ".");
        }
        return valor;
    }

    /**
     * Valor com ponto decimal em reais para exibir, como o NumberFormat de pt-BR o escreve:
     * "1234.5" dá "R$ 1.234,50" (o espaço é o U+00A0 do NumberFormat).
     */
    public static String formatTextPrice(String price) {
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(Double.parseDouble(price));
    }
}
