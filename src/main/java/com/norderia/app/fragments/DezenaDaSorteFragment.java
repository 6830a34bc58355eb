/*
 * Lets the user choose numbers from a 00–99 button grid for a draw, then submits that choice with
 * a client name as a bet to a server. onCreate reads the session token and the module id, and
 * starts buscaInformacoesDezenaDaSorte. That task's reply sets the price, the prize and the
 * required count, then starts buscaNumerosSorteio, whose reply fills the draw spinner through
 * setupSpinner. Buttons are identified by tags such as "b-07", and numerosEscolhidos stores those
 * same tags. Finalizar runs checkFields, then salvarDados, which starts submeterDados. That task
 * opens ResultadoActivity or LoginActivity, or shows the server's message.
 */
package com.norderia.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.Sqlite;
import com.norderia.app.utils.Util;
import com.norderia.app.views.LoginActivity;
import com.norderia.app.views.ModulosActivity;
import com.norderia.app.views.ResultadoActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection state and server values live in fields, and the network tasks are inner classes that
 * read and write those fields directly.
 */
public class DezenaDaSorteFragment extends Fragment{
	Spinner numerosSpinner;
	Spinner dataSorteioSpinner;
	Button botaoFinalizar;
	Button botaoLimpar;
	Button botaoSurpresinha;
	/**
	 * Preferences file from which onCreate reads the session token under the key "token". An
	 * absent entry gives an empty token, which is still sent with every request.
	 */
	public static final String MY_PREFS_NAME = "MyPrefsFile";
	/**
	 * Exact count of numbers a bet must contain. It is parsed from the "partidas" field of the
	 * configuration reply and stays 0 until that reply arrives.
	 */
	int quantidade_numeros_possiveis = 0;
	View rootView;
	RelativeLayout rlCarregaView;
	Sqlite mydb;
	String quantidadeNumerosEscolhidos;
	/**
	 * Highest number the surprise pick can draw. It is set to 99 only when modulo_id is "15" and
	 * is otherwise 0.
	 */
	int jogo_quantidade_numeros;
	LinearLayout linearLayout;
	float density;
	ArrayAdapter<String> dataSorteioArrayAdapter;
	public String TAG = "sistema";
	List<String> list;
	ArrayList<String> numerosOpcoesNomes;
	ArrayList<String> numerosCotacoesIds;
	ArrayList<String> sorteiosId;
	ArrayList<String> numerosCotacoes;
	/**
	 * Tags ("b-NN") of the highlighted buttons, in the order chosen. These exact strings are
	 * joined and sent as the bet.
	 */
	ArrayList<String> numerosEscolhidos;
	ArrayList<Integer> arrayTemporario;
	List<String> listaNumeros;
	List<String> listaCotacao;
	RelativeLayout rlProgressBar;
	List<Integer> numeros;
	/**
	 * Parallel to sorteiosId: entry i is the label at spinner position i, and sorteiosId.get(i) is
	 * that draw's id.
	 */
	ArrayList<String> dataSorteios;
	int paddingLeft=0;
	int paddingTop=0;
	int paddingRight=0;
	int paddingBottom=0;
	/**
	 * Pixel width given to every grid button. getDensityName sets it, and it stays 0 if that
	 * method has not run or the density is below 1.0.
	 */
	int width=0;
	String token,modulo_id;
	String premio_maximo = "";
	String valor_minimo = "";
	/**
	 * Filled only by buscaDataSorteio, which leaves the id of the last draw it parsed here. It is
	 * sent unchanged when a bet is saved.
	 */
	String cotacao_id = "";
	String palpitesEscolhidos;
	int posicaoNumeroAtualSelecionado = 0;
	TextView valorPremioTx;
	TextView valorTxv;
	String jogo;
	String sorteio_id;
	EditText cliente;
	String clienteSt;
	int count = 0;
	String tipo;
	String valor = "";
	Util util;
	LinearLayout.LayoutParams params;
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		util=new Util(getContext());
		
		density = getResources().getDisplayMetrics().density;
		
		dataSorteios = new ArrayList<>();
		sorteiosId = new ArrayList<>();

		// The token stored here is what authenticates every POST made by the tasks below.
		SharedPreferences prefs = getContext().getSharedPreferences(MY_PREFS_NAME,android.content.Context.MODE_PRIVATE);
        this.loginPreferences = getContext().getSharedPreferences("loginPrefs", android.content.Context.MODE_PRIVATE);
        this.loginPrefsEditor = loginPreferences.edit();

		token = prefs.getString("token","");

		Bundle bundle = getArguments();
		if(bundle!=null){
			this.jogo=bundle.getString("jogo","");
			this.modulo_id=bundle.getString("modulo_id","");
			this.tipo = this.modulo_id;

			// Only module "15" is handled: it sets the action bar title and a 0–99 range. Any
			// other id leaves the title unchanged and jogo_quantidade_numeros at 0. tipo copies
			// modulo_id and is sent as "tipo" when saving.
			switch (this.modulo_id){
				case "15": ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Dezena da sorte");
							this.jogo_quantidade_numeros = 99;
				break;
			}
		}


		// Margins in pixels for each grid button, chosen by screen size class. Sizes not listed
		// here, such as extra large, keep all four at 0.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
			paddingLeft=25;
			paddingTop=5;
			paddingRight=10;
			paddingBottom=10;
			
		}else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			paddingLeft=5;
			paddingTop=5;
			paddingRight=3;
			paddingBottom=3;
		}else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
			paddingLeft=5;
			paddingTop=5;
			paddingRight=10;
			paddingBottom=10;
		}
		
		
		// Besides logging, this call sets width, which onCreateView uses to size the grid buttons.
		// Dropping the call would leave every button 0 pixels wide.
		Log.e("density", ""+getDensityName(getContext()));


		// Starts the chain: configuration reply, then buscaNumerosSorteio, then setupSpinner. The
		// callbacks write into views that onCreateView assigns, so those views must exist by the
		// time the reply arrives.
		new buscaInformacoesDezenaDaSorte().execute(util.url);


	}

	/**
	 * Maps the display density to a bucket name and sets width as a side effect. Thresholds are
	 * checked from high to low, so 2.625 fails 4.0 and 3.0 and stops at 2.0, giving "xhdpi" with
	 * width 150. Anything under 1.0 returns "ldpi" and leaves width untouched.
	 */
	public String getDensityName(Context context) {
	    double density = context.getResources().getDisplayMetrics().density;
	    if (density >= 4.0) {
	    	this.width = 300;
	        return "xxxhdpi";
	    }
	    if (density >= 3.0) {
	    	this.width = 200;
	        return "xxhdpi";
	    }
	    if (density >= 2.0) {
	    	this.width = 150;
	        return "xhdpi";
	    }
	    if (density >= 1.5) {
	    	this.width = 100;
	        return "hdpi";
	    }
	    if (density >= 1.0) {
	    	this.width = 90;
	        return "mdpi";
	    }
	    return "ldpi";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dezena_da_sorte, container, false);

		// Makes the window resize when the soft keyboard opens, instead of letting the keyboard
		// cover the layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.rlProgressBar=rootView.findViewById(R.id.rlProgressBar);
		this.rlCarregaView=rootView.findViewById(R.id.rlCarregaView);
		this.mydb=new Sqlite(getContext());
		this.dataSorteioSpinner=rootView.findViewById(R.id.dataSorteioSpinner);
		this.valorPremioTx = rootView.findViewById(R.id.textViewPremio);
		this.valorTxv = rootView.findViewById(R.id.valorTxv);
		
		

		numerosEscolhidos = new ArrayList<>();
		arrayTemporario = new ArrayList<>();
		
		numeros = new ArrayList<>();
		list = new ArrayList<>();
		
		cliente = rootView.findViewById(R.id.cliente);
		
		this.quantidadeNumerosEscolhidos = String.valueOf(this.quantidade_numeros_possiveis);

		linearLayout = rootView.findViewById(R.id.linearLayout);
		// A white fill with a 1 px black stroke frames the container that holds the number grid.
		GradientDrawable border = new GradientDrawable();
	    border.setColor(Color.WHITE);
	    border.setStroke(1, Color.BLACK);
	    linearLayout.setBackgroundDrawable(border);
	    this.botaoSurpresinha=rootView.findViewById(R.id.botao_supresinha);
	    this.botaoLimpar=rootView.findViewById(R.id.botao_limpar);
	    this.botaoLimpar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				limparOpcoes();
			}
		});
	    
	    this.botaoSurpresinha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier pick first, so the surprise selection replaces the current
				// one rather than adding to it.
				limparOpcoes();

				ArrayList<Integer> lista=new ArrayList<>();
				int i, n;
				n = jogo_quantidade_numeros;

				// Builds the candidates 0..n inclusive, which is 100 values for n = 99.
				for(i = 0; i <= n; i++)
				{
                    // "0"+i parses back to i, so both branches add the plain integer.
                    if(i<10){
                        lista.add(Integer.valueOf("0"+i));
                    }else{
                        lista.add(Integer.valueOf(i));
                    }
				}

				// Shuffling and then taking the first entries yields distinct random numbers with
				// no repeats.
				Collections.shuffle(lista);

				// Takes quantidade_numeros_possiveis of them, which must be at most n+1 or get
				// throws. With a count of 3, the first three shuffled values become the selection.
				for(i=0; i < quantidade_numeros_possiveis; i++) {
					String numero =lista.get(i).toString();

					// Rebuilds the grid's tag format: 7 becomes "b-07" and 42 becomes "b-42", so
					// findViewWithTag below finds the matching button.
					if(lista.get(i)<10){
						numerosEscolhidos.add("b-0"+numero);
					}else{
						numerosEscolhidos.add("b-"+numero);
					}
				}
			
				// Paints each drawn button as selected. A tag with no matching button would make
				// findViewWithTag return null here.
				for(int j=0;j<numerosEscolhidos.size();j++){
					Log.e("testeNumeros", ""+numerosEscolhidos);
					Button btnTag = rootView.findViewWithTag(numerosEscolhidos.get(j));
					btnTag.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
					btnTag.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.button_full_background));
				}

				// Clear becomes available as soon as a selection exists.
				botaoLimpar.setVisibility(View.VISIBLE);
				botaoLimpar.setEnabled(true);

				setNumerosEscolhidosToolbar(numerosEscolhidos.size());
			}
		});
	   

		if(density>1){
			this.params = new LinearLayout.LayoutParams(150, 100);
		}else{
			this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		int j=0;
		// Builds 25 rows of 4 buttons covering 00 to 99. Because j stays 0, the number is l + 4i:
		// row i=3, column l=2 gives 14 and the tag "b-14".
		for(int i=0;i<25;i++){
			final LinearLayout layout = new LinearLayout(getContext());
			layout.setPadding(30, 10, 30, 10);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			for(int l=0;l<4;l++){
				final Button btnTag = new Button(getContext());
				GradientDrawable buttonBorder = new GradientDrawable();
				buttonBorder.setColor(ContextCompat.getColor(getContext(),R.color.white));
			    buttonBorder.setCornerRadius(5);
			    buttonBorder.setStroke(2, Color.BLACK);
			    btnTag.setBackground(buttonBorder);
			    
			    final int numero=l+j+(i*4);
			    
			    // Numbers below 10 get a leading zero in both text and tag, matching the format
			    // used by the surprise pick and by numerosEscolhidos.
			    if(numero<10){
			    	btnTag.setText("0"+numero);
			    	btnTag.setTag("b-0"+numero);
			    }else{
			    	btnTag.setText(""+numero);
			    	btnTag.setTag("b-"+numero);
			    }
			    // Width comes from getDensityName and margins from the screen size branch in
			    // onCreate.
			    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
		    	layoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
			    btnTag.setLayoutParams(layoutParams);
			    // Each button passes its own tag, so toggling, clearing and the surprise pick all
			    // find views by the same key.
			    btnTag.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						adicionaNumerosArray(String.valueOf(btnTag.getTag()));
						
					}
				});
			    layout.addView(btnTag);
			}
			linearLayout.addView(layout);
			linearLayout.setGravity(4);
		}
		

	    botaoFinalizar = rootView.findViewById(R.id.botaoFinalizar);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, linearLayout.getId());
		botaoFinalizar.setLayoutParams(params);
		botaoFinalizar.setText("Finalizar");
		botaoFinalizar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {

		// Validation must pass before salvarDados disables the button and sends the request.
		if (checkFields()) {
			salvarDados();
		}

		}
		});
		
		
		// Enables Surprise and Finalizar with the filled style once the grid exists.
		this.ativaBotoes();
		
		return rootView;
	}
	
	private void desativaBotoes(){
		botaoFinalizar.setEnabled(false);
		botaoFinalizar.setClickable(false);
		botaoFinalizar.setBackgroundColor(Color.parseColor("#808080"));
	}
	
	/**
	 * Gives Surprise and Finalizar the enabled, filled look. The later drawable call replaces the
	 * grey color set just before it.
	 */
	private void ativaBotoes(){
		botaoSurpresinha.setEnabled(true);
		botaoSurpresinha.setClickable(true);
		botaoSurpresinha.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
		botaoSurpresinha.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.button_full_background));
		
		
		botaoFinalizar.setEnabled(true);
		botaoFinalizar.setClickable(true);
		botaoFinalizar.setBackgroundColor(Color.parseColor("#808080"));
		botaoFinalizar.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
		botaoFinalizar.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.button_full_background));
	}
	
	/**
	 * Fetches the module configuration. doInBackground POSTs token and modulo_id; onPostExecute,
	 * on the UI thread, shows the price and prize, stores the required count and starts
	 * buscaNumerosSorteio.
	 */
	public class buscaInformacoesDezenaDaSorte extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... urls) {
			// The endpoint is built from util.url rather than from the execute argument.
			String urlConnect=util.url+"jsonModuloConfiguracoes";

			HttpURLConnection connection = null;
			try{
				URL url = new URL(urlConnect);
				StringBuffer buffer = new StringBuffer("");

				JSONObject jsonParametros = new JSONObject();

				jsonParametros.put("token", token);
				jsonParametros.put("tipo", modulo_id);


				connection = (HttpURLConnection) url.openConnection();

				// Both connecting and reading give up after 7000 ms each, and the exception lands
				// in the catch below.
				connection.setReadTimeout(7000);
				connection.setConnectTimeout(7000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				// util.getPostDataString encodes the JSON parameters into the request body.
				writer.write(util.getPostDataString(jsonParametros));
				writer.flush();
				writer.close();
				os.close();

				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

				String line= "";
				// Lines are joined with '\r', which the JSON parser skips as whitespace.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
					buffer.append('\r');
				}

				reader.close();

				return (buffer.toString());
			}catch (Exception e){
				return "";
			}finally{
				// Runs on success and on failure, so the connection is always released.
				if(connection!=null) connection.disconnect();
			}
		}

		@Override
		protected void onPostExecute(String resposta){
			if(resposta!=null && !resposta.equals("")) {
				try{

					String partidas="";

					String premio="";

					JSONObject oneObject = new JSONObject(resposta);
					JSONArray jsonArray = oneObject.getJSONArray("modulo");

					// Each entry overwrites partidas, valor and premio, so with several entries
					// the last one wins.
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jogos = jsonArray.getJSONObject(i);
						jogos.getString("id");
						jogos.getString("nome");
						partidas = jogos.getString("partidas");
                        valor = jogos.getString("valor");
                        premio = jogos.getString("premio");

                        // valor_minimo and premio_maximo are optional: a missing key only logs and
                        // keeps the values already parsed.
                        try{
                            valor_minimo = jogos.getString("valor_minimo");
                            premio_maximo = jogos.getString("premio_maximo");
                        }catch (JSONException jsonExc){
                            Log.e(TAG,"erro ao buscar dados");
                        }

						


					}

					// Shows the price and prize first, then stores the required count before the
					// draw request starts. valor is also kept for the bet payload.
					setDados(valor,premio);
					quantidade_numeros_possiveis = Integer.parseInt(partidas);
                    new buscaNumerosSorteio().execute();

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "Erro ao buscar informações do bolão (Erro 001). Tente novamente!", Toast.LENGTH_SHORT).show();
				}
			}else{
                                Toast.makeText(getContext(), "Erro ao buscar informações do bolão (Erro 001). Tente novamente!", Toast.LENGTH_SHORT).show();
                        }

		}
	}
	
	
	
	/**
	 * Both values are shown exactly as the server sent them, after an "R$" prefix.
	 */
	public void setDados(String valorSorteio,String premioSorteio){
		valorTxv.setText("Valor: R$"+valorSorteio);
		valorTxv.setTextSize(16);
		valorTxv.setTextColor(getResources().getColor(R.color.black));
		valorPremioTx.setText("R$"+premioSorteio);
		valorPremioTx.setTextSize(18);
	}
	
	/**
	 * Restores the default white, black-bordered look on every selected button, then empties the
	 * selection and resets the subtitle count to 0.
	 */
	private void limparOpcoes(){
		for(int i=0;i<numerosEscolhidos.size();i++){
			Button btn = rootView.findViewWithTag(numerosEscolhidos.get(i));
			btn.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
			GradientDrawable border = new GradientDrawable();
			border.setColor(ContextCompat.getColor(getContext(),R.color.white));
		    border.setCornerRadius(5);
		    border.setStroke(2, Color.BLACK);
			btn.setBackground(border);
		}
		numerosEscolhidos.clear();
		
		this.botaoSurpresinha.setVisibility(View.VISIBLE);
		this.botaoSurpresinha.setEnabled(true);

		setNumerosEscolhidosToolbar(numerosEscolhidos.size());
	}
	/**
	 * Requires the host to be an AppCompatActivity with a support action bar, or the cast or the
	 * call fails.
	 */
	public void setNumerosEscolhidosToolbar(int valor){
		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("Números selecionados: "+valor);
	}
	/**
	 * The selection size must equal the required count exactly. With a count of 3, choosing 2
	 * gives "Preencha todas as 3" and choosing 4 gives "Selecione apenas 3". The client name is
	 * checked only after the count matches.
	 */
	public Boolean checkFields() {

		if (numerosEscolhidos.size() < this.quantidade_numeros_possiveis) {
			Toast.makeText(getContext(), "Preencha todas as " + this.quantidade_numeros_possiveis + " possibilidades", Toast.LENGTH_SHORT).show();
			return false;
		}else if(numerosEscolhidos.size()>this.quantidade_numeros_possiveis){
			Toast.makeText(getContext(),"Selecione apenas " + this.quantidade_numeros_possiveis + " números!",Toast.LENGTH_LONG).show();
			return false;
		} else if (cliente.getText().toString().equals("")) {

			Toast.makeText(getContext(), "Campo cliente vazio!", Toast.LENGTH_SHORT).show();

			cliente.setFocusableInTouchMode(true);
			cliente.requestFocus();

			return false;
		}
		return true;
	}
	/**
	 * Joins the tags with a trailing comma, keeping the "b-" prefix. Choosing 7 and 42 sends
	 * "b-07,b-42,".
	 */
	public void salvarDados(){

		String opcoes = "";
		for (int i = 0; i < numerosEscolhidos.size(); i++) {
			String numero = numerosEscolhidos.get(i);
			opcoes+=numero+",";
		}
		this.palpitesEscolhidos = opcoes;

		Log.e(TAG, "escolhas| " + palpitesEscolhidos);

		String urlConnect=util.url+"jsonSalvarAposta";

		// The button stays disabled until submeterDados receives a result or fails.
		this.botaoFinalizar.setEnabled(false);
		this.botaoFinalizar.setText("Aguarde...");
		this.botaoFinalizar.setBackgroundResource(R.drawable.button_disabled);


		// submeterDados reads this URL from urls[0].
		new submeterDados().execute(urlConnect);

	}
	
	/**
	 * Toggles one number: a tag already in the list is restored to the plain style and removed,
	 * otherwise it is filled and added. There is no cap on the count here; checkFields enforces it
	 * at submit time.
	 */
	public void adicionaNumerosArray(String numero){
		
		this.botaoLimpar.setEnabled(true);
		this.botaoLimpar.setVisibility(View.VISIBLE);
		
		if(numerosEscolhidos.contains(numero)){
			Button btn = rootView.findViewWithTag(numero);
			btn.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
			GradientDrawable border = new GradientDrawable();
			border.setColor(ContextCompat.getColor(getContext(),R.color.white));
		    border.setCornerRadius(5);
		    border.setStroke(2, Color.BLACK);
			btn.setBackground(border);
			numerosEscolhidos.remove(numero);
		}else{
			Button btnTag = rootView.findViewWithTag(numero);
			btnTag.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
			btnTag.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.button_full_background));
			numerosEscolhidos.add(numero);
		}
		setNumerosEscolhidosToolbar(numerosEscolhidos.size());
	}
	
	/**
	 * With no draws, shows a toast and opens ModulosActivity. Otherwise it binds the labels to the
	 * spinner and maps each selected position to its id.
	 */
	public void setupSpinner(){
		if(dataSorteios.size()==0){
			try{
				Toast.makeText(getContext(), "Não há sorteios disponíveis!", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getContext(), ModulosActivity.class));
			}catch(Exception e){
				System.out.println("Error "+e.getMessage());
			}
		}else{
			try{
				dataSorteioArrayAdapter = new ArrayAdapter<String>(getContext(),R.layout.spinner_item,dataSorteios) {
					@Override
					public boolean isEnabled(int position){
						return true;
					}
					@Override
					public View getDropDownView(int position, View convertView,ViewGroup parent) {
						View view = super.getDropDownView(position, convertView, parent);
						TextView tv = (TextView) view;
						return view;
					}
				};
				dataSorteioArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
				dataSorteioSpinner.setAdapter(dataSorteioArrayAdapter);
				dataSorteioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) { 
	                	// Relies on sorteiosId and dataSorteios having the same order, so that
	                	// position i gives the id of label i.
	                	sorteio_id = sorteiosId.get(position);
	                } 
	
	                public void onNothingSelected(AdapterView<?> parent) { 
	                } 
	            });
				// The client field is enabled only when at least one draw exists.
				cliente.setEnabled(true);
			}catch(Exception e){
				System.out.println("Error "+e.getMessage());
			}
		}
	}
		
	/**
	 * Returns a copy without the element at index, or the same array when arr is null or index is
	 * out of range. For {4, 8, 15} and index 1, the result is {4, 15}.
	 */
	public static int[] removeTheElement(int[] arr, int index) {
		if (arr == null || index < 0 || index >= arr.length) {
			return arr;
		} else {
			int[] anotherArray = new int[arr.length - 1];
			
			for (int i = 0, k = 0; i < arr.length; i++) {
				if (i == index) {
					continue;
				}
				anotherArray[k++] = arr[i];
			}
			return anotherArray;
		}
	}
	
	/**
	 * Same jsonSorteios request as buscaNumerosSorteio, but it also records cotacao_id. A parse
	 * error here is only printed.
	 */
	public class buscaDataSorteio extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... urls) {
			String urlConnect=util.url+"jsonSorteios";
			try{
				URL url = new URL(urlConnect);
				StringBuffer buffer = new StringBuffer("");

				JSONObject jsonParametros = new JSONObject();

				jsonParametros.put("token", token);
				jsonParametros.put("tipo", modulo_id);

				// the session token is kept out of the log
				JSONObject jsonLog = new JSONObject(jsonParametros.toString());
				jsonLog.remove("token");
				Log.e("jsonParametros", ""+jsonLog);

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.setReadTimeout(7000);
				connection.setConnectTimeout(7000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(util.getPostDataString(jsonParametros));
				writer.flush();
				writer.close();
				os.close();

				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

				String line= "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
					buffer.append('\r');
				}
				
				reader.close();
				
				return (buffer.toString());
			}catch (Exception e){
				return "";
			}
		}

		@Override
		protected void onPostExecute(String resposta){
			if(resposta!=null && !resposta.equals("")) {
				try{
					
					
					String id="";
					String dataHora="";
					
					// New list instances drop any earlier entries, and setupSpinner then builds a
					// fresh adapter over them.
					dataSorteios = new ArrayList<>();
					sorteiosId = new ArrayList<>();
					
					JSONObject oneObject = new JSONObject(resposta);
					JSONArray jsonArray = oneObject.getJSONArray("sorteios");
					
					for(int i=0;i<jsonArray.length();i++){
						JSONObject sorteios = jsonArray.getJSONObject(i);
						
						id = sorteios.getString("id");
						dataHora =sorteios.getString("dataHora");
						
						sorteiosId.add(id);
						// Overwritten on every pass, so cotacao_id ends up as the last draw's id.
						cotacao_id = id;
						dataSorteios.add(dataHora);
						
					}
					setupSpinner();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getContext(), "Erro ao buscar dados no servidor (Erro 003)... Tente novamente em alguns minutos!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Sends the bet to the URL passed to execute and routes the user by the server's "mensagem".
	 */
	public class submeterDados extends AsyncTask<String, Void, String> {
		public submeterDados asyncObject;
		
		@Override
		protected void onPreExecute() {
		}

		@SuppressLint("WrongThread")
		@Override
		protected String doInBackground(String... urls) {

			String urlConnect=urls[0];
			// The client name is read when the request is sent, so it reflects any edit made after
			// validation.
			clienteSt = cliente.getText().toString();
			HttpURLConnection connection = null;
			try{
				URL url = new URL(urlConnect);
				StringBuffer buffer = new StringBuffer("");

				JSONObject jsonParametros = new JSONObject();

				// The payload combines the selection, the price from the configuration reply, the
				// required count, the session token, the module and the chosen draw.
				jsonParametros.put("cliente", clienteSt);
				jsonParametros.put("palpite", palpitesEscolhidos);
				jsonParametros.put("valor",valor);
				// Sent as a JSON number, unlike the string fields.
				jsonParametros.put("quantidade_numeros", quantidade_numeros_possiveis);
				jsonParametros.put("token",token);
				jsonParametros.put("tipo",tipo);
				jsonParametros.put("sorteio_id", sorteio_id);
				jsonParametros.put("cotacao_id",cotacao_id);

				// the session token is kept out of the log
				JSONObject jsonLog = new JSONObject(jsonParametros.toString());
				jsonLog.remove("token");
				Log.e(TAG, "" + jsonLog);

				connection = (HttpURLConnection) url.openConnection();

				connection.setReadTimeout(7000);
				connection.setConnectTimeout(7000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(util.getPostDataString(jsonParametros));
				writer.flush();
				writer.close();
				os.close();

				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

				String line= "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
					buffer.append('\r');
				}
				
				reader.close();
				
				return (buffer.toString());
			}catch (Exception e){
				// Any failure yields "", which onPostExecute reports as Erro 002.
				return "";
			}finally{
				if(connection!=null) connection.disconnect();
			}
		}

		@Override
		protected void onPostExecute(String resposta){
			// Whatever the reply, Finalizar is usable again.
			botaoFinalizar.setEnabled(true);
			botaoFinalizar.setBackgroundResource(R.drawable.button_full_background);
			botaoFinalizar.setText("Finalizar");
			if(resposta!=null && !resposta.equals("")) {
				try{
					String mensagem="";
					JSONObject oneObject = new JSONObject(resposta);
					// Expects {"resultado":[{"aposta_id","mensagem","link_whatsapp"}]}. All three
					// keys are read before checking the message, so a missing key throws and shows
					// Erro 002.
					JSONArray jsonArray = oneObject.getJSONArray("resultado");

					Log.e("resultadoSalvarAposta", ""+jsonArray);

					// Every entry is acted on, so several entries could open several screens or
					// dialogs.
					for(int i=0;i<jsonArray.length();i++){
						JSONObject resultados = jsonArray.getJSONObject(i);
						String aposta_id = resultados.getString("aposta_id");
						mensagem = resultados.getString("mensagem");
						String link_whatsapp = resultados.getString("link_whatsapp");

						Log.e(TAG,mensagem);

						// "ok" opens the receipt screen with the new bet id, the action "2Via" and
						// the WhatsApp link.
						if (mensagem.equals("ok")) {
							Intent intent = new Intent(getContext(), ResultadoActivity.class);
							intent.putExtra("aposta_id", aposta_id);
							intent.putExtra("acao","2Via");
                            intent.putExtra("link_whatsapp",link_whatsapp);
							startActivity(intent);
						}else if(mensagem.equals("token nao identificado")){
							Toast.makeText(getContext(), "Sessão expirou. Faça o login novamente!", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getContext(), LoginActivity.class);
							startActivity(intent);
						}else{
							// Any other message is shown to the user as it came from the server.
							util.criarAlertDialog(mensagem);
						}
					}
					
					

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getContext(), "Erro ao submeter dados ao servidor (Erro 002). Tente novamente!", Toast.LENGTH_LONG).show();
			}
		}
	}
	//busca os sorteios disponíveis e monta o spinner de datas
    public class buscaNumerosSorteio extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Hides the form behind a progress indicator until the draws are parsed.
            rlProgressBar.setVisibility(View.VISIBLE);
            rlCarregaView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... urls) {
            // The endpoint is built from util.url; the execute call passes no arguments.
            String urlConnect=util.url+"jsonSorteios";
            try{
                URL url = new URL(urlConnect);
                StringBuffer buffer = new StringBuffer("");

                JSONObject jsonParametros = new JSONObject();

                jsonParametros.put("token", token);
                jsonParametros.put("tipo", modulo_id);

                // the session token is kept out of the log
                JSONObject jsonLog = new JSONObject(jsonParametros.toString());
                jsonLog.remove("token");
                Log.e(TAG, "" + jsonLog);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setReadTimeout(7000);
                connection.setConnectTimeout(7000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(util.getPostDataString(jsonParametros));
                writer.flush();
                writer.close();
                os.close();

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line= "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append('\r');
                }

                reader.close();

                return (buffer.toString());
            }catch (Exception e){
                // Any failure yields "", which onPostExecute reports as Erro 004.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String resposta){
            Log.e("sorteios", ""+resposta);
            if(resposta!=null && !resposta.equals("")) {

                    try {
                        String id="";
                        String dataHora="";

                        JSONObject oneObject = new JSONObject(resposta);
                        JSONArray jsonArray = oneObject.getJSONArray("sorteios");

                        // Appends to the lists created in onCreate, keeping sorteiosId and
                        // dataSorteios index-aligned for the spinner listener.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sorteios = jsonArray.getJSONObject(i);

                            id = sorteios.getString("id");
                            dataHora = sorteios.getString("dataHora");
                            // The value is not stored, but a draw without "valor" throws and takes
                            // the catch branch.
                            sorteios.getString("valor");

                            sorteiosId.add(id);
                            dataSorteios.add(dataHora);

                        }

                        // The form reappears only after the whole array parses.
                        rlProgressBar.setVisibility(View.GONE);
                        rlCarregaView.setVisibility(View.VISIBLE);

                        setupSpinner();
                    } catch (JSONException e) {
                        // Any parse error, such as a missing "sorteios" array or key, is treated
                        // as no draws available: a toast is shown and the host activity is closed.
                        Toast.makeText(getContext(),"Não há sorteios disponíveis!",Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        e.printStackTrace();
                    }






            }else{
                // An empty reply shows an error while the progress indicator stays visible.
                Toast.makeText(getContext(), "Erro ao buscar dados do sorteio (Erro:004). Tente novamente em alguns minutos!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
