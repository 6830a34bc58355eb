/*
 * Lets the user enter lottery-style bets for one game and one draw, then saves them to the local
 * SQLite store and opens the cart screen. onCreate reads the game name and draw details from the
 * launching Intent, builds the toolbar and the drawer, and creates five numbered draw checkboxes
 * plus one extra-option box. It binds the custom MyKeyboard to whichever of the two text fields
 * has focus, and picks an input mask and an expected length from the game name. checkFields reads
 * the shared state (typed numbers, masked amount, selected checkbox ids, spinner choice and the
 * mode code from buscaModoEscolhido) and writes one or more bet rows through
 * Sqlite.inserirPalpite.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.norderia.app.R;
import com.norderia.app.model.Carrinho;
import com.norderia.app.utils.MascaraMonetaria;
import com.norderia.app.utils.MyKeyboard;
import com.norderia.app.utils.Sqlite;
import com.norderia.app.utils.Util;

import java.util.ArrayList;

public class ZooActivity extends AppCompatActivity{

    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawerLayout;
    private NavigationView navView;

    private ArrayList<TextWatcher> mEditTextWatcherList;
    private ArrayList<TextWatcher> mListeners = null;

    // Variáveis Gerais
    Button btnSalvar, btnVoltar, btnRepetir;
    EditText palpiteEdt;
    String modulo_id;
    TextView textCartItemCount;
    /**
     * Filled by setupBadge from mydb.getTotal() and shown on the cart icon in the toolbar.
     */
    int mCartItemCount = 0;
    /**
     * Starts true and is not changed in this class, so onStart and onStop always reach onVisible
     * and onInVisible.
     */
    boolean mIsVisibleToUser = true;
    TextView moduloNome, moduloJogo;
    /**
     * Watcher built in formataCampo from the format string for the current game and attached to
     * palpiteEdt.
     */
    TextWatcher moduloMask;
    Sqlite mydb;
    Util util;
    ArrayList<Carrinho> conteudo;

    String palpite1 = "", palpite2 ="", extracao_id = "", extracao_nome = "", extracao_horario = "",
            extracao_data = "", jogo, TAG = "sistema";

    /**
     * Length of the mask format chosen in formataCampo; checkFields treats input of any other
     * length as incomplete for the combined modes. It stays 0 when the game name matches no case.
     */
    int palpiteLength = 0;

    //Variaveis ZOO
    Spinner posicaoSpinner, modoSpinner, spinnerOpcaoJogo;
    ArrayAdapter<String> posicaoAdapter;

    ArrayList<String> arrayPosicao;

    EditText valorApostado;
    ArrayList<String> arrayOpcoesValor;

    ArrayList<Integer> palpitesInseridos;
    ArrayList<String> arraySorteioEscolhido;
    /**
     * Ids of the checked numbered boxes, stored as strings in click order; checkFields joins them
     * without separators, so ticking 3 and then 1 yields "31".
     */
    ArrayList<String> arrayCheckBox;
    /**
     * The five numbered boxes, kept so disableCheckBoxs and enableCheckBoxs can switch them all at
     * once.
     */
    ArrayList<CheckBox> arrayCheckBoxDinamicos;

    //ADD DINAMICAMENTE CHECKBOX LIBERAR SORTEIO
    LinearLayout layoutSorteiosCheckbox;

    /**
     * Extra draw option that is mutually exclusive with the numbered boxes. When it is checked,
     * checkFields stores each bet twice, with draw values "1" and "1/5".
     */
    CheckBox checkBoxOpcaoExtra;

    private Spinner spinnerOpcaoValor1;

    FragmentManager mFragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * Set to the running activity in onCreate; getInstance returns null until the first onCreate
     * has run.
     */
    static ZooActivity instance;
    boolean sorteioOpcaoExtra = false;

    public static ZooActivity getInstance() {
        return instance;
    }

    /**
     * setShowSoftInputOnFocus, used below on both fields, exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoo);

        mydb = new Sqlite(this);
        util = new Util(this);

        // Must exist before createCheckBoxSorteios, which configures it and adds it to the layout,
        // and before checkFields reads its checked state.
        checkBoxOpcaoExtra = new CheckBox(this);

        palpiteEdt = findViewById(R.id.palpiteEdt);

        instance = this;

        drawerLayout = findViewById(R.id.drawer);
        // The toggle links the toolbar home button to the drawer; syncState aligns its indicator
        // with the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        navView = findViewById(R.id.nv);
        toggle.syncState();
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each known item opens its screen and returns false, so the drawer does not mark
                // it as selected. Logout also finishes this activity so Back cannot return to it.
                // Unknown ids fall through to default and return true.
                switch(item.getItemId()){
                    case R.id.caixa:
                        startActivity(new Intent(ZooActivity.this, CaixaActivity.class));
                        break;
                    case R.id.configuracao:
                        startActivity(new Intent(ZooActivity.this, ConfiguracoesActivity.class));
                        break;
                    case R.id.conta:
                        startActivity(new Intent(ZooActivity.this, PerfilActivity.class));
                        break;
                    case R.id.home:
                        startActivity(new Intent(ZooActivity.this, MainActivity.class));
                        break;
                    case R.id.logout:
                        startActivity(new Intent(ZooActivity.this, LoginActivity.class));
                        finish();
                        break;
                    case R.id.pin:
                        startActivity(new Intent(ZooActivity.this, PinActivity.class));
                        break;
                    case R.id.relatorios:
                        startActivity(new Intent(ZooActivity.this, RelatoriosActivity.class));
                        break;
                    default:
                        return true;
                }
                return false;
            }
        });

        // Input comes only from the in-layout MyKeyboard, so the system keyboard is kept hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // These lists must be created before createCheckBoxSorteios, whose loop and click
        // listeners add to them.
        arraySorteioEscolhido = new ArrayList<>();
        arrayCheckBox = new ArrayList<>();
        arrayCheckBoxDinamicos = new ArrayList<>();


        layoutSorteiosCheckbox = findViewById(R.id.layoutSorteiosCheckbox);

        createCheckBoxSorteios();

        /*******************PERSONALIZANDO TECLADO EM CAMPOS ESCREVER APOSTAS*************************/
        MyKeyboard keyboard = findViewById(R.id.keyboard);
        // The keyboard starts out typing into palpiteEdt; the focus listener on valorApostado
        // switches it back and forth later.
        keyboard.setInputConnection(palpiteEdt.onCreateInputConnection(new EditorInfo()));
        // A text input type combined with setShowSoftInputOnFocus(false) keeps the cursor and
        // selection working while the system keyboard stays closed.
        palpiteEdt.setRawInputType(InputType.TYPE_CLASS_TEXT);
        palpiteEdt.setTextIsSelectable(true);
        palpiteEdt.requestFocus();
        palpiteEdt.setShowSoftInputOnFocus(false);
        /*******************PERSONALIZANDO TECLADO EM CAMPOS ESCREVER APOSTAS*************************/
        valorApostado = findViewById(R.id.valorApostado);
        valorApostado.setShowSoftInputOnFocus(false);


        // Forwards the touch so the field still takes focus, then forces the cursor to the end so
        // keys are always appended to the masked amount. Returning true consumes the event.
        valorApostado.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                valorApostado.onTouchEvent(motionEvent);
                valorApostado.setSelection(valorApostado.getText().length());
                return true;
            }
        });
        valorApostado.setSelection(palpiteEdt.getText().length());

        // Whichever field has focus receives the custom keyboard's InputConnection. On losing
        // focus, input goes back to palpiteEdt.
        valorApostado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    InputConnection ic = valorApostado.onCreateInputConnection(new EditorInfo());
                    keyboard.setInputConnection(ic);
                }else{
                    InputConnection ic = palpiteEdt.onCreateInputConnection(new EditorInfo());
                    keyboard.setInputConnection(ic);
                }
            }
        });

        //PEGAR VALOR INTENT
        Intent intent = getIntent();
        // jogo must be non-null, because formataCampo and buscaModoEscolhido switch on it and a
        // Java switch on a null String throws NullPointerException.
        jogo = intent.getStringExtra("jogo");
        modulo_id = intent.getStringExtra("modulo_id");
        extracao_id = intent.getStringExtra("extracao_id");
        extracao_horario = intent.getStringExtra("extracao_horario");
        extracao_nome = intent.getStringExtra("extracao_nome");
        extracao_data = intent.getStringExtra("extracao_data");
        buildToolbar(jogo, extracao_horario, extracao_nome, extracao_data);

        //CONFIGURAÇÃO STETHO
        Stetho.initializeWithDefaults(this);

        //MÁSCARA DE ALGUNS CAMPOS RS
        valorApostado.addTextChangedListener(new MascaraMonetaria(valorApostado, this));

        modoSpinner = findViewById(R.id.modoSpinner);

        posicaoSpinner =  findViewById(R.id.spinnerPosicao);

        spinnerOpcaoJogo =  findViewById(R.id.spinnerOpcaoJogo);

        // Runs only after spinnerOpcaoJogo is assigned, because several games hide that spinner.
        formataCampo(jogo);

        mydb = new Sqlite(this);
        util = new Util(this);

        arrayPosicao = new ArrayList<>();
        arrayOpcoesValor = new ArrayList<>();

        // Depends on arrayOpcoesValor having been created on the line above.
        addSpinnerValor();
        /** Converte as letras digitadas em maiúsculas */
        InputFilter filter = new InputFilter.AllCaps();
        // setFilters replaces the filter array, so AllCaps is the only filter; the mask added in
        // formataCampo is a TextWatcher and is not affected.
        palpiteEdt.setFilters(new InputFilter[]{filter});

    }

    public static ZooActivity setInstance() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart item uses a custom action view holding the badge. Because a custom action view
        // does not trigger the menu click by itself, its click is forwarded to
        // onOptionsItemSelected by hand.
        getMenuInflater().inflate(R.menu.menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_carrinho);

        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = actionView.findViewById(R.id.cart_badge);

        // textCartItemCount only exists after this inflation, which is why setupBadge checks it
        // for null.
        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the home icon opens the drawer rather than
        // navigating up.
        if(toggle.onOptionsItemSelected(item)){
            return true;
        }
        if (item.getItemId() == R.id.action_carrinho) {
            // Passes the same game, module and draw extras this screen received, so the cart can
            // show the same context.
            Intent goCarrinho = new Intent(ZooActivity.this, CarrinhoActivity.class);
            goCarrinho.putExtra("extracao_id", extracao_id);
            goCarrinho.putExtra("extracao_horario", extracao_horario);
            goCarrinho.putExtra("extracao_nome", extracao_nome);
            goCarrinho.putExtra("extracao_data", extracao_data);
            goCarrinho.putExtra("jogo", jogo);
            goCarrinho.putExtra("modulo_id", modulo_id);
            startActivity(goCarrinho);
        }
        return super.onOptionsItemSelected(item);
    }

    /** BARRA DE TOPO COM HORARIO, SORTEIO E NOME DO JOGO **/
    public void buildToolbar(String jogo, String extracao_horario, String extracao_nome, String extracao_data){
        // Title is the game name; subtitle joins data, name and time with ": ", for example "D: N:
        // H".
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_dehaze_24);
        getSupportActionBar().setTitle(jogo);
        getSupportActionBar().setSubtitle(extracao_data+": "+extracao_nome+": "+extracao_horario);
    }

    public void backActivity(){
        onBackPressed();
    }
    /** CRIA DINAMICAMENTE OS CHECKBOX PARA LIBERAÇÃO DE SORTEIO PARA APOSTAR **/
    public void createCheckBoxSorteios() {
        layoutSorteiosCheckbox.setVisibility(View.VISIBLE);
        layoutSorteiosCheckbox.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixel values, not dp.
        layoutParams.setMargins(15, 5, 15, 10);


        /** criação do CHECKBOX DINAMICO **/
        for (int i = 1; i < 6; i++) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(""+i);
            // The view id equals the label number, so the string saved to arrayCheckBox is the
            // draw number itself.
            checkBox.setId(i);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (arrayCheckBox != null) {
                            if (checkBox.isChecked()) {
                                arrayCheckBox.add(""+checkBox.getId());
                            } else {
                                // ArrayList.remove(Object) removes the first equal string, undoing
                                // the earlier add for this box.
                                arrayCheckBox.remove(""+checkBox.getId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    checkOpcaoSorteioExtra();
                }
            });
            arrayCheckBoxDinamicos.add(checkBox);
            checkBox.setLayoutParams(layoutParams);
            layoutSorteiosCheckbox.addView(checkBox);
        }

        // Id 7 lies outside the 1–5 range of the numbered boxes. Checking this box disables all
        // numbered boxes; unchecking it enables them again.
        checkBoxOpcaoExtra.setId(7);
        checkBoxOpcaoExtra.setText("1 / 1/5");
        checkBoxOpcaoExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxOpcaoExtra.isChecked()) {
                    disableCheckBoxs(checkBoxOpcaoExtra.getId());
                }else{
                    enableCheckBoxs(checkBoxOpcaoExtra.getId());
                }
            }
        });
        checkBoxOpcaoExtra.setLayoutParams(layoutParams);
        layoutSorteiosCheckbox.addView(checkBoxOpcaoExtra);

    }

    /**
     * While any numbered box is selected, the extra box is unchecked and disabled; once the list
     * is empty it is enabled again. Example: ticking 2 disables it, and unticking 2 enables it.
     */
    public void checkOpcaoSorteioExtra(){
        Log.e("opcoesEscolhidas", ""+arrayCheckBox);
        try {
            if (arrayCheckBox.size() > 0) {
                if(checkBoxOpcaoExtra != null){
                    checkBoxOpcaoExtra.setChecked(false);
                    checkBoxOpcaoExtra.setEnabled(false);
                }
            } else {
                checkBoxOpcaoExtra.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables every numbered box without changing its checked state. The extra box can only be
     * checked while arrayCheckBox is empty, so no stale ids remain when this runs.
     */
    public void disableCheckBoxs(int id){
        for(int i = 0; i < arrayCheckBoxDinamicos.size(); i++){
            arrayCheckBoxDinamicos.get(i).setEnabled(false);
        }
    }

    /**
     * Re-enables all numbered boxes when the extra option is unchecked.
     */
    public void enableCheckBoxs(int id){
        for(int i = 0; i < arrayCheckBoxDinamicos.size(); i++){
                arrayCheckBoxDinamicos.get(i).setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsVisibleToUser) {
            onVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mIsVisibleToUser) {
            onInVisible();
        }
    }

    public void onInVisible() {

    }

    /**
     * Clears both the bet numbers and the amount and restores the hint, so a fresh bet starts
     * empty.
     */
    public void onVisible() {
        palpiteEdt.setHint("Pressione para inserir");
        palpiteEdt.setTextSize(20);
        palpiteEdt.getText().clear();
        valorApostado.setText("");
    }

    /**
     * Switches btnSalvar's background drawable and enabled state together, so they always match.
     */
    public void acaoBotao(Boolean ativo){
        if(ativo == false){
            btnSalvar.setBackgroundResource(R.drawable.button_disabled);
            btnSalvar.setEnabled(false);
        }else{
            btnSalvar.setBackgroundResource(R.drawable.button_enabled);
            btnSalvar.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the total count from the database. Zero hides the badge; any other value is shown
     * capped at 99, so 150 shows "99". Visibility is changed only when it differs from the target.
     */
    private void setupBadge() {
        mCartItemCount = mydb.getTotal();
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * MULTIPLICAR is added first, so it is the spinner's default selection; checkFields branches
     * on the selected text.
     */
    public void addSpinnerValor(){
        arrayOpcoesValor.add("MULTIPLICAR");
        arrayOpcoesValor.add("DIVIDIR");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item,
                arrayOpcoesValor);

        spinnerOpcaoJogo.setAdapter(adapter);
    }

    /**
     * Picks the mask format from Util for each game and records its length in palpiteLength. Pair,
     * triple and "Passe" games also hide the multiply/divide spinner. Matching is exact and
     * case-sensitive, and a name with no case attaches no mask.
     */
    private void formataCampo(String jogo){
        switch (jogo) {
            case "Grupo":
                moduloMask = Util.Mask.insert(util.formato_dezena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_dezena.length();
                break;
            case "Dezena":
                moduloMask = Util.Mask.insert(util.formato_dezena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_dezena.length();
                break;
            case "Centena":
            case "Centeza Invertida":
                moduloMask = Util.Mask.insert(util.formato_centena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_centena.length();
                break;
            case "Milhar":
                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_milhar.length();
                break;
            case "Milhar / Centena":
                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_milhar.length();
                break;
            case "Milhar / Centena / Dezena":
                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_milhar.length();
                break;
            case "Grupo Combinado":
            case "Grupo Invertido":
                moduloMask = Util.Mask.insert(util.formato_dezena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_dezena.length();
                break;
            case "Duque de Grupo":
                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_duas_casas.length();
                spinnerOpcaoJogo.setVisibility(View.GONE);
                break;
            case "Duque de grupo":
                moduloMask = Util.Mask.insert(util.formato_dezena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_dezena.length();
                spinnerOpcaoJogo.setVisibility(View.GONE);
                break;
            case "Duque de Dezena":
                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_duas_casas.length();
                spinnerOpcaoJogo.setVisibility(View.GONE);
                break;
            case "Terno de Dezena":
                moduloMask = Util.Mask.insert(util.formato_terno, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_terno.length();
                spinnerOpcaoJogo.setVisibility(View.GONE);
                break;
            case "Terno de Grupo":
                moduloMask = Util.Mask.insert(util.formato_terno, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_terno.length();
                spinnerOpcaoJogo.setVisibility(View.GONE);
                break;
            case "Centeza / Dezena":
                moduloMask = Util.Mask.insert(util.formato_centena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_centena.length();
                break;
            case "Milhar Invertida":
                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_milhar.length();
                break;
            case "Milhar / Centena invertida":
                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_milhar.length();
                break;
            case "Passe":
                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_duas_casas.length();
                spinnerOpcaoJogo.setVisibility(View.GONE);
                break;
            case "Passe Vai e Vem":
                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);
                palpiteLength = util.formato_duas_casas.length();
                spinnerOpcaoJogo.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the entries, then stores bet rows in a form chosen by the mode code. Combined
     * modes store the whole set of numbers as one row. Otherwise each space-separated number gets
     * its own row, with either the full amount (MULTIPLICAR) or an equal share (DIVIDIR). Every
     * stored path ends by opening the cart.
     */
    public void checkFields(){
        String palpite, valor, modoOpcao, opcaoValor;
        palpite = palpiteEdt.getText().toString();
        // Only the currency symbol is removed; the comma-decimal form stays, as the "0,00" check
        // below expects.
        valor = valorApostado.getText().toString().replace("R$","");
        modoOpcao = buscaModoEscolhido(jogo);
        opcaoValor = spinnerOpcaoJogo.getSelectedItem().toString();

        // The mask separates numbers with spaces, so splitting on " " yields the individual
        // numbers.
        String[] palpiteGrupo = palpite.split(" ");

        /** GRUPO COMBINADO VERIFICAÇÃO DE TAMANHO DE PALPITE **/
        if (modoOpcao.equals("26") || modoOpcao.equals("27") || modoOpcao.equals("28") ||
                modoOpcao.equals("29") || modoOpcao.equals("30") || modoOpcao.equals("33") ||
                modoOpcao.equals("36") || modoOpcao.equals("37") ) {
            // Input that is non-empty but not yet the full mask length stores nothing. If its
            // first or second number exceeds 25, the field is also cleared with a warning; for
            // example "30 0" is rejected.
            if (palpiteEdt.length() != palpiteLength && !palpite.equals("")) {
                if (Integer.parseInt(palpiteGrupo[0]) > 25 || (palpiteGrupo.length > 1 && Integer.parseInt(palpiteGrupo[1]) > 25)) {
                    palpiteEdt.setText("");
                    Toast.makeText(this, "Palpite inválido! Tente novamente!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        if(!palpite.equals("")){
            StringBuilder opcoesEscolhidas = new StringBuilder();

            if(valor.equals("0,00") || valor.equals("")){
                Toast.makeText(this, "Campo valor vazio", Toast.LENGTH_SHORT).show();
            }else {

                if(modoOpcao.equals("36") || modoOpcao.equals("37") || modoOpcao.equals("29") ||
                        modoOpcao.equals("28") || modoOpcao.equals("27") || modoOpcao.equals("26") ){

                    String valorRS = MascaraMonetaria.formatPriceSave(valor);
                    // Spaces become "x" so the full combination is stored as one row, for example
                    // "01 02" becomes "01x02".
                    String palpiteMAIS = palpite.replace(" ", "x");
                    // The extra option writes the same row twice, first with draw "1" and then
                    // with "1/5".
                    if(checkBoxOpcaoExtra.isChecked()){
                        opcoesEscolhidas.append(""+"1");
                        mydb.inserirPalpite(palpiteMAIS, valorRS, modoOpcao, ""+opcoesEscolhidas);
                        opcoesEscolhidas.setLength(0);
                        opcoesEscolhidas.append("1/5");
                        mydb.inserirPalpite(palpiteMAIS, valorRS, modoOpcao, ""+opcoesEscolhidas);
                    }else{
                        for (int i = 0; i < arrayCheckBox.size(); i++){
                            opcoesEscolhidas.append(arrayCheckBox.get(i));
                        }
                        // In combined modes a bet needs at least one numbered draw selected;
                        // otherwise nothing is saved.
                        if(opcoesEscolhidas.toString().equals("")){
                            Toast.makeText(this, "Selecione um sorteio!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mydb.inserirPalpite(palpiteMAIS, valorRS, modoOpcao, ""+opcoesEscolhidas);
                    }

                } else if(opcaoValor.equals("MULTIPLICAR")){

                    String[] palpiteSplit = palpite.split(" ");
                    String valorRS = MascaraMonetaria.formatPriceSave(valor);
                    if(checkBoxOpcaoExtra.isChecked()){
                        opcoesEscolhidas.append(""+"1");
                        // With the extra option, each number is stored once for draw "1" and once
                        // for "1/5", so three numbers give six rows at the full amount each.
                        for (int i = 0; i < palpiteSplit.length; i++){
                            mydb.inserirPalpite(palpiteSplit[i], valorRS, modoOpcao, ""+opcoesEscolhidas);
                        }
                        opcoesEscolhidas.setLength(0);
                        opcoesEscolhidas.append("1/5");
                        for (int i = 0; i < palpiteSplit.length; i++){
                            mydb.inserirPalpite(palpiteSplit[i], valorRS, modoOpcao, ""+opcoesEscolhidas);
                        }

                    }else{
                        // The joined draw ids, such as "135", are stored on every row, and each
                        // number is charged the full amount.
                        for (int i = 0; i < arrayCheckBox.size(); i++){
                            opcoesEscolhidas.append(arrayCheckBox.get(i));
                        }
                        for (int i = 0; i < palpiteSplit.length; i++){
                            mydb.inserirPalpite(palpiteSplit[i], valorRS, modoOpcao, ""+opcoesEscolhidas);
                        }
                    }


                }else if(opcaoValor.equals("DIVIDIR")){

                    if(checkBoxOpcaoExtra.isChecked()){
                        opcoesEscolhidas.append(""+"1");
                        String valorRS = MascaraMonetaria.formatPriceSave(valor);
                        String[] palpiteSplit = palpite.split(" ");
                        // Double.parseDouble needs formatPriceSave to return a dot-decimal string.
                        // The total is split evenly: 10.0 over "01 02 03 04" stores 2.5 per
                        // number.
                        double valorTotal = Double.parseDouble(valorRS);
                        double valorDividido = valorTotal / palpiteSplit.length;
                        for (int i = 0; i < palpiteSplit.length; i++){
                            // String.valueOf keeps the full double, so 10.0 over three numbers is
                            // stored as 3.3333333333333335.
                            mydb.inserirPalpite(palpiteSplit[i], String.valueOf(valorDividido), modoOpcao, ""+opcoesEscolhidas);
                        }
                        opcoesEscolhidas.setLength(0);
                        opcoesEscolhidas.append("1/5");
                        for (int i = 0; i < palpiteSplit.length; i++){
                            mydb.inserirPalpite(palpiteSplit[i], String.valueOf(valorDividido), modoOpcao, ""+opcoesEscolhidas);
                        }
                    }else{
                        String[] palpiteSplit = palpite.split(" ");
                        for (int i = 0; i < arrayCheckBox.size(); i++){
                            opcoesEscolhidas.append(arrayCheckBox.get(i));
                        }
                        String valorRS = MascaraMonetaria.formatPriceSave(valor);
                        double valorTotal = Double.parseDouble(valorRS);
                        // Same even split as above, stored once per number with the joined draw
                        // ids.
                        double valorDividido = valorTotal / palpiteSplit.length;
                        for (int i = 0; i < palpiteSplit.length; i++){
                            mydb.inserirPalpite(palpiteSplit[i], String.valueOf(valorDividido), modoOpcao, ""+opcoesEscolhidas);
                        }
                    }
                }

                // Only the four draw extras are passed here, unlike the toolbar cart button, which
                // also sends jogo and modulo_id.
                Intent goCarrinho = new Intent(this, CarrinhoActivity.class);
                goCarrinho.putExtra("extracao_id", extracao_id);
                goCarrinho.putExtra("extracao_horario", extracao_horario);
                goCarrinho.putExtra("extracao_nome", extracao_nome);
                goCarrinho.putExtra("extracao_data", extracao_data);
                startActivity(goCarrinho);
            }

        }else{
            Toast.makeText(this, "Preencha o campo de palpites!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the game name to the mode code string ("20" to "37") that is stored with each bet and
     * drives the branches in checkFields. Names not listed, matched case-sensitively, yield an
     * empty string, which matches none of the special codes.
     */
    private String buscaModoEscolhido(String jogo){
        String modoOpcao = "";
        switch (jogo) {
            case "Grupo":
                modoOpcao = "20";
                break;
            case "Dezena":
                modoOpcao = "21";
                break;
            case "Centena":
                modoOpcao = "22";
                break;
            case "Milhar":
                modoOpcao = "23";
                break;
            case "Milhar / Centena":
                modoOpcao = "24";
                break;
            case "Milhar / Centena / Dezena":
                modoOpcao = "25";
                break;
            case "Grupo Combinado":
                modoOpcao = "26";
                break;
            case "Duque de Grupo":
                modoOpcao = "27";
                break;
            case "Duque de Dezena":
                modoOpcao = "28";
                break;
            case "Terno de Dezena":
                modoOpcao = "29";
                break;
            case "Terno de Grupo":
                modoOpcao = "30";
                break;
            case "Centeza / Dezena":
                modoOpcao = "31";
                break;
            case "Centeza Invertida":
                modoOpcao = "32";
                break;
            case "Grupo Invertido":
                modoOpcao = "33";
                break;
            case "Milhar / Centena invertida":
                modoOpcao = "34";
                break;
            case "Milhar Invertida":
                modoOpcao = "35";
                break;
            case "Passe":
                modoOpcao = "36";
                break;
            case "Passe Vai e Vem":
                modoOpcao = "37";
                break;
            default:
                break;
        }
        return modoOpcao;
    }

}
