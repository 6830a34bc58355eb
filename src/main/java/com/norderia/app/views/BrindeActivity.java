/*
 * Screen where the user types a "milhar brinde" on the in-app MyKeyboard instead of the system
 * keyboard, with input shaped by a Util mask. onCreate connects the keyboard to the EditText and
 * records the mask length. setMilharBrinde saves the typed value under "milharBrinde" in the
 * "pref" preferences, but only when it is exactly that long. backActivity saves "0" under the same
 * key, and both methods then leave the screen. A static reference set in onCreate lets other code
 * reach the live instance through getInstance.
 */
package com.norderia.app.views;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Toast;

import com.norderia.app.R;
import com.norderia.app.utils.MyKeyboard;
import com.norderia.app.utils.Util;

public class BrindeActivity extends AppCompatActivity {

    EditText palpiteEdt;

    String milharBrinde = "";

    /**
     * Expected full length of the entry, taken from the mask pattern in onCreate; setMilharBrinde
     * accepts only text of exactly this length.
     */
    int palpiteLength = 0;

    Util util;

    TextWatcher moduloMask;

    static BrindeActivity instance;


    /**
     * setShowSoftInputOnFocus below needs API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brinde);

        util = new Util(getApplicationContext());
        instance = this;

        MyKeyboard keyboard = findViewById(R.id.keyboard);
        palpiteEdt = findViewById(R.id.palpiteEdt);
        // The custom keyboard writes through this connection, so its keys land in palpiteEdt and
        // pass through the mask watcher added below.
        InputConnection inputConnection = palpiteEdt.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);

        palpiteEdt.setRawInputType(InputType.TYPE_CLASS_TEXT);
        palpiteEdt.setTextIsSelectable(true);
        palpiteEdt.requestFocus();
        // Together with the window settings at the end of onCreate, this keeps the system keyboard
        // from appearing while the field holds focus.
        palpiteEdt.setShowSoftInputOnFocus(false);

        moduloMask = Util.Mask.insert(util.formato_milhar_brinde, palpiteEdt);
        palpiteEdt.addTextChangedListener(moduloMask);

        palpiteLength = util.formato_milhar_brinde.length();

        buildToolbar();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Each call replaces the window's soft input mode, so this second value is the one left in
        // effect.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setMilharBrinde(){
        // With a mask pattern of length 4, for example, "123" shows the toast and keeps the screen
        // open, while "1234" is saved and the screen closes.
        if (!(palpiteEdt.getText().toString().length() == palpiteLength)) {
            Toast.makeText(this, "Preencha a milhar brinde corretamente!", Toast.LENGTH_SHORT).show();
        } else {
            String milhar = palpiteEdt.getText().toString();

            SharedPreferences.Editor editor = this.getSharedPreferences("pref", MODE_PRIVATE).edit();
            editor.putString("milharBrinde", milhar);
            editor.apply();

            this.onBackPressed();

        }
    }

    public static BrindeActivity getInstance(){
        return instance;
    }

    /**
     * Stores "0" instead of a typed value under the same key, then closes the screen.
     */
    public void backActivity(){
        SharedPreferences.Editor editor = this.getSharedPreferences("pref", MODE_PRIVATE).edit();
        editor.putString("milharBrinde", "0");
        editor.apply();
        this.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {

        this.onBackPressed();

        return true;
    }

    public void buildToolbar(){
        //Toolbar component
        final Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitleTextColor(Color.WHITE);

        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
        this.getSupportActionBar().setTitle("MILHAR BRINDE");
    }
}
