package com.norderia.app.model;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norderia.app.R;

/**
 * Confirmation dialog showing the chosen numbers and the total. Call setNumeros and setValorTotal
 * before the dialog is first shown. onCreate copies them into the text views only once, and an
 * unset value prints as "null". After it closes, confirmado tells whether the user tapped yes.
 */
public class CustomDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button yes, no;
    public String numeros, valorTotal;
    public TextView valorTotalTx, numerosEscolhidosTx;
    public boolean confirmado;

    public CustomDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setNumeros(String numeros){
        this.numeros = numeros;
    }
    public void setValorTotal(String valorTotal){
        this.valorTotal = valorTotal;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        yes = findViewById(R.id.btn_yes);
        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        numerosEscolhidosTx = findViewById(R.id.numerosEscolhidosTx);
        valorTotalTx = findViewById(R.id.valorTotalTx);

        numerosEscolhidosTx.setText("Números: "+numeros);
        valorTotalTx.setText("Valor total: R$"+valorTotal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                confirmado = actionButton(true);
                break;
            case R.id.btn_no:
                confirmado = actionButton(false);
                break;
            default:
                break;
        }
        // Runs for every click, so either button closes the dialog.
        dismiss();
    }

    public boolean actionButton(Boolean confirma){
        if(confirma){
            return true;
        }else{
            return false;
        }
    }

}
