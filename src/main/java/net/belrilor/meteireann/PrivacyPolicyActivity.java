/*
 * Shows the stored privacy policy: the HTML saved under "App Privacy Policy" in
 * SharedPreferencesHelper has its backslashes stripped and is loaded into a WebView with
 * JavaScript and file-URL access turned off.
 */
package net.belrilor.meteireann;

import android.os.Bundle;
import android.webkit.WebView;

import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        setUpClickListeners();

        String html = SharedPreferencesHelper.getContent(this, "App Privacy Policy");

        //removing strange escaping

        html = html.replace("\\\\","");
        // Run after the double-backslash pass, this removes any single backslash left, so text
        // such as \"x\" ends up as "x".
        html = html.replace("\\","");

        final WebView webView = findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        webView.setVerticalScrollBarEnabled(true);

        // The HTML is loaded as UTF-8 text/html data with empty base and history URLs.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    @Override
    protected String nameOfActivity() {
        return "PrivacyPolicy";
    }
}
