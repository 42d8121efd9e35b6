/*
 * Shows an agreement page in a bottom-sliding dialog, with a WebView inside a NestedScrollView and
 * a confirm bar below. The AgreementBean arrives as the KEY_BEAN intent extra through
 * saveInstancePool. Confirm starts enabled only when the bean does not require reading the whole
 * text; otherwise scrolling near the end of the first page enables it. Tapping confirm while
 * enabled hands the presenter a copy marked confirm=true, and tapping it while disabled plays the
 * centre hint animation. Leaving steps back through web history first, unless the outside area was
 * tapped. Closing then either returns the bean as the result or, for an auth item, reports a
 * user-cancel failure and disposes the controller.
 */
package com.fenretix.sdk.wepay.features.agreement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.features.WebViewDelegate;
import com.fenretix.sdk.wepay.features.WebViewDelegateImpl;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.Map;

/**
 * @description: AgreementActivity
 */

@ScanField
@InjectPresenter(AgreementPresenter.class)
@WbxMixinActivityDelegate(value = WebViewDelegateImpl.class, append = true)
public class AgreementActivity extends WbxBizDialogBaseAppCompatActivity implements AgreementApi, ViewX.OnClickRestrictedListener {

    private AppCompatImageButton mCloseBtn;
    private AppCompatButton mConfirmBtn;
    private AppCompatTextView mAgreementHintTv;
    private AppCompatTextView mCenterHintTv;
    private LinearLayoutCompat mBottomLayout;
    private View mBottomSpaceView;
    /**
     * Parent of the R.id.parent view: the area around the sheet, where a tap closes the screen.
     */
    private ViewGroup mParent;
    private NestedScrollView mScrollView;
    private WebView mWebView;
    /**
     * True once the user may confirm, either from the start or after scrolling near the end.
     */
    private boolean enableConfirm;
    /**
     * Set by a tap on mParent so that back closes the screen even when the WebView has history.
     */
    private boolean isClickParent;

    @InjectPresenterFiled
    private AgreementPresenterApi agreementPresenter;

    @InjectDelegate(WebViewDelegateImpl.class)
    private WebViewDelegate mWebViewDelegate;

    @SaveInstance("KEY_BEAN")
    private AgreementBean agreement;

    @Override
    public void finish() {
        super.finish();
        //退出页面时，使用自定义的动画
        overridePendingTransition(0, R.anim.wbx_sdk_bottom_exit_anim);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_agreement;
    }

    @Override
    public void onBackPressed() {
        // Close when the outside was tapped or no web history remains; otherwise just step back
        // one web page.
        if (isClickParent || !mWebView.canGoBack()) {
            // Read once and used on both sides of super.onBackPressed.
            boolean oldIsAuthItem = getWbxBundle().isAuthItem();
            if (!oldIsAuthItem) {
                // Set before super.onBackPressed finishes the screen, so the caller receives
                // result code 0 with the bean.
                setResult(0, new Intent().putExtra("KEY_BEAN", agreement));
            }
            super.onBackPressed();
            if (oldIsAuthItem) {
                // For an auth item no result is returned. The business callback gets FAIL with the
                // user-cancelled hint, and the controller is disposed.
                getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_agreement_hint));
                getWbxController().disposeBusinessController();
            }
        } else {
            mWebView.goBack();
        }
    }

    @Override
    public void onClickRestricted(View v) {
        // A tap outside and the close button both fall through to onBackPressed. Confirm returns
        // early, and any other view is ignored.
        if (v == mParent) {
            isClickParent = true;
        } else if (v == mConfirmBtn) {
            if (enableConfirm) {
                // agreement.copy is given a map holding confirm=true, and its result goes to the
                // presenter.
                agreementPresenter.agreementConfirm(agreement.copy(MapX.toMap(new Pair<>("confirm", true))));
            } else {
                agreementPresenter.showCenterHintAnimation(mCenterHintTv);
            }
            return;
        } else if (v != mCloseBtn) {
            return;
        }
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, where the base setup happens.
        getWbxBizActivityDelegate().allowNullCallback();
        super.onCreate(savedInstanceState);
        //进入页面时，使用自定义的动画
        overridePendingTransition(R.anim.wbx_sdk_bottom_enter_anim, 0);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mCloseBtn = findViewById(R.id.btn_close);
        mScrollView = findViewById(R.id.scrollView);
        mConfirmBtn = findViewById(R.id.btn_confirm);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mAgreementHintTv = findViewById(R.id.tv_agreementHint);
        mBottomSpaceView = findViewById(R.id.bottom_space);
        mCenterHintTv = findViewById(R.id.tv_centerHint);
        mParent = (ViewGroup) findViewById(R.id.parent).getParent();
        mWebView = findViewById(R.id.webView);
        mWebViewDelegate.setWebView(mWebView);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        String hint = agreement.getTips();
        // Example: isReadTheWhole true starts with confirm disabled and the grey background; false
        // starts with it enabled.
        enableConfirm = !agreement.isReadTheWhole();
        mConfirmBtn.setBackgroundResource(enableConfirm ? R.drawable.wbx_sdk_selector_agreement : R.drawable.wbx_sdk_bg_b3b3b3_r5);
        ViewX.visibleOrGone(mAgreementHintTv, !TextUtils.isEmpty(hint));
        mAgreementHintTv.setText(hint);
        // With no hint text the bottom bar's background is cleared as well.
        if (TextUtils.isEmpty(hint)) {
            //清空背景
            mBottomLayout.setBackgroundResource(0);
        }
        ObjectX.safeRun(getSupportActionBar(), it -> {
            it.setDisplayHomeAsUpEnabled(false);
        });
        mWebViewDelegate.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Finished loads with an empty URL are ignored.
                if (TextUtils.isEmpty(url)) return;
                // Drop the previous page's scroll listener and return to the top, so only the
                // current page can enable confirm.
                mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
                mScrollView.scrollTo(0, 0);
                getWbxFailureHandler().handlerLoading(false);
                // History means the user followed a link away from the agreement, so the bar is
                // hidden and the spacer collapses to 0.
                if (view.canGoBack()) {
                    ViewX.gone(mBottomLayout);
                    ViewGroup.LayoutParams p = mBottomSpaceView.getLayoutParams();
                    p.height = 0;
                    mBottomSpaceView.setLayoutParams(p);
                } else {
                    // Back on the first page, the bar appears only if the agreement is not already
                    // confirmed.
                    ViewX.visibleOrGone(mBottomLayout, !agreement.isConfirm());
                    if (!agreement.isConfirm()) {
                        int height = mBottomLayout.getMeasuredHeight();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBottomLayout.getLayoutParams();
                        ViewGroup.LayoutParams p = mBottomSpaceView.getLayoutParams();
                        // The spacer reserves the bar's height plus its bottom margin so the bar
                        // does not cover the end of the text. Example: a 120px bar with a 30px
                        // margin gives a 150px spacer, and the bar starts 150px lower before the
                        // presenter animates it in.
                        p.height = height + params.bottomMargin;
                        mBottomSpaceView.setLayoutParams(p);
                        mBottomLayout.setTranslationY(p.height);
                        agreementPresenter.showBottomConfirmAnimation(mBottomLayout);

                        // Enable confirm once the content is scrolled close to its end
                        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                int scrollY1 = v.getScrollY();
                                View view = v.getChildAt(0);
                                // A fifth of the spacer height is the slack. With 150px it is 30,
                                // so 2000px of content in an 800px viewport enables confirm at
                                // scrollY ≥ 1170.
                                int bottomPadding = p.height / 5;
                                if ((scrollY1 + v.getHeight()) >= (view.getHeight() - bottomPadding)) {
                                    enableConfirm = true;
                                    mConfirmBtn.setBackgroundResource(R.drawable.wbx_sdk_selector_agreement);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Loading shows at the start of each page and is cleared in onPageFinished.
                getWbxFailureHandler().handlerLoading(true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                ObjectX.safeRun(handler, SslErrorHandler::cancel);
            }
        });
        // The client is set first, so the first page already gets the loading, scroll and SSL
        // handling.
        mWebViewDelegate.loadUrl(agreement.getUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is told of the pause before click listeners are detached. onResume does
        // the reverse, attaching listeners before notifying it.
        agreementPresenter.onActivityPause();
        ViewX.setOnClickRestrictedListener(null, mConfirmBtn, mCloseBtn, mParent);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mConfirmBtn, mCloseBtn, mParent);
        agreementPresenter.onActivityResume();
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // The bean is read lazily from the launch intent under the same key as the agreement
        // field.
        return MapX.toMap(
                new Pair<String, Supplier<?>>("KEY_BEAN", () -> getIntent().getParcelableExtra("KEY_BEAN"))
        );
    }
}
