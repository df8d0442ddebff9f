/*
 * Displays a web page in an embedded WebView, loading the url string extra from the intent; the
 * back button finishes the activity.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;

/**
 * 打开extra url指向的网页(投票页的奖品链接)。
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        //页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        // Only the WebView client is set; other WebView settings keep their defaults, so
        // JavaScript, for example, stays disabled.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
