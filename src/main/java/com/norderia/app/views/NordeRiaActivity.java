/*
 * Hosts one game screen chosen by the "modulo_id" intent extra. On first creation onCreate wraps
 * the "jogo" and "modulo_id" extras in a Bundle and places the matching fragment in frameLayout,
 * except for "7", which starts a separate activity. The toolbar's home button uses
 * getVisibleFragment to read the visible fragment's tag: for the tag
 * "CampeaoDaHoraSelecaoFragment" it swaps in a fresh CampeaoDaHoraDadosFragment on the back stack,
 * and in every other case, including any exception, it finishes the activity. A nested
 * OnBackPressedListener interface declares a single onBackPressed method.
 */
package com.norderia.app.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.norderia.app.R;
import com.norderia.app.fragments.BingoFragment;
import com.norderia.app.fragments.Bolao25Fragment;
import com.norderia.app.fragments.BolaoFragment;
import com.norderia.app.fragments.CampeaoDaHoraDadosFragment;
import com.norderia.app.fragments.CentenaDaSorteFragment;
import com.norderia.app.fragments.DezenaDaSorteFragment;
import com.norderia.app.fragments.RifaFragment;
import com.norderia.app.fragments.SeninhaFragment;

import java.util.List;

public class NordeRiaActivity extends AppCompatActivity {

    /**
     * Both fields are assigned only inside the switch cases that add a fragment, so they stay null
     * for ids with no case, for "7" and on a recreation.
     */
    FragmentManager mFragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norderia);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText(toolbar.getTitle());
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        toolbar.setTitleTextColor(Color.WHITE);
        mTitle.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the default unit of TextView.setTextSize(float).
        mTitle.setTextSize(20);

        // Hides the built-in title so only the custom TextView shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        String jogo = intent.getStringExtra("jogo");
        // getStringExtra returns null when the extra is absent; on first creation modulo_id must
        // be present, because a switch on a null String throws NullPointerException.
        String modulo_id = intent.getStringExtra("modulo_id");

        getSupportFragmentManager().beginTransaction();

        // Assigned in each fragment case before setArguments.
        Fragment fr;

        // Several ids share a fragment class, for example BolaoFragment for 3–6, 11–13, 19 and 20.
        // Each instance gets its own modulo_id in its arguments. Ids with no case, such as "8" or
        // "10", add no fragment, and the frame stays empty. On a recreation the fragment manager
        // has already restored the fragment, so nothing is added or started again.
        if (savedInstanceState == null) switch (modulo_id) {

            // Ids "1" and "2" both use SeninhaFragment, and only the modulo_id argument tells the
            // two instances apart.
            case "1":
                Bundle bLoto = new Bundle();
                bLoto.putString("jogo", jogo);
                bLoto.putString("modulo_id", modulo_id);
                fr = new SeninhaFragment();
                fr.setArguments(bLoto);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                // replace clears whatever is in frameLayout and adds the new fragment without a
                // back stack entry, so back leaves the activity; commit schedules the change,
                // which runs after onCreate returns.
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "2":
                Bundle bLotof = new Bundle();
                bLotof.putString("jogo", jogo);
                bLotof.putString("modulo_id", modulo_id);
                fr = new SeninhaFragment();
                fr.setArguments(bLotof);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "3":
                Bundle bFederalf = new Bundle();
                bFederalf.putString("jogo", jogo);
                bFederalf.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bFederalf);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "4":
                Bundle bFederal2 = new Bundle();
                bFederal2.putString("jogo", jogo);
                bFederal2.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bFederal2);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "5":
                Bundle bFederal3 = new Bundle();
                bFederal3.putString("jogo", jogo);
                bFederal3.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bFederal3);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "6":
                Bundle bFederal4 = new Bundle();
                bFederal4.putString("jogo", jogo);
                bFederal4.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bFederal4);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "7":

                // Id "7" forwards the same two extras to a separate activity, and this activity
                // stays underneath with nothing in its frame.
                Intent zooIntent = new Intent(NordeRiaActivity.this, ZooSelecionaDataExtracaoActivity.class);
                zooIntent.putExtra("jogo", jogo);
                zooIntent.putExtra("modulo_id", modulo_id);
                startActivity(zooIntent);

                break;

            case "11":
                Bundle bMilhar = new Bundle();
                bMilhar.putString("jogo", jogo);
                bMilhar.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bMilhar);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;


            case "12":
                Bundle bCentena = new Bundle();
                bCentena.putString("jogo", jogo);
                bCentena.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bCentena);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "13":
                Bundle bCentenaHora = new Bundle();
                bCentenaHora.putString("jogo", jogo);
                bCentenaHora.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bCentenaHora);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "14":
                Bundle bRifa = new Bundle();
                bRifa.putString("jogo", jogo);
                bRifa.putString("modulo_id", modulo_id);
                fr = new RifaFragment();
                fr.setArguments(bRifa);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "15":
                Bundle bDezenaDaSorte = new Bundle();
                bDezenaDaSorte.putString("jogo", jogo);
                bDezenaDaSorte.putString("modulo_id", modulo_id);
                fr = new DezenaDaSorteFragment();
                fr.setArguments(bDezenaDaSorte);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "9":
                Bundle bCampeaoHoraDados = new Bundle();
                bCampeaoHoraDados.putString("jogo", jogo);
                bCampeaoHoraDados.putString("modulo_id", modulo_id);
                fr = new CampeaoDaHoraDadosFragment();
                fr.setArguments(bCampeaoHoraDados);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                // Only this case gives the fragment a tag; every other case leaves the tag null.
                fragmentTransaction.replace(R.id.frameLayout, fr, "CampeaoDaHoraDadosFragment").commit();
                break;

            case "16":
                Bundle bCentenaDaSorte = new Bundle();
                bCentenaDaSorte.putString("jogo", jogo);
                bCentenaDaSorte.putString("modulo_id", modulo_id);
                fr = new CentenaDaSorteFragment();
                fr.setArguments(bCentenaDaSorte);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "17":
                Bundle bBolao25 = new Bundle();
                bBolao25.putString("jogo", jogo);
                bBolao25.putString("modulo_id", modulo_id);
                fr = new Bolao25Fragment();
                fr.setArguments(bBolao25);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "18":
                Bundle bBingo = new Bundle();
                bBingo.putString("jogo", jogo);
                bBingo.putString("modulo_id", modulo_id);
                fr = new BingoFragment();
                fr.setArguments(bBingo);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "19":
                Bundle bBolao19 = new Bundle();
                bBolao19.putString("jogo", jogo);
                bBolao19.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bBolao19);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;

            case "20":
                Bundle bLoteriaEsportiva = new Bundle();
                bLoteriaEsportiva.putString("jogo", jogo);
                bLoteriaEsportiva.putString("modulo_id", modulo_id);
                fr = new BolaoFragment();
                fr.setArguments(bLoteriaEsportiva);
                mFragmentManager = getSupportFragmentManager();
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fr).commit();
                break;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_norderia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The toolbar's home button.
            case android.R.id.home:

                try {

                    // getVisibleFragment() returns null when no fragment is visible; the
                    // NullPointerException from getTag is caught below and closes the activity.
                    String tag = getVisibleFragment().getTag();

                    // For a fragment added without a tag, tag is null and equals throws; the catch
                    // finishes the activity, as the else branch would.
                    if (tag.equals("CampeaoDaHoraSelecaoFragment")) {

                        // The replacement is added to the back stack, so system back pops it and
                        // restores the previous fragment; it has no arguments and no tag, so a
                        // second home press throws on the null tag and finishes the activity.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frameLayout, new CampeaoDaHoraDadosFragment())
                                .addToBackStack(null)
                                .commit();
                    } else {
                        finish();
                    }

                } catch (Exception e) {
                    finish();
                }


                break;

            default:
                // Every other item falls back to the default handling.
                return super.onOptionsItemSelected(item);
        }


        // Reports the home press as handled.
        return true;
    }

    /**
     * Declares a single onBackPressed callback.
     */
    public interface OnBackPressedListener {
        public void onBackPressed();
    }

    /**
     * Walks the fragment manager's list in order and returns the first fragment that is visible,
     * meaning added, not hidden and with its view attached and shown; returns null when none
     * qualifies.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = NordeRiaActivity.this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Skips the scan when the manager returns no list.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Entries in the list may be null, so each one is checked before isVisible is
                // called.
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

}
