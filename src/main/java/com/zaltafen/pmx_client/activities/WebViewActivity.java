/*
 * Shows a full-screen WebView that loads either the URL extra or, when that is absent, the HTML
 * extra.
 */
package com.zaltafen.pmx_client.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltafen.pmx_client.utils.Utils;

/**
 * In-app browser: loads the extra "intent_key_url", or else the HTML of "intent_key_html_content".
 */
public class WebViewActivity extends Activity {

    private static final String INTENT_KEY_URL = "intent_key_url";
    private static final String INTENT_KEY_HTML_CONTENT = "intent_key_html_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        loadContent(webView);
    }

    private void loadContent(WebView webView) {
        String url = getIntent().getStringExtra(INTENT_KEY_URL);

        // The URL takes precedence; if both extras are set, the HTML is ignored.
        if (url != null) {
            webView.loadUrl(url);
        } else {
            String html = getIntent().getStringExtra(INTENT_KEY_HTML_CONTENT);
            // With a null base URL, relative references in the HTML have no origin to resolve
            // against.
            webView.loadDataWithBaseURL(null, html, Utils.MIME_TEXT_HTML, "UTF-8", null);
        }
    }
}
