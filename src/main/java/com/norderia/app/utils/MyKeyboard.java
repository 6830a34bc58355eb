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
 * Custom numeric keyboard for the ZooActivity and BrindeActivity screens (keyboard layout). The
 * digits and APAGAR write through the InputConnection the screen passes to setInputConnection; OK
 * and VOLTAR call the action of the screen that contains the keyboard.
 */
public class MyKeyboard extends LinearLayout implements View.OnClickListener {

    // Text each digit key writes, keyed by button id.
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
            // OK: the screen's action (save the guess or the bonus milhar).
            if (getContext() instanceof ZooActivity) {
                ZooActivity.getInstance().checkFields();
            } else if (getContext() instanceof BrindeActivity) {
                BrindeActivity.getInstance().setMilharBrinde();
            }
            return;
        }

        if (id == R.id.button_back) {
            if (getContext() instanceof ZooActivity) {
                ZooActivity.getInstance().backActivity();
            } else if (getContext() instanceof BrindeActivity) {
                BrindeActivity.getInstance().backActivity();
            }
            return;
        }

        if (inputConnection == null) {
            return;
        }

        if (id == R.id.button_delete) {
            // With a selection, delete it; otherwise delete the character before the cursor.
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

    /** The field the keys write into (the screen switches between palpiteEdt and valorApostado). */
    public void setInputConnection(InputConnection ic) {
        this.inputConnection = ic;
    }
}
