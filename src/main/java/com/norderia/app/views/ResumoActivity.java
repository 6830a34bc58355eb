/*
 * Summary screen with two exits: btnPalpite opens ModulosActivity and btnCarrinho opens
 * CarrinhoActivity. Each handler finishes this activity after starting the next, so Back from
 * there does not return here.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.norderia.app.R;

public class ResumoActivity extends AppCompatActivity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumo);

        final Button btnPalpite = findViewById(R.id.btnPalpite);
        btnPalpite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ResumoActivity.this, ModulosActivity.class);
                startActivity(intent);
                finish();
            }
        });

        final Button btnCarrinho = findViewById(R.id.btnCarrinho);
        btnCarrinho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cart screen is launched without extras, so it has to get its data from its
                // own sources.
                Intent intent = new Intent(ResumoActivity.this, CarrinhoActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }



}
