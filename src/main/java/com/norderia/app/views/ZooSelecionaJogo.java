/*
 * Shows a fixed list of mode labels as tappable cards and forwards the chosen label, with the draw
 * details this screen was started with, to ZooActivity. onCreate reads the incoming extras and
 * builds the toolbar and navigation drawer. adicionarJogos then fills modoArray, and criarLista
 * turns each entry into a card. The toolbar's cart badge shows a count read from the Sqlite
 * helper. The cart action sends the same extras, including the incoming jogo, to CarrinhoActivity.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norderia.app.R;
import com.norderia.app.utils.Sqlite;
import com.norderia.app.utils.Util;

import java.util.ArrayList;

public class ZooSelecionaJogo extends AppCompatActivity {

    /**
     * Used only by setupBadge, which reads the cart total from it.
     */
    Sqlite mydb;
    Util util;
    /**
     * Overwritten from mydb.getTotal() each time setupBadge runs.
     */
    int mCartItemCount = 0;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Copied from the starting intent; getStringExtra yields null for a missing extra, and those
     * nulls are passed on unchanged.
     */
    String jogo, modulo_id;
    LinearLayout cardViewLayout;
    /**
     * Card order and card ids follow this list's indexes.
     */
    ArrayList<String> modoArray;
    /**
     * Stays null until onCreateOptionsMenu looks up the badge inside the cart action view.
     */
    TextView textCartItemCount;
    String extracao_id, extracao_horario, extracao_nome, extracao_data;
    Button  botaoVoltar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoo_seleciona_jogo);
        util = new Util(this);
        mydb = new Sqlite(this);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();

        jogo = intent.getStringExtra("jogo");
        modulo_id = intent.getStringExtra("modulo_id");
        extracao_id = intent.getStringExtra("extracao_id");
        extracao_horario = intent.getStringExtra("extracao_horario");
        extracao_nome = intent.getStringExtra("extracao_nome");
        extracao_data = intent.getStringExtra("extracao_data");

        botaoVoltar = findViewById(R.id.botaoVoltar);
        botaoVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            ZooSelecionaJogo.this.onBackPressed();

            }
        });

        // buildToolbar installs the toolbar as the support action bar, which the
        // getSupportActionBar calls below then configure.
        buildToolbar();


        drawerLayout = findViewById(R.id.drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.nv);
        // Brings the drawer indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                // An id that matches a case starts its screen and returns false after the switch;
                // any other id returns true from the default branch.
                switch (menuItem.getItemId()) {

                    case R.id.home:

                        ZooSelecionaJogo.this.startActivity(new Intent(ZooSelecionaJogo.this, MainActivity.class));
                        break;

                    case R.id.caixa:
                        ZooSelecionaJogo.this.startActivity(new Intent(ZooSelecionaJogo.this, CaixaActivity.class));
                        break;

                    case R.id.relatorios:
                        ZooSelecionaJogo.this.startActivity(new Intent(ZooSelecionaJogo.this, RelatoriosActivity.class));
                        break;

                    case R.id.pin:
                        ZooSelecionaJogo.this.startActivity(new Intent(ZooSelecionaJogo.this, PinActivity.class));
                        break;

                    case R.id.conta:
                        ZooSelecionaJogo.this.startActivity(new Intent(ZooSelecionaJogo.this, PerfilActivity.class));
                        break;

                    case R.id.configuracao:
                        ZooSelecionaJogo.this.startActivity(new Intent(ZooSelecionaJogo.this, ConfiguracoesActivity.class));
                        break;

                    case R.id.logout:
                        // finish removes this screen from the back stack, so Back from the login
                        // screen does not return here.
                        ZooSelecionaJogo.this.startActivity(new Intent(ZooSelecionaJogo.this, LoginActivity.class)); /*Starts new activity*/
                        ZooSelecionaJogo.this.finish();
                        break;

                    default:
                        return true;

                }
                return false;
            }
        });


        // The title is left empty here, and buildToolbar copies the toolbar title into its own
        // toolbar_title view.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        cardViewLayout = findViewById(R.id.cardViewLayout);
        modoArray = new ArrayList<String>();

        // Must run after cardViewLayout and modoArray are assigned, because it fills the list and
        // builds the cards at once.
        adicionarJogos();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_carrinho);

        // The cart item uses a custom action view, and taps on it do not reach
        // onOptionsItemSelected by themselves, so the listener below forwards them.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = actionView.findViewById(R.id.cart_badge);

        // The badge view exists only from this point, so the badge is first filled here.
        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        return true;
    }


    private void setupBadge() {

        // A total of 0 hides the badge, 5 shows "5", and 150 shows "99" because of the Math.min
        // cap.
        mCartItemCount = mydb.getTotal();

        // Skips the update if the badge view has not been looked up yet.
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                // The visibility checks avoid setting a state the view already has.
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle handles the home icon first, so tapping it opens the drawer and ends
        // handling here.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_home) {
            ZooSelecionaJogo.this.startActivity(new Intent(ZooSelecionaJogo.this, MainActivity.class));
            return true;
        }

        // This branch does not return true, so after starting CarrinhoActivity the item still goes
        // on to super.onOptionsItemSelected.
        if (item.getItemId() == R.id.action_carrinho) {
            Intent myintent = new Intent(ZooSelecionaJogo.this, CarrinhoActivity.class);
            myintent.putExtra("extracao_id",extracao_id);
            myintent.putExtra("extracao_horario",extracao_horario);
            myintent.putExtra("extracao_nome",extracao_nome);
            myintent.putExtra("extracao_data",extracao_data);
            myintent.putExtra("jogo",jogo);
            myintent.putExtra("modulo_id",modulo_id);

            ZooSelecionaJogo.this.startActivity(myintent);

        }

        return super.onOptionsItemSelected(item);
    }


    public void buildToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        // Copies the toolbar's own title text into the custom title view, which the white colour
        // and size below then style.
        toolbarTitle.setText(toolbar.getTitle());

        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbarTitle.setTextColor(Color.WHITE);
        // With no unit given, setTextSize treats the value as scaled pixels.
        toolbarTitle.setTextSize(20);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Each call appends all eighteen labels again; criarLista clears the views but not this list,
     * so a second call would show every mode twice.
     */
    public void adicionarJogos() {
        modoArray.add("Grupo");
        modoArray.add("Dezena");
        modoArray.add("Centena");
        modoArray.add("Milhar");
        modoArray.add("Milhar / Centena");
        modoArray.add("Milhar / Centena / Dezena");
        modoArray.add("Grupo Combinado");
        modoArray.add("Duque de Grupo");
        modoArray.add("Duque de Dezena");
        modoArray.add("Terno de Dezena");
        modoArray.add("Terno de Grupo");
        modoArray.add("Centeza / Dezena");
        modoArray.add("Centeza Invertida");
        modoArray.add("Grupo Invertido");
        modoArray.add("Milhar / Centena invertida");
        modoArray.add("Milhar Invertida");
        modoArray.add("Passe");
        modoArray.add("Passe Vai e Vem");

        criarLista();

    }


    public void criarLista() {

        cardViewLayout.setVisibility(View.VISIBLE);
        // Clears any earlier cards so that a rebuild does not stack new cards on top of old ones.
        cardViewLayout.removeAllViews();

        for (int i = 0; i < modoArray.size(); i++) {

            CardView cardView = new CardView(ZooSelecionaJogo.this);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The margins, radius, padding and elevation values are raw pixels, not dp.
            lp.setMargins(30, 20, 30, 20);
            cardView.setLayoutParams(lp);
            // The card id equals its list index, from 0 to 17.
            cardView.setId(i);
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            cardView.setRadius(9);
            cardView.setContentPadding(40, 20, 40, 20);
            cardView.setMaxCardElevation(15);
            cardView.setCardElevation(15);

            // The anonymous listener can only capture an effectively final copy of the loop index,
            // so each card keeps its own index. For example, the card at index 3 sends "Milhar".
            final int finalI = i;

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(ZooSelecionaJogo.this, ZooActivity.class);
                    myIntent.putExtra("extracao_id", extracao_id);
                    myIntent.putExtra("extracao_horario", extracao_horario);
                    myIntent.putExtra("extracao_nome", extracao_nome);
                    myIntent.putExtra("extracao_data", extracao_data);
                    // Unlike the other extras, which are passed through unchanged, jogo is
                    // replaced by the label of the tapped card.
                    myIntent.putExtra("jogo", "" + modoArray.get(finalI));
                    myIntent.putExtra("modulo_id", modulo_id);
                    ZooSelecionaJogo.this.startActivity(myIntent);
                }
            });

            TextView txt = new TextView(ZooSelecionaJogo.this);

            LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            txt.setLayoutParams(txtLayoutParams);
            txt.setGravity(Gravity.CENTER_HORIZONTAL);
            txt.setText(modoArray.get(i));
            txt.setTextColor(getResources().getColor(R.color.white));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Keeps the TextView's current typeface and only makes it bold.
            txt.setTypeface(txt.getTypeface(), Typeface.BOLD);

            cardView.addView(txt);
            cardViewLayout.addView(cardView);
        }

    }




}
