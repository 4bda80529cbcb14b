/*
 * Shows a PDF in a WebView through Google's embedded document viewer. The address comes from the
 * "url" intent extra, or from the severe weather chart on the web base URL when that extra is null
 * or empty. JavaScript and file-URL access are turned off, links open inside the same WebView, and
 * a progress dialog stays up while a page loads.
 */
package net.belrilor.meteireann;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setUpClickListeners();

        final WebView webView = findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.setVerticalScrollBarEnabled(true);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data...");
        // Cannot be cancelled by the user, so only progress reaching 100 dismisses it.
        progressDialog.setCancelable(false);

        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setSupportZoom(true);

        String url = getString(R.string.url_base_web) + "cms/assets/uploads/2020/08/Severe-Weather-Chart-for-APP-1.pdf";

        String extraUrl = getIntent().getStringExtra("url");
        webView.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + (extraUrl == null || extraUrl.isEmpty() ? url : extraUrl));
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps each link inside this WebView instead of handing
            // it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                // show is called on every update below 100, and dismiss is called once progress
                // reaches 100.
                if (progress < 100)
                    progressDialog.show();

                if (progress == 100)
                    progressDialog.dismiss();
            }
        });
    }

    @Override
    protected String nameOfActivity() {
        return "About";
    }
}
