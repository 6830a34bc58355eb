/*
 * Shows one record's date, entry, exit and value, each passed as a string extra in the launching
 * intent, in four text views. The return button and the action bar up arrow both just finish the
 * screen, going back to whichever screen opened it.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norderia.app.R;

public class DetalhesRegistroActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes_registro);

        Intent intent = getIntent();
        intent.getExtras();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra returns null for any extra the caller did not put.
        String data = intent.getStringExtra("data");
        String entrada = intent.getStringExtra("entrada");
        String saida = intent.getStringExtra("saida");
        String valor = intent.getStringExtra("valor");

        TextView txtData = findViewById(R.id.data);
        txtData.setText(data);
        TextView txtEntrada = findViewById(R.id.entrada);
        txtEntrada.setText(entrada);
        TextView txtSaida = findViewById(R.id.saida);
        txtSaida.setText(saida);
        TextView txtValor = findViewById(R.id.valor);
        txtValor.setText(valor);

        Button btnRetornar = findViewById(R.id.retornar);
        btnRetornar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing instead of using parent navigation returns to the screen that launched this
        // one.
        finish();
        return true;
    }
}
