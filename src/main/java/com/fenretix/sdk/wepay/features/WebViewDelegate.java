package com.fenretix.sdk.wepay.features;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenretix.sdk.wepay.platform.app.delegate.MixinActivityDelegate;

import java.util.Map;

/** The web view of a screen: set up for the SDK's pages, torn down with the screen. */
public interface WebViewDelegate extends MixinActivityDelegate {
    void setWebView(WebView webView);

    void setWebViewClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    void loadUrl(String url);

    /** With these request headers. */
    void loadUrl(String url, Map<String, ?> headers);
}
