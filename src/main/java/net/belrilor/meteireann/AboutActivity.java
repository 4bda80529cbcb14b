/*
 * Shows the stored "About this app" HTML in a WebView that has JavaScript and file-URL access
 * turned off, after stripping every backslash from the text.
 */
package net.belrilor.meteireann;

import android.os.Bundle;
import android.webkit.WebView;

import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setUpClickListeners();

        String content = SharedPreferencesHelper.getContent(this, "About this app");

        // Double backslashes go first and then single ones, so no backslash survives; for example
        // a stored \" is shown as ".
        content = content.replace("\\\\", "");
        content = content.replace("\\", "");

        WebView myWebView = findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(false);
        myWebView.setVerticalScrollBarEnabled(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(false);

        // The empty base URL means the page has no origin to resolve relative links against.
        myWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

    }

    protected String nameOfActivity(){
        return "About";
    }
}
