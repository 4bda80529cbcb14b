package net.belrilor.meteireann;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import net.belrilor.meteireann.utils.SharedPreferencesHelper;

public class CopyrightActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);

        setUpClickListeners();

        TextView copyrightTextView = findViewById(R.id.copyrightTextView);
        TextView licenseTextView = findViewById(R.id.licenseTextView);

        String copyright = SharedPreferencesHelper.getContent(this, "Copyright");

        String license = SharedPreferencesHelper.getContent(this, "License");



        // Html.fromHtml turns the stored markup into styled text, so tags show as formatting and
        // not as raw text.
        copyrightTextView.setText(Html.fromHtml(copyright));
        licenseTextView.setText(Html.fromHtml(license));


    }

    protected String nameOfActivity(){
        return "Copyright";
    }
}
