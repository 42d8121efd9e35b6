/*
 * Holds one WebView from setWebView until the activity is destroyed. setWebView must come first,
 * since every other method calls the stored view directly. It also turns on JavaScript and DOM
 * storage for that view.
 */
package com.fenretix.sdk.wepay.features;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/** Pages run their scripts and keep their storage; the view is destroyed with the screen. */
public class WebViewDelegateImpl implements WebViewDelegate {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebView(WebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, ?> headers) {
        Map<String, String> h = new HashMap<>();
        // Values of any type become text through String.valueOf, so a null value is sent as
        // "null". The headers map itself must not be null.
        for (Map.Entry<String, ?> e : headers.entrySet()) h.put(e.getKey(), String.valueOf(e.getValue()));
        webView.loadUrl(url, h);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // After this, setWebView must be called again before any other method is used.
        if (webView != null) webView.destroy();
        webView = null;
    }
}
