package com.norderia.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norderia.app.R;
import com.norderia.app.views.BrindeActivity;
import com.norderia.app.views.ZooActivity;

/**
 * Teclado numérico próprio das telas ZooActivity e BrindeActivity (layout keyboard). Os dígitos e o
 * APAGAR escrevem pela InputConnection que a tela entrega em setInputConnection; OK e VOLTAR chamam
 * a ação da tela que contém o teclado.
 */
public class MyKeyboard extends LinearLayout implements View.OnClickListener {

    // Texto que cada tecla de dígito escreve, pelo id do botão.
    private SparseArray<String> keyValues = new SparseArray<>();

    private InputConnection inputConnection;

    public MyKeyboard(Context context) {
        this(context, null, 0);
    }

    public MyKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.keyboard, this, true);

        int[] ids = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
                R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        for (int i = 0; i < ids.length; i++) {
            keyValues.put(ids[i], String.valueOf(i));
            findViewById(ids[i]).setOnClickListener(this);
        }

        Button buttonDelete = findViewById(R.id.button_delete);
        Button buttonEnter = findViewById(R.id.button_enter);
        Button buttonBack = findViewById(R.id.button_back);
        buttonDelete.setOnClickListener(this);
        buttonEnter.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.button_enter) {
            // OK: a ação da tela (salvar o palpite ou a milhar brinde).
            if (getContext() instanceof ZooActivity) {
                ZooActivity.getInstance().checkFields();
            } else if (getContext() instanceof BrindeActivity) {
                BrindeActivity.getInstance().setMilharBrinde();
            }
            return;
        }

        if (id == R.id.button_back) {
            if (getContext() instanceof ZooActivity) {
                ZooActivity.getInstance().backAtivity();
            } else if (getContext() instanceof BrindeActivity) {
                BrindeActivity.getInstance().backAtivity();
            }
            return;
        }

        if (inputConnection == null) {
            return;
        }

        if (id == R.id.button_delete) {
            // Com texto selecionado apaga a seleção; senão, o caractere antes do cursor.
            CharSequence selectedText = inputConnection.getSelectedText(0);
            if (TextUtils.isEmpty(selectedText)) {
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                inputConnection.commitText("", 1);
            }
        } else {
            String value = keyValues.get(id);
            if (value != null) {
                inputConnection.commitText(value, 1);
            }
        }
    }

    /** O campo onde as teclas escrevem (a tela troca entre palpiteEdt e valorApostado). */
    public void setInputConnection(InputConnection ic) {
        this.inputConnection = ic;
    }
}
