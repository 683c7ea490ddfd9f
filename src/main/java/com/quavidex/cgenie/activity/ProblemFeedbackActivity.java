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
 * 我有问题要反馈: the feedback page, in a WebView under the title bar.
 */
public class ProblemFeedbackActivity extends Activity {
    // The user name the log upload uses too.
    private static final String USER_NAME = "18011111111";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_problem_feedback);
        ((ImageView) findViewById(R.id.img_left)).setBackgroundResource(R.drawable.icon_back);
        findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(String.format(Constants.URL_PROBLEM_FEDDBACK, USER_NAME));
    }
}
