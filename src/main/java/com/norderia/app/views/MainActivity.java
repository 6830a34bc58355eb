/*
 * Builds the home screen as a grid of colored cards and routes taps on them, on the navigation
 * drawer and on the toolbar to other activities. onCreate fills index-aligned lists of labels,
 * icons and colors, and gerarBotoes turns entry i of each into one CardView in the main layout.
 * Tapping card i passes i as a string to setarRotas, which picks the activity to start. The drawer
 * and the back button also lead to LoginActivity, and every path to LoginActivity finishes this
 * activity.
 */
package com.norderia.app.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norderia.app.R;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Opened and closed by drawerToggle when the action bar home button is pressed.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * painelOpcoes and coresOpcoes are read by index together with drawableImages in gerarBotoes,
     * so all three must hold at least as many entries as the card count passed there.
     */
    ArrayList<String> painelOpcoes, rotasOpcoes, coresOpcoes;
    ArrayList<Integer> drawableImages;
    LinearLayout LinearlayoutPrincipal;
    SharedPreferences.Editor editor;
    String[] cardColors;
    SharedPreferences pref;

    private LinearLayoutManager lLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The container that receives every card, so it must be looked up before gerarBotoes runs.
        LinearlayoutPrincipal = findViewById(R.id.linearLayout);


        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        preferences.edit();

        preferences.getString("telaInicial", "");

        // The order here sets both the card order and the route key each card sends; for example
        // "VENDER" sits at index 0, so tapping it sends "0" and opens ModulosActivity.
        painelOpcoes = new ArrayList<>();
        painelOpcoes.add("VENDER");
        painelOpcoes.add("CAIXA");
        painelOpcoes.add("RESULTADOS");
        painelOpcoes.add("PIN");
        painelOpcoes.add("PERFIL");
        painelOpcoes.add("SAIR");

        rotasOpcoes = new ArrayList<>();
        rotasOpcoes.add("0");
        rotasOpcoes.add("1");
        rotasOpcoes.add("2");
        rotasOpcoes.add("3");
        rotasOpcoes.add("4");
        rotasOpcoes.add("5");

        drawableImages = new ArrayList<>();
        drawableImages.add(R.drawable.ic_money);
        drawableImages.add(R.drawable.ic_caixa);
        drawableImages.add(R.drawable.ic_resultados);
        drawableImages.add(R.drawable.ic_pin);
        drawableImages.add(R.drawable.ic_perfil);
        drawableImages.add(R.drawable.ic_sair);

        coresOpcoes = new ArrayList<>();
        // Each value is parsed with Color.parseColor while the cards are built, so a malformed
        // entry throws IllegalArgumentException during onCreate.
        coresOpcoes.add("#007AFF");
        coresOpcoes.add("#4CD964");
        coresOpcoes.add("#5856D6");
        coresOpcoes.add("#FFCC00");
        coresOpcoes.add("#FF9500");
        coresOpcoes.add("#FF3B30");

        cardColors = getResources().getStringArray(R.array.colors);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The title is copied into the custom TextView, and the default title is hidden below so
        // it shows only once.
        mTitle.setText(toolbar.getTitle());
        toolbar.setTitleTextColor(Color.WHITE);
        mTitle.setTextColor(Color.WHITE);

        // With six labels this builds six cards, with ids 0 to 5.
        gerarBotoes(painelOpcoes.size());

        // getSupportActionBar returns the toolbar only after setSupportActionBar has run above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = findViewById(R.id.drawer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);

        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.nv);
        // Makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Returning false for a handled item leaves it unhighlighted in the drawer, while
                // unknown ids return true.
                switch (item.getItemId()) {
                    case R.id.conta:
                        Intent perfil = new Intent(MainActivity.this, PerfilActivity.class);
                        startActivity(perfil);
                        break;

                    case R.id.home:
                        startActivity(new Intent(MainActivity.this, MainActivity.class));
                        break;

                    case R.id.caixa:
                        startActivity(new Intent(MainActivity.this, CaixaActivity.class));
                        break;

                    case R.id.relatorios:
                        startActivity(new Intent(MainActivity.this, RelatoriosActivity.class));
                        break;

                    case R.id.configuracao:
                        startActivity(new Intent(MainActivity.this, ConfiguracoesActivity.class));
                        break;

                    case R.id.pin:
                        Intent pin = new Intent(MainActivity.this, PinActivity.class);
                        startActivity(pin);
                        break;

                    case R.id.logout:

                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        // Finishing after starting login means back from the login screen does not
                        // return here.
                        finish();
                        break;

                    default:
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, login is always opened and this screen finished, the
        // same as the logout route.
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes home button taps to open or close the drawer, so it must be asked
        // before any other item is handled.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // simulando click no botao HOME
        if (item.getItemId() == R.id.action_home) {

            startActivity(new Intent(MainActivity.this, MainActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // oculta a action com o id actionHome ao criar opçOes do menu,
        // a opçao ira ficar invisivel
        menu.findItem(R.id.action_home).setVisible(false);
        // Returning true lets the menu be displayed with action_home hidden.
        return true;
    }

    /**
     * Builds qtd cards, reading index i from the label, color and icon lists; a qtd larger than
     * any of them throws IndexOutOfBoundsException.
     */
    @SuppressLint("WrongConstant")
    private void gerarBotoes(int qtd) {

        for (int i = 0; i < qtd; i++) {

            CardView card = new CardView(this);
            // Every card gets the same weight of 2, so the cards share the container's length
            // equally.
            LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LLParams.weight = 2;
            LLParams.setMargins(5, 5, 5, 5);
            card.setLayoutParams(LLParams);
            // The id equals the list index, so card 3 has id 3.
            card.setId(i);
            card.setCardBackgroundColor(Color.parseColor(coresOpcoes.get(i)));
            card.setRadius(9);
            card.setContentPadding(10, 10, 10, 10);
            card.setMaxCardElevation(15);
            card.setCardElevation(15);
            card.setMaxCardElevation(6);
            // The second pair of calls leaves both elevation values at 6.
            card.setCardElevation(6);

            // Copies the loop index into a final variable so each listener keeps its own card's
            // index.
            final int finalI = i;
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index becomes the route key; card 2 sends "2", which opens
                    // SelecionarResultadosModulosActivity.
                    setarRotas(finalI + "");
                }
            });

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(drawableImages.get(i));

            TextView textView = new TextView(this);
            // The text shares the card's LayoutParams object.
            textView.setLayoutParams(LLParams);
            textView.setGravity(Gravity.CENTER);
            textView.setText("" + painelOpcoes.get(i));
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            card.addView(textView);

            // The icon is fixed at 100 by 100 pixels.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(100, 100);
            rlParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
            card.addView(imageView, rlParams);

            LinearlayoutPrincipal.addView(card);
        }

    }

    /**
     * Maps a route key from "0" to "5" to an activity; any other key starts nothing.
     */
    public void setarRotas(String rota) {

        painelOpcoes.add("MÓDULOS");
        painelOpcoes.add("CAIXA");
        painelOpcoes.add("RESULTADOS");
        painelOpcoes.add("PIN");
        painelOpcoes.add("PERFIL");
        painelOpcoes.add("SAIR");

        // A switch on a String throws NullPointerException for null, but the cards always pass an
        // index string.
        switch (rota) {
            case "0":
                startActivity(new Intent(MainActivity.this, ModulosActivity.class));

                break;
            case "1":
                startActivity(new Intent(MainActivity.this, CaixaActivity.class));

                break;

            case "2":
                startActivity(new Intent(MainActivity.this, SelecionarResultadosModulosActivity.class));
                break;

            case "3":
                startActivity(new Intent(MainActivity.this, PinActivity.class));
                break;

            case "4":
                Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                // PerfilActivity is opened from the cards with an empty "acao" extra.
                intent.putExtra("acao", "");
                startActivity(intent);
                break;

            case "5":
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                // Finishing removes the home screen, as the drawer logout does.
                finish();
                break;

        }
    }


}
