/*
 * Displays the HTML string passed in the launching intent's "html" extra in a WebView, with
 * JavaScript and cross-access from file URLs switched off, under a navy action bar.
 */
package net.belrilor.meteireann;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.metNavy)));

        String html = getIntent().getStringExtra("html");

        WebView messageWebView = findViewById(R.id.webView);
        // With these settings off, the message renders as static markup and scripts in it do not
        // run.
        messageWebView.getSettings().setJavaScriptEnabled(false);
        messageWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        messageWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        messageWebView.setVerticalScrollBarEnabled(true);
        messageWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

    }
}
