/*
 * Fetches a ticket's text from the server and prints it on a paired Bluetooth printer, then
 * returns to ModulosActivity. A click on the print button runs imprimir(), which disables the
 * button, starts a 10 s fallback timer and launches TarefaAssincrona to download the text. Its
 * onPostExecute() runs findBT(), openBT(), sendData() and closeBT() in that order: findBT() sets
 * mmDevice, uid and nomeImpressora, openBT() turns them into a socket and streams, and
 * sendData()/writeWithFormat() write to those streams. myLabel doubles as the status channel,
 * since onPostExecute() decides whether to send by reading the text openBT() left there.
 */
package com.norderia.app.views;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Set;
import java.util.UUID;

public class ResultadoActivity extends AppCompatActivity
{
	/**
	 * Appended to the print URL; becomes "&2avia=sim" only when the segunda_via_id extra is the
	 * literal string "segunda_via_id".
	 */
	String atributoAdicional = "";
	final Activity activity = this;
	String tag = "sistema";
	/**
	 * Holds the downloaded response; sendData() splits it on '|' into printed lines.
	 */
	String textoImpressao;
	int counter;

	String delayImpressao = "";
	String tamanhoImpressora = "";

	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	String nomeImpressora;
	/**
	 * Bytes of the incoming line not yet terminated by a newline; readBufferPosition is the next
	 * free index, and both are reset by beginListenForData().
	 */
	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * Volatile because the listener thread polls it while closeBT() sets it from the main thread.
	 */
	volatile boolean stopWorker;
	/**
	 * findBT() compares paired devices' addresses with these three constants; a match is chosen
	 * without inspecting the device's UUIDs.
	 */
	private static final String Innerprinter_Address = "00:11:22:33:44:55";
	private static final String Innerprinter_Address2 = "00:AA:11:BB:22:CC";
	private static final String impressoraEmbutida1 = "1F:1F:1F:1F:1F:1F";
	/**
	 * Appended to the print URL before atributoAdicional; set to "&tipo=regras" for the
	 * imprimirResultados action.
	 */
	String complementoImpressao = "";

	/**
	 * UUID string for the RFCOMM socket, assigned by findBT() only when a device matches and read
	 * by openBT().
	 */
	String uid;
	String tamanhoImpressao = "";

	TextView myLabel;
	TextView txConfirmacao;
	Button botaoImprimir;
	Button botaoVoltar;
	Button compartilhaWhatsApp;
	Button bt_compartilhar_imagem;
	Button bt_compartilhar_whatsapp;
	SharedPreferences configuracoes;
	String acao;
	String urlImpressao;
	String token;
	String aposta_id;
	String segunda_via_id;
	String link_imagem = "";
	String link_whatsapp;
	CountDownTimer timerImpressao;
	private static final Object MESSAGE_WRITE  = "";
	public static final String MY_PREFS_NAME = "MyPrefsFile";
	Util util;
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;
	String TAG = "sistema";
	/**
	 * Reads the session token from MyPrefsFile and the extras acao, aposta_id, segunda_via_id and
	 * link_whatsapp; acao is dereferenced with equals(), so the launching intent must supply it.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultado_apostas);

		util = new Util(ResultadoActivity.this);

		// Must run before the getSupportActionBar() calls below, which use the toolbar installed
		// here as the action bar.
		setupToolbar();

		SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
		loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();
		token = prefs.getString("token",  "");

		aposta_id = getIntent().getStringExtra("aposta_id");
		Log.e("sistema","id atual: "+aposta_id); 

		segunda_via_id = getIntent().getStringExtra("segunda_via_id");

		link_whatsapp = getIntent().getStringExtra("link_whatsapp");

		configuracoes = getSharedPreferences("configuracoes", MODE_PRIVATE);
		delayImpressao =  configuracoes.getString("delayImpressao",  "");
		tamanhoImpressora =  configuracoes.getString("tamanhoImpressora",  "");

		tamanhoImpressao =  configuracoes.getString("tamanhoImpressao",  "");
		scriptImpressaoTabela = "tabela_android.php";
		scriptImpressaoImpressao = "impressao_android2.php";


		acao = getIntent().getStringExtra("acao");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.app_cliente);
		getSupportActionBar().setSubtitle("Impressão");

		myLabel = findViewById(R.id.label);
		txConfirmacao = findViewById(R.id.txConfirmacao);
		botaoImprimir = findViewById (R.id.imprimir_aposta);
		botaoVoltar = findViewById (R.id.voltar);
		compartilhaWhatsApp = findViewById (R.id.compartilhar);

		configuracoes = getSharedPreferences("configuracoes", MODE_PRIVATE);
		delayImpressao =  configuracoes.getString("delayImpressao",  "");
		tamanhoImpressora =  configuracoes.getString("tamanhoImpressora",  "");
		scriptImpressaoTabela = "tabela_android";
		scriptImpressaoImpressao = "impressao_android";

		// Picks the heading from acao; only imprimirResultados also hides the back button and asks
		// the server for the rules text.
		if (acao.equals("2Via")) {
			txConfirmacao.setText("Impressão de 2Via \n N°"+aposta_id);

		}
		else if (acao.equals("imprimirResultados")) {
			txConfirmacao.setText("Impressão de resultados");
			botaoVoltar.setVisibility(View.GONE);
			complementoImpressao = "&tipo=regras";
		}
		else
		{
			txConfirmacao.setText("Palpite salvo com sucesso!");
		}

		txConfirmacao.setPaintFlags(txConfirmacao.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);

		// Evaluated after the acao branch, so a second-copy request overwrites whatever heading
		// that branch set.
		if (segunda_via_id != null && !segunda_via_id.isEmpty())
			if (segunda_via_id.equals("segunda_via_id"))
			{
				atributoAdicional = "&2avia=sim";
				txConfirmacao.setText("Impressão de 2ª Via \n "+aposta_id);
				txConfirmacao.setPaintFlags(txConfirmacao.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
				botaoVoltar.setVisibility(View.INVISIBLE);
			}

		botaoImprimir.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				imprimir(v);
			}
		});

		botaoVoltar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				novaAposta();
			}
		});

		// Shares link_whatsapp as the text extra through the system chooser, so the user picks the
		// target app.
		compartilhaWhatsApp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/html");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link_whatsapp);
				startActivity(Intent.createChooser(sharingIntent, "Compartilhar..."));
			}
		});

	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Starts ModulosActivity without finishing this one; closeBT() also calls it after a completed
	 * print.
	 */
	public void novaAposta()
	{
		Intent intent = new Intent(ResultadoActivity.this, ModulosActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(ResultadoActivity.this, ModulosActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {

		// For 2Via, Up behaves like Back and finishes this screen; otherwise ModulosActivity is
		// opened and this one stays in the stack.
		if (acao.equals("2Via")) {
			onBackPressed();
		}else {
			Intent intent = new Intent(ResultadoActivity.this, ModulosActivity.class);
			startActivity(intent);
		}
		return true;
	}

	public void desativaControles()
	{
		botaoImprimir.setEnabled(false);
		botaoImprimir.setText("Aguarde...");
	}

	public void ativaControles()
	{
		botaoImprimir.setEnabled(true);
		botaoImprimir.setText("Imprimir");
	}

	/**
	 * Disabling the button first keeps a second click from starting an overlapping download and
	 * connection until ativaControles() runs.
	 */
	public void imprimir(View v)
	{
		desativaControles();

		// Gives the button back after 10 s even if no printer answers. sendData() can re-enable it
		// sooner on error, and a finished print cancels it and re-enables it at once.
		timerImpressao = new CountDownTimer(10000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				myLabel.setText("Houve um erro ao imprimir, verifique a impressora e tente novamente");
				ativaControles();
			}
		}.start();

		// Example: token "abc", action imprimirResultados, no second copy, id "7" gives util.url +
		// "jsonImpressao?token=abc&tipo=regras&id=7".
		urlImpressao = util.url+"jsonImpressao?token="+token+complementoImpressao+atributoAdicional+"&id="+aposta_id;

		Log.d(tag, "url="+urlImpressao);

		TarefaAssincrona tarefaAssincrona = new TarefaAssincrona();
		tarefaAssincrona.execute(urlImpressao);

	}

	/**
	 * doInBackground() reads the urlImpressao field rather than its argument, so the field must be
	 * set before execute(), as imprimir() does.
	 */
	class TarefaAssincrona extends AsyncTask<String, String, String>
		{
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// On a network failure this is the string "Problema na Rede", which then goes
				// through the same print path as a real ticket.
				textoImpressao = result;

				try
				{
					findBT();
					openBT();
					// openBT() sets this text only once the printer's streams are open.
					if (!myLabel.getText().toString().startsWith("Conexao Bluetooth aberta"))
					{
						Toast.makeText(ResultadoActivity.this, "Erro ao conectar a impressora, verifique se ela está ligada e tente novamente", Toast.LENGTH_LONG).show();
					}
					else
					{
						sendData();
						// closeBT() runs before the timer is cancelled, and it opens
						// ModulosActivity once the streams close.
						closeBT();
						timerImpressao.cancel();
						ativaControles();
					}
				}
				catch (IOException ex)
				{
				}

			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... strings)
			{

				String response = "";

				try
				{
					// readLine() drops line terminators and the lines are appended without a
					// separator, so sendData() depends on '|' alone to break the ticket into
					// lines.
					URL url = new URL(urlImpressao);
					InputStream inputStream = url.openConnection().getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					StringBuilder result = new StringBuilder();
					String line = null;

					while ((line = reader.readLine()) != null)
					{
						result.append(line);
						Log.d(tag, "recebido | "+line);
					}

					inputStream.close();

					response = result.toString();

				}
				catch (Exception e)
				{
					response = "Problema na Rede";
				}

				return response;
			}
		}

	/**
	 * Scans the bonded devices and stops at the first that matches a fixed address or whose first
	 * advertised UUID is one of the two accepted values; nomeImpressora is cleared so the label
	 * names only this scan's match.
	 */
	void findBT()
	{
		try
		{
			nomeImpressora = "";
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null)
			{
				Toast.makeText(this, "Impressora indisponível, verifique se ela está ligada ou em modo de economia de energia e tente novamente.", Toast.LENGTH_LONG).show();
				myLabel.setText("Impressora Bluetooth indisponivel");
				ativaControles();
			}

			if (!mBluetoothAdapter.isEnabled())
			{
				Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// startActivityForResult() returns at once, so the scan below continues without
				// waiting for the user's answer.
				startActivityForResult(enableBluetooth, 0);
			}

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

			if (pairedDevices.size() > 0)
			{
				Toast.makeText(this,  Integer.toString(pairedDevices.size()) + " dispositivos pareados", Toast.LENGTH_LONG).show();

				for (BluetoothDevice device : pairedDevices)
				{
					String name = device.getName();
					String address = device.getAddress(); // MAC address

					Log.d(tag, "Dispositivo pareado: " + name);

					if (device.getAddress().equals(Innerprinter_Address))
					{
				    	mmDevice = device;
						nomeImpressora = "Impressora Sunmi";
						uid = "00001101-0000-1000-8000-00805f9b34fb";
						Log.d(tag, "Impressora encontrada com POS");
						break;
					}

					if (device.getAddress().equals(Innerprinter_Address2))
					{
						mmDevice = device;
						nomeImpressora = "Impressora Sunmi";
						uid = "00001101-0000-1000-8000-00805f9b34fb";
						Log.d(tag, "Impressora encontrada com POS");
						break;
					}


					if (device.getAddress().equals(impressoraEmbutida1))
					{
						mmDevice = device;
						nomeImpressora = "Impressora Embutida(1)";
						uid = "00001101-0000-1000-8000-00805f9b34fb";
						Log.d(tag, "Impressora embutida encontrada");
						break;
					}

					// Only the first UUID of each device is tested; devices reporting none are
					// skipped.
					ParcelUuid[] uuids = device.getUuids();
					if (uuids == null)
					{
						Log.d(tag, "Dispositivo com UUID nulo ");
						continue;
					}
					// Mostrar o UUID do dispositivo
					Toast.makeText(this,  name + " " + uuids[0].toString(), Toast.LENGTH_LONG).show();

					if (uuids[0].toString().equals("00001200-0000-1000-8000-00805f9b34fb") || uuids[0].toString().equals("00001101-0000-1000-8000-00805f9b34fb"))
					{
						nomeImpressora = device.getName() ;
						mmDevice = device;
						uid = uuids[0].toString();
						Log.d(tag, "Impressora encontrada "+device.getName());
						break;


					}
				}
				// Reached whenever at least one device is paired, even if none matched, in which
				// case nomeImpressora is still empty.
				myLabel.setText("Impressora Bluetooth encontrada "+nomeImpressora);
				myLabel.setText("Impressora Bluetooth encontrada "+nomeImpressora);
			}
			else
			{
				Toast.makeText(this, "Não foram encontrados dispositivos pareados", Toast.LENGTH_LONG).show();
				// openBT() still runs after this; its label checks keep sendData() from being
				// called.
				myLabel.setText("00- Não foram encontrados dispositivos pareados");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "Não foi possível encontrar dispositivo bluetooth (printStackTrace)", Toast.LENGTH_LONG).show();

		}
	}

	// Preparar e abrir o dispositivo Bluetooth
	void openBT() throws IOException {
		try {
			// An empty uid stops here with no socket; the label then lacks the "Conexao Bluetooth
			// aberta" prefix, so onPostExecute() shows the connection error toast.
			if (uid.length() == 0) {
				myLabel.setText("00- Erro ao identificar o impressora");
				return;
			}

			myLabel.setText("Abrindo impressora bluetooth..." + nomeImpressora);

			UUID uuid = UUID.fromString(uid);
			// First attempt uses the service record for uid; if connect() throws, the reflective
			// channel-1 socket below replaces it.
			mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);

					try
					{
						mmSocket.connect();
						Log.d(tag, "Conectado a impressora");
					}
					catch (IOException e)
					{
						Log.d(tag, "erro ao conectar impressora ="+e.getMessage());
						try
						{
							Log.d(tag, "Erro no mmSocket.connect() ");
							Log.d(tag, "Nova tentativa [fallback]...");

							Toast.makeText(this, "Nova tentativa de conexão...", Toast.LENGTH_LONG).show();

							// Socket RFCOMM no canal 1 via reflexão
							Method m = mmDevice.getClass().getMethod("createRfcommSocket", int.class );
							mmSocket = (BluetoothSocket) m.invoke(mmDevice, 1);
							mmSocket.connect();
						}
						catch (Exception e1)
						{
							mmSocket.connect();
							myLabel.setText("erro ao conectar 001");
							mmSocket.close();
							myLabel.setText("erro ao conectar 002");
							Log.d(tag, "unable to close() socket during connection failure", e1);
							return;
						}
					}
			//fim do fallback
			myLabel.setText("Impressora conectada com sucesso");
			try
			{
				// The streams must exist before beginListenForData() reads mmInputStream; the
				// label is set last because onPostExecute() treats its prefix as proof the
				// connection is ready.
				mmOutputStream = mmSocket.getOutputStream();
				mmInputStream = mmSocket.getInputStream();
				beginListenForData();
				myLabel.setText("Conexao Bluetooth aberta "+nomeImpressora);

			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				closeBT();
			}

		}
		catch(Exception e)
		{
			// Any other exception in this method sends the user to the system Bluetooth settings
			// screen instead of reporting back.
			Log.e(TAG,"Erro ao ativar o bluetooth");
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intent);
		}

	}

	/**
	 * Starts a thread that polls available(), gathers bytes until a newline and posts each
	 * complete line to myLabel through a Handler bound to the calling thread's looper. Example:
	 * bytes 'O','K',10 make the label read "OK" and reset the buffer.
	 */
	void beginListenForData()
	{
		try
		{
			final Handler handler = new Handler();

			final byte delimiter = 10; //This is the ASCII code for a newline character

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			workerThread = new Thread(new Runnable()
			{
				public void run()
				{
					while (!Thread.currentThread().isInterrupted() && !stopWorker)
					{
						try
						{
							int bytesAvailable = mmInputStream.available();

							if (bytesAvailable > 0)
							{
								byte[] packetBytes = new byte[bytesAvailable];
								mmInputStream.read(packetBytes);

								for (int i = 0; i < bytesAvailable; i++)
								{
									byte b = packetBytes[i];
									if (b == delimiter)
									{
										byte[] encodedBytes = new byte[readBufferPosition];
										System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
										final String data = new String(encodedBytes, "US-ASCII");
										readBufferPosition = 0;

										handler.post(new Runnable()
										{
											public void run()
											{
												myLabel.setText(data);
											}
										});

									}
									else
									{
										readBuffer[readBufferPosition++] = b;
									}
								}
							}

						} 
						catch (IOException ex)
						{
							// A read failure, such as the stream being closed by closeBT(), ends
							// the loop.
							stopWorker = true;
						}
					}
				}
			});

			workerThread.start();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	// Método para imprimir na térmica
	void sendData() throws IOException
	{
		try
		{
			// The pipe is escaped because split() takes a regex. Example: "Ticket|!d2TOTAL" sends
			// "Ticket\n" in the default mode and "TOTAL\n" in mode 2.
			String[] split = textoImpressao.split("\\|");

			for (int i=0; i < split.length; i++)
			{
				Log.d(tag, "enviado | "+split[i]);

				Integer destaque = 0;
				String textoRecebido = split[i];
				textoRecebido = textoRecebido + "\n";

				// The markers are tested in order 1, 2, 3, so when a line holds several the last
				// one found sets the mode and all are stripped.
				if (textoRecebido.contains("!d1"))
				{
					destaque = 1;
					textoRecebido = textoRecebido.replace("!d1","");
				}
				
				if (textoRecebido.contains("!d2"))
				{
					destaque = 2;
					textoRecebido = textoRecebido.replace("!d2","");
				}
				
				if (textoRecebido.contains("!d3"))
				{
					destaque = 3;
					textoRecebido = textoRecebido.replace("!d3","");
				}

				writeWithFormat(textoRecebido.getBytes(), (new Formatter()).bold().get(), Formatter.leftAlign(), destaque);

				// A delayImpressao of "1" pauses 50 ms after each line; any other value sends the
				// lines back to back.
				if (delayImpressao.equals("1"))
					SystemClock.sleep(50);
			}

            // Five newline bytes in the default mode advance the paper after the last line.
            byte[] bufferBloco = {10, 10, 10, 10, 10};
			writeWithFormat(bufferBloco, (new Formatter()).get(), Formatter.leftAlign(), 0);

			Log.d(tag, "Fim do envio dos dados " );
		}
		catch (NullPointerException e)
		{
			Log.d(tag, "Erro no envio dos dados");
			ativaControles();
			e.printStackTrace();
		}
		catch (Exception ex)
		{
			Log.d(tag, "Erro no envio dos dados");
			ativaControles();
			ex.printStackTrace();
		}
	}

	/**
	 * Writes a three-byte mode command chosen by tipoDestaque and then buffer; returns false if
	 * either write throws, and sendData() ignores the result.
	 */
	public boolean writeWithFormat(byte[] buffer, byte[] pszMsg, byte[] format, Integer tipoDestaque)
	{
		// 1B 21 00 - Font A
		// 1B 21 01 - Font B
		// 1B 21 10 - Tamanho 2
		// 1B 21 20 - Tamanho 3
		// 1B 21 30 - Tamanho 4
		// 1B 21 08 - Primeira fonte reforcada (4)
		// 1B 21 18 - Tamanho 2
		// 1B 21 28 - Tamanho 3
		// 1B 21 38 - Tamanho 4
		// 1B 21 80 - Primeira fonte Invertida
		// 1B 21 90 - Tamanho 2
		// 1B 61 00 - Left justification
		// 1B 61 01 - Center justification
		// 1B 61 02 - Right justification

		byte[] semDestaque = new byte[] { 0x1B, 0x21, 0x03 };
		byte[] fonteA = new byte[] { 0x1B, 0x21, 0x00 };
		// Modes map as 1 to 0x08, 2 to 0x20 and 3 to 0x10. Any other value uses semDestaque.
		byte[] destaque1 = new byte[] { 0x1B, 0x21, 0x08 };
		byte[] destaque2 = new byte[] { 0x1B, 0x21, 0x20 };
		byte[] destaque3 = new byte[] { 0x1B, 0x21, 0x10 };

		try
		{
			// Set print mode
			switch (tipoDestaque)
			{
				case 1:
					Log.d("sistema", "Destaque #1");
					mmOutputStream.write(destaque1);
					break;

				case 2:
					Log.d("sistema", "Destaque #2");
					mmOutputStream.write(destaque2);
					break;

				case 3:
					Log.d("sistema", "Destaque #3");
					mmOutputStream.write(destaque3);
					break;

				default:
					mmOutputStream.write(semDestaque);
					break;
			}
		}
		catch (IOException e)
		{
			Log.e("sistema", "Exception during write", e);
			return false;
		}

		try
		{
			// Print msg
			mmOutputStream.write(buffer);
			return true;
		}
		catch (IOException e)
		{
			Log.e("sistema", "Exception during write", e);
		}
		return false;
	}

	// Fechar o dispositivo bluetooth
	void closeBT() throws IOException
	{
		Log.d(tag, "Fechando dispositivo Bluetooth");

		try
		{
			// Raising the flag before closing lets the listener thread leave its loop; closing
			// mmInputStream also makes a pending read fail.
			stopWorker = true;
			mmOutputStream.close();
			mmInputStream.close();
			mmSocket.close();
			myLabel.setText("Impressao concluida em "+nomeImpressora);
			// Reached only if all three closes succeed; an exception above leaves the user on this
			// screen.
			novaAposta();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a three-byte mode command by OR-ing flag bits into its third byte, so calls chain and
	 * combine; get() returns the instance's own array, not a copy.
	 */
	public static class Formatter
	{
		private byte mFormat[] = { 0x1B, 0x21, 0x00 };

		public Formatter()
		{
		}

		public byte[] get()
		{
			return (mFormat);
		}

		public Formatter bold()
		{
			mFormat[2] |= 0x08;
			return (this);
		}

		public Formatter small()
		{
			mFormat[2] |= 0x01;
			return (this);
		}

		public Formatter height()
		{
			mFormat[2] |= 0x10;
			return (this);
		}

		public Formatter width()
		{
			mFormat[2] |= 0x20;
			return (this);
		}

		public Formatter underlined()
		{
			mFormat[2] |= 0x80;
			return (this);
		}

		/**
		 * Each alignment method returns a fresh array, so callers can modify it without affecting
		 * later calls.
		 */
		public static byte[] rightAlign()
		{
			byte mFormat[] = { 0x1B, 0x61, 0x02 };
			return (mFormat);
		}

		public static byte[] leftAlign()
		{
			byte mFormat[] = { 0x1B, 0x61, 0x00 };
			return (mFormat);
		}

		public static byte[] centerAlign()
		{
			byte mFormat[] = { 0x1B, 0x61, 0x01 };
			return (mFormat);
		}
	}

	String scriptImpressaoTabela;
	String scriptImpressaoImpressao;
}
