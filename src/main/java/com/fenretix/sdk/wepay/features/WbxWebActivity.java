/*
 * Displays a web page in a WebView, with the URL and title handed over as intent extras by
 * goWbxWebPage. saveInstancePool maps both extras to the @SaveInstance fields under the same keys,
 * and onInitViewData then sets the bar label, installs the clients and loads the URL. Any
 * navigation whose path contains /jumpPage.jsp finishes the screen with RESULT_OK. Other URLs are
 * loaded into the same view. SSL errors are logged and the load is cancelled.
 */
package com.fenretix.sdk.wepay.features;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Supplier;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description: WbxWebActivity
 */

@ScanField
@WbxMixinActivityDelegate({
        WbxFailureHandlerActivityDelegateImpl.class,
        WbxBundleActivityDelegateImpl.class,
        WbxSupportBarActivityDelegateImpl.class, WebViewDelegateImpl.class})
public class WbxWebActivity extends WbxBizBaseAppCompatActivity {

    private static final String KEY_URL = "URL";
    private static final String KEY_TITLE = "TITLE";

    // Launches for a result: the caller's onActivityResult sees RESULT_OK with this requestCode
    // when the page reaches /jumpPage.jsp.
    public static void goWbxWebPage(Activity context, String title, String url, int requestCode) {
        context.startActivityForResult(new Intent(context, WbxWebActivity.class)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_URL, url), requestCode);
    }

    @InjectDelegate(WebViewDelegateImpl.class)
    private WebViewDelegate webViewDelegate;
    @SaveInstance(KEY_URL)
    private String mUrl;
    @SaveInstance(KEY_TITLE)
    private String mTitleContent;
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload is used on newer platform levels and the String one on
            // older levels. Both apply the same rule, so behaviour does not depend on the level.
            if (request.getUrl().getPath() != null && request.getUrl().getPath().contains("/jumpPage.jsp")) {
                WbxWebActivity.this.setResult(RESULT_OK);
                WbxWebActivity.this.finish();
                return false;
            } else {
                // Every other URL is loaded explicitly into this view, and returning true marks
                // the navigation as handled here.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("/jumpPage.jsp")) {
                WbxWebActivity.this.setResult(RESULT_OK);
                WbxWebActivity.this.finish();
                return false;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // The page title is used only when the bar label is still empty, which happens when
            // the launch title was null or empty. The title must also contain at least one CJK
            // unified ideograph (the regex range). An English-only page title therefore never
            // replaces an empty label.
            if (getWbxSupportBar() != null && getWbxSupportBar().getLabelTextView() != null && TextUtils.isEmpty(getWbxSupportBar().getLabelTextView().getText())
                    && !TextUtils.isEmpty(title)) {
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                Matcher m = p.matcher(title);
                if (m.find()) {
                    getWbxSupportBar().getLabelTextView().setText(title);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView abort any page with a certificate error instead of
            // showing it.
            PLogUtil.e(error.toString());
            handler.cancel();
        }
    };

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_h5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, where the base class builds the screen. goWbxWebPage
        // supplies only a title and URL, with no evoke.
        getWbxBundle().allowNullEvoke();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        WebView webView = findViewById(R.id.wv);
        // The delegate needs the view before onInitViewData sets its clients and loads the URL.
        webViewDelegate.setWebView(webView);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(mTitleContent);
        // Clients are installed before loadUrl so the first load already goes through the jumpPage
        // check and the SSL handling.
        webViewDelegate.setWebViewClient(mWebViewClient);
        webViewDelegate.setWebChromeClient(new WebChromeClient());
        webViewDelegate.loadUrl(mUrl);
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // Each supplier reads its value lazily from the launch intent under the same key as the
        // matching @SaveInstance field.
        return MapX.toMap(
                new Pair<String, Supplier<?>>(KEY_TITLE, () -> getIntent().getStringExtra(KEY_TITLE)),
                new Pair<String, Supplier<?>>(KEY_URL, () -> getIntent().getStringExtra(KEY_URL))
        );
    }
}
