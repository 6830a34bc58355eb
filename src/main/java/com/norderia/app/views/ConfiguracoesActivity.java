/*
 * Lets the user view and change four settings kept as strings in the private "configuracoes"
 * preferences: a print-delay flag, a limit, a printer width and a print size. onCreate builds the
 * toolbar and navigation drawer, loads the four stored strings into fields, then habilitaControles
 * fills the checkbox and three spinners from fixed lists and selects the stored values. salvar
 * reads the controls back, writes them under the same keys and opens the main screen, while
 * retornar leaves without writing anything.
 */
package com.norderia.app.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.norderia.app.R;

/**
 * Settings screen. It restores the limit and printer options from the "configuracoes" preferences
 * into the controls, and writes them back when saving.
 */
public class ConfiguracoesActivity extends AppCompatActivity {

    CheckBox ckAtivarDelayImpressao;
    Spinner spLimite, spImpressora, spTamanhoImpressao;
    /**
     * Copies of the stored values taken in onCreate; a missing key yields an empty string, which
     * checks nothing and matches no spinner entry.
     */
    String delayImpressao, tamanhoImpressora, tamanhoImpressao, limite;
    SharedPreferences configuracoes;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private NavigationView navigationView;
    static ZooActivity activityA;
    private String[] arraySpinner, arrayImpressoras, arrayTamanhoImpressao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        buildToolbar();

        drawerLayout = findViewById(R.id.drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.nv);
        drawerToggle.syncState();
        // Each known drawer item starts the matching screen, including a fresh copy of this one
        // for the settings item.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case R.id.caixa:
                        Intent intent = new Intent(ConfiguracoesActivity.this, CaixaActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.configuracao:
                        intent = new Intent(ConfiguracoesActivity.this, ConfiguracoesActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.conta:
                        intent = new Intent(ConfiguracoesActivity.this, PerfilActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.home:
                        intent = new Intent(ConfiguracoesActivity.this, MainActivity.class);
                        startActivity(intent);
                        break;

                    // Logout also finishes this screen, so pressing back from the login screen
                    // does not come back here.
                    case R.id.logout:
                        intent = new Intent(ConfiguracoesActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;

                    case R.id.pin:
                        intent = new Intent(ConfiguracoesActivity.this, PinActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.relatorios:
                        intent = new Intent(ConfiguracoesActivity.this, RelatoriosActivity.class);
                        startActivity(intent);
                        break;

                    default:
                        return true;
                }
                return false;
            }
        });

        ckAtivarDelayImpressao = findViewById(R.id.ckAtivarDelayImpressao);
        spLimite = findViewById(R.id.spLimite);
        spImpressora = findViewById(R.id.spImpressora);
        spTamanhoImpressao = findViewById(R.id.spTamanhoImpressao);

        // The four fields must be loaded before habilitaControles runs, since it reads them to set
        // the controls.
        configuracoes = (getSharedPreferences("configuracoes", Context.MODE_PRIVATE));
        delayImpressao = configuracoes.getString("delayImpressao", "");
        tamanhoImpressora = configuracoes.getString("tamanhoImpressora", "");
        tamanhoImpressao = configuracoes.getString("tamanhoImpressao", "");
        limite = configuracoes.getString("limite", "");
        habilitaControles();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home indicator to open or close the drawer; other items
        // fall through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void buildToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar first, or the getSupportActionBar
        // calls below would have no bar to configure.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_dehaze_24);
        getSupportActionBar().setTitle("Configurações");
    }

    public void habilitaControles() {

        // Only the exact string "1" checks the box; "0", an empty value or anything else leaves it
        // unchecked.
        if (delayImpressao.equals("1")) {
            ckAtivarDelayImpressao.setChecked(true);
        } else {
            ckAtivarDelayImpressao.setChecked(false);
        }

        //LISTA PARA O LIMITE
        arraySpinner = new String[]{
                "50", "100", "250", "1000", "2000"
        };

        /*ADAPTA A LISTA PARAR SPINNER*/
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(ConfiguracoesActivity.this,
                android.R.layout.simple_spinner_item, arraySpinner);
        spLimite.setAdapter(adapterSpinner);
        // A stored limit not in the list (getPosition gives -1) keeps the first item.
        spLimite.setSelection(Math.max(0, adapterSpinner.getPosition(limite)));

        //LISTA PARA IMPRESSORA
        arrayImpressoras = new String[]{
                "80mm", "57mm", "58mm"
        };
        ArrayAdapter<String> adapterImpressoras = new ArrayAdapter<String>(ConfiguracoesActivity.this,
                android.R.layout.simple_spinner_item, arrayImpressoras);
        spImpressora.setAdapter(adapterImpressoras);

        //LISTA PARA TAMANHO IMPRESSÃO
        arrayTamanhoImpressao = new String[]{
                "Normal", "Pequeno",
                "Grande"
        };
        ArrayAdapter<String> adapterTamanhoImpressao = new ArrayAdapter<String>(ConfiguracoesActivity.this,
                android.R.layout.simple_spinner_item, arrayTamanhoImpressao);
        spTamanhoImpressao.setAdapter(adapterTamanhoImpressao);

        // Matching is exact and case-sensitive, and the indices mirror the order of
        // arrayImpressoras, so both must change together; for example stored "57mm" selects index
        // 1, while an unknown or empty value leaves the spinner on position 0, "80mm".
        if(tamanhoImpressora.equals("80mm")){
            spImpressora.setSelection(0);
        }
        if(tamanhoImpressora.equals("57mm")){
            spImpressora.setSelection(1);
        }
        if(tamanhoImpressora.equals("58mm")){
            spImpressora.setSelection(2);
        }

        // Same scheme for the print size: "Pequeno" selects index 1, "Grande" index 2, and
        // anything else stays on "Normal" at position 0.
        if(tamanhoImpressao.equals("Normal")){
            spTamanhoImpressao.setSelection(0);
        }
        if(tamanhoImpressao.equals("Pequeno")){
            spTamanhoImpressao.setSelection(1);
        }
        if(tamanhoImpressao.equals("Grande")){
            spTamanhoImpressao.setSelection(2);
        }
    }

    public void salvar(View view) {
        // The saved values are the displayed list strings, which are exactly the texts
        // habilitaControles compares against when the screen opens again.
        String impressoraSelecionada = spImpressora.getSelectedItem().toString();
        String tamanhoSelecionado = spTamanhoImpressao.getSelectedItem().toString();

        // The checkbox is stored as "1" or "0", the same flag format read back in
        // habilitaControles.
        if (ckAtivarDelayImpressao.isChecked()) {
            delayImpressao = "1";
        } else {
            delayImpressao = "0";
        }

        Toast.makeText(ConfiguracoesActivity.this, "Configurações salvas com sucesso. " +
                "Feche o sitema e abra novamente.", Toast.LENGTH_SHORT).show();

        SharedPreferences.Editor editor;
        editor = configuracoes.edit();
        editor.putString("delayImpressao", delayImpressao);
        editor.putString("tamanhoImpressora", impressoraSelecionada);
        editor.putString("tamanhoImpressao", tamanhoSelecionado);
        editor.putString("limite", spLimite.getSelectedItem().toString());
        // commit writes the preferences synchronously, so they are on disk before this screen is
        // finished below.
        editor.commit();

        // Finishing after starting the main screen removes settings from the back stack.
        Intent intent = new Intent(ConfiguracoesActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void retornar(View view) {
        // Leaves through the normal back behaviour, so control changes not yet saved with salvar
        // are discarded.
        onBackPressed();
    }

}
