/*
 * onCreate loads the link with JavaScript enabled, and later links open in the same view. Both
 * leaving paths, the bar control and Back on the first page, end in finishing the activity.
 * onResume and onPause report to MobclickAgent as a pair, so time spent on the screen is counted.
 */
package com.lorvidor.cleaneveryday.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ananas.clean.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows an ad link (extra _url) inside the app. The bar's control reads extra _title and closes
 * the screen; Back goes back in the page first.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TextView closeView = (TextView) findViewById(R.id.tv_web_close);
        closeView.setText(getIntent().getStringExtra("_title"));
        closeView.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("_url"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history while there is any, and only closes the screen from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the onResume call below, or the analytics session is left open.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
