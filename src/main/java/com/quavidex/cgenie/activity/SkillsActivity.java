/*
 * Shows a web page under a title bar whose back button closes the screen. Subclasses change only
 * getPageTitle and getPageUrl, and onCreate reads each once to set the title and load the address.
 */
package com.quavidex.cgenie.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.utils.Constants;

/**
 * 操作技巧: the usage tips page, in a WebView under the title bar. Other pages override its
 * title and address.
 */
public class SkillsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());
        ((ImageView) findViewById(R.id.img_left)).setBackgroundResource(R.drawable.icon_back);
        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webview);
        // JavaScript runs in the loaded page. The plain WebViewClient keeps link taps inside this
        // WebView instead of passing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPageUrl());
    }

    /**
     * Called from onCreate, so an override must not depend on state that a subclass sets after
     * super.onCreate.
     */
    protected int getPageTitle() {
        return R.string.title_skills;
    }

    protected String getPageUrl() {
        return Constants.URL_SKILLS;
    }
}
