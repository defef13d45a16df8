/*
 * Shows a web page whose URL arrives in the "url" intent extra. actionStart packs the extra and
 * starts the activity; initData reads it back, enables JavaScript and loads it into the layout's
 * WebView.
 */
package com.belrerix.ebook.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrerix.ebook.R;

/**
 * description：网页
 */
public class WebViewActivity extends BaseActivity {

    /**
     * The key written here must match the one initData reads.
     */
    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
