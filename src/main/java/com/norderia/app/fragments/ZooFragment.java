/*
 * Lets the user pick a mode, a position and a value option, type one or more space-separated
 * guesses and an amount, and save them as rows in the local Sqlite store before CarrinhoActivity
 * opens. Choosing a mode in modoSpinner runs formataCampo, which attaches the input mask for the
 * guess field and rebuilds the position list. The save button runs checkFields, which reads the
 * same spinners, turns the mode label into a numeric code through verificaModoEscolhido and
 * inserts the rows. The extraction id, name, time and date come in as fragment arguments, are
 * shown in the header and are passed as extras to every CarrinhoActivity launch. Views are bound
 * in onCreateView, so onVisible, which onStart and setUserVisibleHint call to clear both fields,
 * needs onCreateView to have run first.
 */
package com.norderia.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.norderia.app.R;
import com.norderia.app.model.Carrinho;
import com.norderia.app.utils.MascaraMonetaria;
import com.norderia.app.utils.Sqlite;
import com.norderia.app.utils.Util;
import com.norderia.app.views.CarrinhoActivity;

import java.util.ArrayList;

/**
 * Implements OnBackPressed so it can be asked, here by tellFragments, to pop the activity's back
 * stack.
 */
public class ZooFragment extends Fragment implements OnBackPressed {

    EditText palpiteEdt;
    Button btnSalvar, botaoVoltar, botaoRepetir;
    TextView moduloNome;
    EditText valorApostado;
    /**
     * The mask watcher now attached to palpiteEdt. It is kept so the mode listener can remove it
     * before formataCampo adds the next one; otherwise masks from earlier modes would keep
     * rewriting the field.
     */
    TextWatcher moduloMask;

    Spinner modoSpinner, posicaoSpinner;
    Spinner spinnerOpcaoValor;
    /**
     * Set by addSpinnerValor to the same Spinner as spinnerOpcaoValor, so both fields refer to one
     * view.
     */
    private Spinner spinnerOpcaoValor1;

    Sqlite mydb;
    Util util;
    ArrayList<String> arrayPosicao, arrayOpcoesValor;
    ArrayList<Carrinho> conteudo;
    ArrayAdapter<String> posicaoAdapter;
    ArrayList<Integer> palpitesInseridos;

    FragmentTransaction fragmentTransaction;
    FragmentManager mFragmentManager;

    private ArrayList<TextWatcher> mEditTextWatcherList;
    private ArrayList<TextWatcher> mListeners = null;


    //atributos do cart icon
    TextView textCartItemCount;
    /**
     * Last total read from mydb.getTotal() by setupBadge.
     */
    int mCartItemCount = 0;

    /**
     * Starts true, so onStart and onStop treat the fragment as visible when setUserVisibleHint is
     * never called.
     */
    boolean mIsVisibleToUser = true;

    String palpite1 = "", palpite2 = "";
    /**
     * These default to empty strings, so without arguments the header shows only its separators
     * and the cart receives empty extras.
     */
    String extracao_id = "";
    String extracao_nome = "";
    String extracao_horario = "";
    String extracao_data = "";
    String TAG = "sistema";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the cart icon and its badge never
        // appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateView, so palpiteEdt and valorApostado are already bound when
        // onVisible clears them.
        if (mIsVisibleToUser)
            onVisible();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mIsVisibleToUser)
            onInVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // Before the fragment is resumed, only the flag is stored and onStart acts on it later.
        // Once resumed, the change is applied at once.
        if (isResumed()) {  // Make sure that fragment is already created
            if (mIsVisibleToUser)
                onVisible();
            else
                onInVisible();
        }


    }

    protected void checkEditText(Editable s) {
    }

    /**
     * Called when the fragment becomes visible; resets the guess and value fields.
     */
    public void onVisible() {

        // Runs on every start while the fragment is visible, so a guess or amount typed before
        // leaving the screen is not kept on return.
        palpiteEdt.setHint("Pressione para inserir");
        palpiteEdt.setTextSize(20);
        palpiteEdt.getText().clear();
        valorApostado.setText("");
    }

    /**
     * Called when the fragment stops being visible.
     */
    public void onInVisible() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_zoo, container, false);


        // Resizes the activity's whole window when the keyboard opens, so the form fields stay
        // reachable. The setting stays on the window after this fragment is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        moduloNome = view.findViewById(R.id.moduloNome);


        // Runs before any field is bound. Each ZooFragment the activity's manager already holds,
        // this one included if attached, is asked to pop the back stack, so one pop request is
        // made per instance found.
        tellFragments();

        Stetho.initializeWithDefaults(getContext());


        if (getArguments() != null) {
            extracao_id = getArguments().getString("extracao_id", "");
            extracao_horario = getArguments().getString("extracao_horario", "");
            extracao_nome = getArguments().getString("extracao_nome", "");
            extracao_data = getArguments().getString("extracao_data", "");
        }

        // Date on the first line, then name and time on the second, separated by a space.
        moduloNome.setText(extracao_data + " \n " + extracao_nome + " " + extracao_horario);
        moduloNome.setTextSize(17);

        mydb = new Sqlite(getContext());
        util = new Util(getContext());
        palpiteEdt = view.findViewById(R.id.palpiteEdt);
        valorApostado = view.findViewById(R.id.valorApostado);

        btnSalvar = view.findViewById(R.id.btnSalvar);
        botaoVoltar = view.findViewById(R.id.botaoVoltar);
        // The replacement is not added to the back stack, so this form is not recorded as an entry
        // to return to.
        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelecionaExtracaoZooFragment selecionaExtracaoFragment = new SelecionaExtracaoZooFragment();
                mFragmentManager = getActivity().getSupportFragmentManager();  // referencia ao fragmentManager da activity para realizar a troca do fragment
                fragmentTransaction = mFragmentManager.beginTransaction(); // inicia uma transacao

                fragmentTransaction.replace(R.id.frameLayout, selecionaExtracaoFragment).commit();

            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation, saving and the move to the cart all happen in checkFields.
                checkFields();
            }
        });


        // Attached for the field's lifetime. checkFields removes any "R$" from this text before
        // checking it and passes the rest to MascaraMonetaria.formatPriceSave.
        valorApostado.addTextChangedListener(new MascaraMonetaria(valorApostado, getContext()));
        //Adiciona uma TextWatcherMask Monetário no campo valorApostado

        modoSpinner = view.findViewById(R.id.modoSpinner);
        posicaoSpinner = view.findViewById(R.id.spinnerPosicao);
        spinnerOpcaoValor = view.findViewById(R.id.spinnerOpcaoValor);

        mydb = new Sqlite(getContext());
        util = new Util(getContext());

        arrayPosicao = new ArrayList<String>();
        arrayOpcoesValor = new ArrayList<>();

        botaoRepetir = view.findViewById(R.id.botaoRepetir);
        botaoRepetir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows an alert. No earlier guesses are repeated or saved.
                util.criarAlertDialog("Recurso em desenvolvimento!");
            }
        });

        // Must run after spinnerOpcaoValor is bound and arrayOpcoesValor is created, both just
        // above, or the adapter would have no list or no spinner.
        addSpinnerValor();

        // Each mode choice, the first one included, replaces the guess mask and the positions.
        modoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Removing first keeps a single mask on the field. On the first selection of a
                // fresh instance, moduloMask is still null.
                palpiteEdt.removeTextChangedListener(moduloMask);
                formataCampo(modoSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /* Seta o filtro para que o texto fique sempre em maiusculo
        Ex.: se for digitada a letra "m", ela automaticamente vira "M" */

        palpiteEdt.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        //Adiciona a mascara ao edittext palpites, se ja houver uma
        if (moduloMask != null) {
            // Non-null only when this fragment instance set a mask during an earlier view
            // creation. On a fresh instance, the mode listener attaches the first mask instead.
            palpiteEdt.addTextChangedListener(moduloMask);
        }
        palpiteEdt.addTextChangedListener(palpiteWatcher);


        return view;
    }


    /**
     * true enables btnSalvar with the enabled background and false disables it with the disabled
     * one. The comparisons unbox status, so callers must pass a non-null value.
     */
    public void acaoBotao(Boolean status) {
        if (status == false) {
            btnSalvar.setBackgroundResource(R.drawable.button_disabled);
            btnSalvar.setEnabled(false);
        } else if (status == true) {
            btnSalvar.setBackgroundResource(R.drawable.button_enabled);
            btnSalvar.setEnabled(true);
        }


    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater; the inflater argument is not used.
        getActivity().getMenuInflater().inflate(R.menu.menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_carrinho);

        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = actionView.findViewById(R.id.cart_badge);

        // The badge count is read only here, so it reflects the store as it was when the menu was
        // created.
        setupBadge();

        // An item with a custom action view does not reach onOptionsItemSelected on its own, so
        // the click is forwarded by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or the key listener below receives no key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed here. Its press and every other key
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {


        // Sends the same four extras as checkFields, so the cart opens for the same extraction
        // whichever path leads there.
        if (item.getItemId() == R.id.action_carrinho) {
            Intent intent = new Intent(getContext(), CarrinhoActivity.class);

            intent.putExtra("extracao_id", extracao_id);
            intent.putExtra("extracao_horario", extracao_horario);
            intent.putExtra("extracao_nome", extracao_nome);
            intent.putExtra("extracao_data", extracao_data);

            startActivity(intent);
            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    private void setupBadge() {

        // A total of 0 hides the badge, 7 shows "7", and 150 is capped by Math.min and shows "99".
        mCartItemCount = mydb.getTotal();

        // Null until onCreateOptionsMenu binds it, so a call before the menu exists only updates
        // mCartItemCount.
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


    public void addSpinnerValor() {


        // checkFields matches the first label exactly. Any other selection, here the second,
        // splits the amount across the guesses.
        arrayOpcoesValor.add("Para cada número");
        arrayOpcoesValor.add("Divide pelos números");


        ArrayAdapter<String> opcoesValorAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayOpcoesValor);

        // Both spinner fields now name the same view, and the adapter holds the two labels added
        // above.
        spinnerOpcaoValor1 = spinnerOpcaoValor;
        spinnerOpcaoValor1.setAdapter(opcoesValorAdapter);

    }

    /**
     * Shows a toast with the whole current text after every change to the guess field, whether
     * typed or set by code such as a mask rewrite.
     */
    protected TextWatcher palpiteWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            Toast.makeText(getContext(), s + "", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Configures the guess mask and the position options for a mode label. Matching is exact and
     * case sensitive, so "Duque de grupo" and "Duque de Grupo" are separate cases with different
     * masks and positions. An unknown label changes nothing. The modoSpinner listener removes the
     * previous mask before each call.
     */
    private void formataCampo(String tipo_jogo) {

        // Every case sets the value-option visibility, attaches a new mask built from one of
        // util's format fields, and refills arrayPosicao in place before giving posicaoSpinner a
        // new adapter over it.
        switch (tipo_jogo) {

            case "Grupo":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_dezena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                // Cleared in place because each posicaoAdapter built here wraps this same list
                // object.
                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);

                break;

            case "Dezena":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_dezena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            // Both centena labels share one mask and the same three positions.
            case "Centena":
            case "Centena invertida":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_centena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();
                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Milhar":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Milhar+Centena":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Milhar+Centena+Dezena":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Centena+Dezena":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_centena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Grupo combinado":
            case "Grupo combinado invertido":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_dezena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            // The only position offered for this label is the single entry "1/5,6/10", so
            // checkFields always saves that string as the position.
            case "Duque de grupo":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_dezena, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/5,6/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Milhar seca invertida":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Milhar com centena invertida":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_milhar, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Duque de dezena":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Terno de dezena":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Terno de grupo":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_terno, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            // This capitalized label gets the two-digit mask and three positions, unlike "Duque de
            // grupo". verificaModoEscolhido has no case for it, so checkFields saves its rows with
            // an empty code.
            case "Duque de Grupo":
                spinnerOpcaoValor.setVisibility(View.VISIBLE);

                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                arrayPosicao.add("1/5");
                arrayPosicao.add("1/10");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            // Both Passe modes hide the value option and offer only "1/1", because checkFields
            // saves them as one joined row and never uses the value-option selection.
            case "Passe":
                spinnerOpcaoValor.setVisibility(View.GONE);

                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;

            case "Passe vai e vem":
                spinnerOpcaoValor.setVisibility(View.GONE);

                moduloMask = Util.Mask.insert(util.formato_duas_casas, palpiteEdt);
                palpiteEdt.addTextChangedListener(moduloMask);

                if (arrayPosicao.size() > 0) arrayPosicao.clear();

                arrayPosicao.add("1/1");
                posicaoAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayPosicao);

                posicaoSpinner.setAdapter(posicaoAdapter);
                break;


        }
    }

    private void checkFields() {
        // Spaces separate guesses. Passe modes join them with "x", and every other mode splits on
        // them.
        String palpites = palpiteEdt.getText().toString();
        // Only the literal "R$" is removed. The check below compares exactly, so "0,00" and "" are
        // the only amounts rejected.
        String valor = valorApostado.getText().toString().replace("R$", "");

        String modoNome = modoSpinner.getSelectedItem().toString();
        // A label without a case in verificaModoEscolhido yields an empty code, which is still
        // passed to inserirPalpite.
        String codigoModo = verificaModoEscolhido(modoNome);
        // Read even in Passe modes, where the spinner is hidden; its last selection is then
        // ignored.
        String opcaoValor = spinnerOpcaoValor.getSelectedItem().toString();
        String posicao = posicaoSpinner.getSelectedItem().toString();


        // A rejected amount only shows a toast. No row is inserted and the cart is not opened.
        if (valor.equals("0,00") || valor.equals("")) {
            Toast.makeText(getContext(), "Campo valor vazio", Toast.LENGTH_SHORT).show();

        } else {

            if (modoNome.equals("Passe") || modoNome.equals("Passe vai e vem")) {
                valor = MascaraMonetaria.formatPriceSave(valor);
                // For example, "05 12" becomes "05x12" and is saved as a single row carrying the
                // full amount.
                palpites = palpites.replace(" ", "x");

                mydb.inserirPalpite(palpites, valor, codigoModo, posicao);
            } else {
                if (opcaoValor.equals("Para cada número")) {
                    // Splits on single spaces: "12 34" gives two rows, each carrying the full
                    // amount. An empty field gives one row with an empty guess, and two spaces in
                    // a row give an empty guess between them.
                    String convertListPalpites[] = palpites.split(" ");
                    valor = MascaraMonetaria.formatPriceSave(valor);


                    for (String palpite : convertListPalpites) {
                        mydb.inserirPalpite(palpite, valor, codigoModo, posicao);

                    }
                } else {
                    String convertListPalpites[] = palpites.split(" ");
                    valor = MascaraMonetaria.formatPriceSave(valor);

                    // Relies on formatPriceSave returning a plain decimal number. Otherwise
                    // parseDouble throws NumberFormatException and no row of this branch is
                    // inserted.
                    double valor_formatado = Double.parseDouble(valor);
                    // split always returns at least one element, so the divisor is never zero. For
                    // example, 10.0 spread over "12 34 56" gives 10.0 / 3, and each row stores the
                    // unrounded "3.3333333333333335".
                    double dividir_valores_quantidades = valor_formatado / convertListPalpites.length;

                    for (String palpites_salvar_carrinho : convertListPalpites) {
                        mydb.inserirPalpite(palpites_salvar_carrinho, String.valueOf(dividir_valores_quantidades), codigoModo, posicao);
                    }

                }
            }

            // Reached for every accepted amount, only after all rows have been inserted.
            Intent intent = new Intent(getContext(), CarrinhoActivity.class);

            intent.putExtra("extracao_id", extracao_id);
            intent.putExtra("extracao_horario", extracao_horario);
            intent.putExtra("extracao_nome", extracao_nome);
            intent.putExtra("extracao_data", extracao_data);

            startActivity(intent);

        }//fim do if

    }

    /**
     * Turns each mode label into the code stored with its rows. Matching is exact and case
     * sensitive, so any label not listed returns the empty string it starts with.
     */
    private String verificaModoEscolhido(String modoNome) {

        String codigoModo = "";

        switch (modoNome) {
            case "Grupo combinado invertido":
                codigoModo = "33";
                break;

            case "Milhar seca invertida":
                codigoModo = "35";
                break;

            case "Milhar com centena invertida":
                codigoModo = "34";
                break;

            case "Grupo combinado":
                codigoModo = "26";
                break;
            case "Grupo":
                codigoModo = "20";
                break;
            case "Milhar+Centena":
                codigoModo = "24";
                break;
            case "Dezena":
                codigoModo = "21";
                break;
            case "Centena":
                codigoModo = "22";
                break;
            case "Milhar":
                codigoModo = "23";
                break;
            case "Milhar+Centena+Dezena":
                codigoModo = "25";
                break;
            case "Centena+Dezena":
                codigoModo = "31";
                break;
            case "Duque de grupo":
                codigoModo = "27";
                break;
            case "Duque de dezena":
                codigoModo = "28";
                break;
            case "Terno de dezena":
                codigoModo = "29";
                break;
            case "Terno de grupo":
                codigoModo = "30";
                break;
            case "Centena invertida":
                codigoModo = "32";
                break;
            case "Passe":
                codigoModo = "36";
                break;
            case "Passe vai e vem":
                codigoModo = "37";
                break;


        }
        return codigoModo;
    }

    @Override
    public void onBackPressed() {
        // Pops the top entry of the activity's back stack. popBackStack only queues the pop, so it
        // runs after the current call returns.
        getActivity().getSupportFragmentManager().popBackStack();
    }


    // Dispara onBackPressed em todas as instancias de ZooFragment ativas
    private void tellFragments() {
        // Walks every fragment the activity's manager now holds and asks each ZooFragment among
        // them to pop the back stack.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        for (Fragment f : fm.getFragments()) {
            if (f != null && f instanceof ZooFragment) {
                ((ZooFragment) f).onBackPressed();

            }
        }
    }

}
