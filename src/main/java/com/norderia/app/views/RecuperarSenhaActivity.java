/*
 * Shows the password-recovery layout under the app title with a back arrow, and Up just closes the
 * screen.
 */
package com.norderia.app.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norderia.app.R;

public class RecuperarSenhaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_senha);
        // No toolbar is installed here, so the action bar comes from the activity's theme.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_cliente);
        getSupportActionBar().setSubtitle("Recuperar senha");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
