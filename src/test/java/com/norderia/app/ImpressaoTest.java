package com.norderia.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.ParcelUuid;
import android.view.ViewGroup;

import com.norderia.app.views.MainActivity;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.ResultadoActivity;
import com.norderia.app.views.SelecionarResultadosModulosActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImpressaoTest {

    @Rule
    public Stub stub = new Stub();

    static final String ESC = "\u001b!";

    /**
     * Pairs a headset and then a serial-port printer, taps Imprimir and returns what reached the
     * printer (ISO-8859-1), once the screen has gone back to the module list.
     */
    static String imprimir(ResultadoActivity resultado) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice fone = ShadowBluetoothDevice.newInstance("10:20:30:40:50:60");
        shadowOf(fone).setUuids(new ParcelUuid[]{ParcelUuid.fromString("0000110b-0000-1000-8000-00805f9b34fb")});
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(impressora).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb")});
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(fone, impressora)));

        InputStream papel = shadowOf(impressora.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream impresso = new ByteArrayOutputStream();
        Thread leitor = new Thread(() -> {
            try {
                for (int b; (b = papel.read()) != -1; ) {
                    impresso.write(b);
                }
            } catch (Exception ignored) { }
        });
        leitor.setDaemon(true);
        leitor.start();
        Host.tap(resultado, R.id.imprimir_aposta);
        Intent depois = Host.next(resultado);
        assertEquals(ModulosActivity.class.getName(), depois.getComponent().getClassName());
        leitor.join(5000);
        return impresso.toString("ISO-8859-1");
    }

    @Test
    public void saleReceiptPrintedWithEmphasisCodes() throws Exception {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        String papel = imprimir(PinTest.vender(home, "483920"));
        assertTrue(papel, papel.startsWith(ESC + "\u0020  NORDERIA\n" + ESC + "\u0008Seninha\n" + ESC + "\u0008Aposta N 1001\n"));
        assertTrue(papel, papel.contains(ESC + "\u0003Cliente: Maria Souza\n"));
        assertTrue(papel, papel.contains(ESC + "\u0008Numeros: 03 17 42 50 60\n"));
        assertTrue(papel, papel.contains(ESC + "\u0008Valor: R$ 5,00\n"));
        assertTrue(papel, papel.endsWith(ESC + "\u0010Boa sorte!\n" + ESC + "\u0003\n\n\n\n\n"));
    }

    @Test
    public void secondCopyIsAskedForAndPrintedAsSuch() throws Exception {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        Intent segundaVia = new Intent(PinTest.vender(home, "483920").getIntent()).putExtra("segunda_via_id", "segunda_via_id");
        String papel = imprimir(Robolectric.buildActivity(ResultadoActivity.class, segundaVia).setup().get());
        assertTrue(papel, papel.startsWith(ESC + "\u0020  NORDERIA\n" + ESC + "\u0008SEGUNDA VIA\n"));
    }

    @Test
    public void noPrinterPairedShowsTheConnectionError() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        ResultadoActivity resultado = PinTest.vender(home, "483920");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice fone = ShadowBluetoothDevice.newInstance("10:20:30:40:50:60");
        shadowOf(fone).setUuids(new ParcelUuid[]{ParcelUuid.fromString("0000110b-0000-1000-8000-00805f9b34fb")});
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(fone)));
        Host.tap(resultado, R.id.imprimir_aposta);
        Host.toast("Erro ao conectar a impressora, verifique se ela está ligada e tente novamente");
    }

    @Test
    public void shareSendsTheTicketLink() {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        ResultadoActivity resultado = PinTest.vender(home, "483920");
        Host.tap(resultado, R.id.compartilhar);
        Intent escolha = Host.next(resultado);
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals(resultado.getIntent().getStringExtra("link_whatsapp"), envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moduleRulesAndDrawsPrinted() throws Exception {
        MainActivity home = Host.follow(Host.login(Host.EMAIL, Host.SENHA), MainActivity.class);
        Host.tap(home, 2);
        SelecionarResultadosModulosActivity modulos = Host.follow(home, SelecionarResultadosModulosActivity.class);
        ViewGroup cards = modulos.findViewById(R.id.cardViewLayout);
        Host.until(() -> cards.getChildCount() > 0);
        Host.tap(cards.getChildAt(0));
        ResultadoActivity resultado = Host.follow(modulos, ResultadoActivity.class);
        assertEquals("imprimirResultados", resultado.getIntent().getStringExtra("acao"));
        String papel = imprimir(resultado);
        assertTrue(papel, papel.startsWith(ESC + "\u0020  REGRAS\n" + ESC + "\u0008Seninha\n"
                + ESC + "\u0003Escolha de 5 a 10 dezenas entre 01 e 60.\n"));
        assertTrue(papel, papel.contains(ESC + "\u0003N 101 "));
        assertTrue(papel, papel.contains("(encerrado)\n"));
    }
}
