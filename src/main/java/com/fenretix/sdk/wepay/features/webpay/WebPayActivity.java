/*
 * Loads a payment page in a WebView inside a dialog-style host and turns a redirect to the webox
 * scheme into a wallet evoke. The result is reported through the business delegate, and then the
 * whole business controller is disposed. onInitViewData installs the WebViewClient, loads the
 * saved URL with the wallet id, and turns on the loading indicator. The allowFinish flag, shared
 * by the client and the tap handler, blocks closing while an evoke is pending. mEvokeListener is
 * kept so onDestroy can unregister it.
 */
package com.fenretix.sdk.wepay.features.webpay;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.WebViewDelegate;
import com.fenretix.sdk.wepay.features.WebViewDelegateImpl;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.utlis.DebugLogUtils;
import com.fenretix.sdk.wepay.utlis.ShadowColor;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.Map;

@ScanField
@WbxMixinActivityDelegate(append = true, value = WebViewDelegateImpl.class)
public class WebPayActivity extends WbxBizDialogBaseAppCompatActivity implements ViewX.OnClickRestrictedListener {
    /**
     * The same key names the launching intent's extra and the saved-instance slot for the URL.
     */
    public static final String WEB_PAY_URL = "WEB_PAY_URL";
    /**
     * Restored under WEB_PAY_URL, the key whose supplier in saveInstancePool reads the intent
     * extra.
     */
    @SaveInstance(WEB_PAY_URL)
    private String mWebPayUrl;
    private WebView mWebView;
    @InjectDelegate(WebViewDelegateImpl.class)
    private WebViewDelegate mWebViewDelegate;
    /**
     * Set false only while WalletPay.evoke awaits its result, so a tap outside the page cannot
     * cancel a payment in flight.
     */
    private boolean allowFinish = true;
    private OnEvokeResultListenerAdapter mEvokeListener;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_web_pay;
    }

    @Override
    public void onBackPressed() {
        // Back reports FAIL with the cancel hint and disposes the controller instead of calling
        // super.
        this.getWbxBizActivityDelegate()
                .onCallback(Status.FAIL, this.getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
        this.getWbxController()
                .disposeBusinessController();
    }

    @Override
    public void onClickRestricted(View v) {
        // Outside taps behave like back only when no evoke is pending.
        if (allowFinish) {
            this.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shadow colour is set before super.onCreate runs.
        this.getWbxInvisibleActivityDelegate()
                .setShadowColorBeginCreated(ShadowColor.P0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the loading tip in case no result arrived, and unregisters a still-pending evoke
        // listener.
        LoadingTip.getInstance()
                .hide(this);
        if (mEvokeListener != null) {
            WalletPay.removeOnEvokeResultListener(mEvokeListener);
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mWebView = this.findViewById(R.id.webView);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        // The delegate needs the WebView before a client can be set or a URL loaded.
        mWebViewDelegate.setWebView(mWebView);
        mWebViewDelegate.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Any finished page whose path contains /error/, for example /pay/error/x, ends
                // the flow: loading stops, the URL is logged, FAIL is reported and the controller
                // disposed.
                if (uri != null && uri.getPath() != null && uri.getPath().contains("/error/")) {
                    ObjectX.safeRun(getWbxFailureHandler(), handler -> {
                        handler.handlerLoading(false);
                    });
                    DebugLogUtils.e("WEBOX", String.format("%s: %s", WebPayActivity.this.getString(R.string.wbx_sdk_failed_order_need_again_order), url), null);
                    getWbxBizActivityDelegate().onCallback(Status.FAIL, WebPayActivity.this.getString(R.string.wbx_sdk_failed_order_need_again_order));
                    getWbxController().disposeBusinessController();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors always cancel the load; it never proceeds.
                ObjectX.safeRun(handler, handler1 -> {
                    handler1.cancel();
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each navigation first re-allows closing; only the evoke branch below clears it.
                allowFinish = true;
                // Returning true in every branch means the WebView never navigates on its own;
                // this method decides each load.
                if (isFinishing() || request == null) {
                    return true;
                }
                Uri uri = request.getUrl();
                if (uri == null) {
                    return true;
                }
                // A webox URL carries token and businessCode. An empty token reports missing
                // token. An unknown code, where toEnum gives null, reports missing evoke code.
                // Only with both present does the evoke run.
                if ("webox".equals(uri.getScheme())) {
                    String token = uri.getQueryParameter("token");
                    AuthType authType = AuthType.toEnum(uri.getQueryParameter("businessCode"));
                    if (TextUtils.isEmpty(token)) {
                        getWbxBizActivityDelegate().onCallback(Status.FAIL, WebPayActivity.this.getString(R.string.wbx_sdk_missing_token));
                    } else if (authType != null) {
                        allowFinish = false;
                        WalletPairBO walletPairBO = getWbxBundle().getEvoke().getWallet();
                        // Merchant and wallet ids come from the wallet pair in this screen's evoke
                        // bundle.
                        WalletPay.evoke(walletPairBO.getMerchantId(),
                                walletPairBO.getWalletId(),
                                token,
                                authType,
                                mEvokeListener = new OnEvokeResultListenerAdapter() {
                                    @Override
                                    public void onEvokeResult(AuthType type, Status status, String msg) {
                                        // The listener may receive results for other auth types,
                                        // so only the type it was started for is handled. It stops
                                        // loading, re-allows closing, stores the token as the
                                        // result object, unregisters itself, forwards status and
                                        // message, then disposes the controller.
                                        if (authType == type) {
                                            ObjectX.safeRun(getWbxFailureHandler(), handler -> {
                                                handler.handlerLoading(false);
                                            });
                                            allowFinish = true;
                                            WbxContext.getInstance()
                                                    .setResultObject(token);
                                            WalletPay.removeOnEvokeResultListener(this);
                                            getWbxBizActivityDelegate().onCallback(status, msg);
                                            getWbxController().disposeBusinessController();
                                        }
                                    }
                                });
                    } else {
                        getWbxBizActivityDelegate().onCallback(Status.FAIL, WebPayActivity.this.getString(R.string.wbx_sdk_missing_evoke_code));
                    }
                } else {
                    // Any other scheme is loaded into the same view, keeping the whole flow inside
                    // it.
                    view.loadUrl(uri.toString());
                }
                return true;
            }
        });


        WalletPairBO walletBO = this.getWbxBundle()
                .getEvoke()
                .getWallet();
        // The wallet id is passed with the first load under the key wallet-id.
        mWebViewDelegate.loadUrl(mWebPayUrl, MapX.toMap(
                new Pair<>("wallet-id", walletBO.getWalletId())
        ));
        // In this class, loading is switched off only by the error-page branch, the evoke result,
        // or LoadingTip.hide in onDestroy.
        ObjectX.safeRun(this.getWbxFailureHandler(), handler -> {
            handler.handlerLoading(true);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The click target is the WebView's parent container, so taps around the page reach
        // onClickRestricted. The click is detached on pause and reattached in onResume.
        ViewX.setOnClickRestrictedListener(null, (View) mWebView.getParent());
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, (View) mWebView.getParent());
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // Supplies the WEB_PAY_URL value lazily from the launching intent's string extra.
        return MapX.toMap(
                new Pair<String, Supplier<?>>(WEB_PAY_URL, () -> getIntent().getStringExtra(WEB_PAY_URL))
        );
    }


}
