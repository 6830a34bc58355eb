/*
 * Checks the seller's cash screen against the stub's data, which the rule seeds with two bets
 * dated yesterday. The test logs in, sells one PIN bet today, and opens the second home card. It
 * expects one row per day, today first. It then opens yesterday's row and checks the detail: money
 * in, prizes paid out, and the balance.
 */
package com.norderia.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norderia.app.views.CaixaActivity;
import com.norderia.app.views.DetalhesRegistroActivity;
import com.norderia.app.views.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CaixaTest {

    /** Yesterday: a won bet (R$ 2,00, prize R$ 50,00) and a cancelled one (R$ 3,00). */
    @Rule
    public Stub stub = new Stub(dados -> dados.replace("\"apostas\": []", "\"apostas\": ["
            + aposta("1001", "2", "2.00", "50.00") + "," + aposta("1002", "3", "3.00", "0.00") + "]"));

    /**
     * Returns the date that many days before today, in the given pattern; Locale.US keeps the
     * digits ASCII.
     */
    static String dia(int antes, String formato) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, -antes);
        return new SimpleDateFormat(formato, Locale.US).format(dia.getTime());
    }

    static String aposta(String id, String situacao, String valor, String premio) {
        // Ordinary %s indexes ignore explicit ones: id fills the first %s, the date the second,
        // %1$s reuses id in cliente, and %2$s reuses the date in dataHora. Then situacao, valor
        // and premio fill the last three %s.
        return String.format("{\"id\":\"%s\",\"vendedor_id\":\"1\",\"modulo_id\":\"1\",\"sorteio_id\":\"100\","
                + "\"sorteio_datahora\":\"%s 19:00:00\",\"cliente\":\"Cliente %1$s\",\"palpite\":\"01,02,03,04,05\","
                + "\"cotacao_id\":\"1\",\"dataHora\":\"%2$s 10:00:00\",\"situacao\":\"%s\",\"valor\":\"%s\","
                + "\"premio\":\"%s\"}", id, dia(1, "yyyy-MM-dd"), situacao, valor, premio);
    }

    static String texto(View view, int id) {
        // The screen's currency text may contain a non-breaking space after R$, so it is turned
        // into a plain space before comparing.
        return ((TextView) view.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void cashRowsPerDayAndTheirDetail() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        PinTest.vender(home, "483920");
        Host.tap(home, 1);
        CaixaActivity caixa = Host.follow(home, CaixaActivity.class);
        ViewGroup linhas = caixa.findViewById(R.id.layoutCaixa);
        // Seven rows: today plus the six days before, as checked for index 0 and index 6.
        Host.until(() -> linhas.getChildCount() == 7);

        View hoje = linhas.getChildAt(0);
        assertEquals(dia(0, "dd/MM/yyyy"), texto(hoje, R.id.txData));
        // Today holds only the PIN sale, because both seeded bets are yesterday's.
        assertEquals("R$ 5,00", texto(hoje, R.id.txEntrada));
        assertEquals("R$ 0,00", texto(hoje, R.id.txSaida));
        assertEquals("R$ 5,00", texto(hoje, R.id.txValor));
        assertEquals(dia(6, "dd/MM/yyyy"), texto(linhas.getChildAt(6), R.id.txData));
        assertEquals("R$ 0,00", texto(linhas.getChildAt(6), R.id.txEntrada));

        Host.tap(linhas.getChildAt(1));
        DetalhesRegistroActivity detalhes = Host.follow(caixa, DetalhesRegistroActivity.class);
        View tela = detalhes.getWindow().getDecorView();
        assertEquals(dia(1, "dd/MM/yyyy"), texto(tela, R.id.data));
        assertEquals("R$ 2,00", texto(tela, R.id.entrada));
        assertEquals("R$ 50,00", texto(tela, R.id.saida));
        // Money in counts only the won bet's 2,00 and not the cancelled 3,00; the prize paid is
        // 50,00, so 2,00 - 50,00 = -48,00.
        assertEquals("-R$ 48,00", texto(tela, R.id.valor));
    }
}
