package com.norderia.app.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norderia.app.R;

/**
 * Shows the online ticket at the "link_bilhete" extra (a report row's link icon) in a WebView.
 */
public class BilheteActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilhete);

        getSupportActionBar().setTitle(R.string.app_cliente);
        getSupportActionBar().setSubtitle("Bilhete");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String link_bilhete = getIntent().getStringExtra("link_bilhete");

        webView = findViewById(R.id.webViewBilhete);
        // Links inside the page open here instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (link_bilhete != null && !link_bilhete.equals("")) {
            webView.loadUrl(link_bilhete);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
