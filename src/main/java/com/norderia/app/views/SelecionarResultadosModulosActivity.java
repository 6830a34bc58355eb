package com.norderia.app.views;

import android.content.Intent;
import android.os.Bundle;

/**
 * Card RESULTADOS: the module list of ModulosActivity, where a tap opens ResultadoActivity to
 * print that module's results (acao "imprimirResultados", aposta_id = the module's id).
 */
public class SelecionarResultadosModulosActivity extends ModulosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setSubtitle("Resultados");
    }

    @Override
    protected void abrirModulo(String id, String nome) {
        Intent intent = new Intent(SelecionarResultadosModulosActivity.this, ResultadoActivity.class);
        intent.putExtra("acao", "imprimirResultados");
        intent.putExtra("aposta_id", id);
        startActivity(intent);
    }
}
