/*
 * Business base activity that adds a layout-and-init sequence in onCreate, a main-looper Handler,
 * and typed getters for the mixin delegates. Each getter reads a Lazy whose supplier calls
 * getDelegate with the matching interface. The class annotation names five delegate
 * implementations. onDestroy clears the handler's pending work and disposes every Lazy after the
 * base teardown has run.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenretix.sdk.wepay.platform.app.delegate.NotFoundDelegateException;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegateImpl;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.property.Lazy;

@WbxMixinActivityDelegate({
        WbxFailureHandlerActivityDelegateImpl.class,
        WbxBundleActivityDelegateImpl.class,
        WbxSupportBarActivityDelegateImpl.class,
        WbxBizActivityDelegateImpl.class,
        WbxControllerActivityDelegateImpl.class
})
public abstract class WbxBizBaseAppCompatActivity extends WbxBaseAppCompatActivity implements WbxMixinDelegate {

    // ui handler
    private final Lazy<Handler> mUIHandlerLazy = new Lazy<Handler>(() -> new Handler(Looper.getMainLooper()));
    // The Handler is bound to the main looper and built by the Lazy supplier on first getValue;
    // anything posted through it is removed in onDestroy.
    public Handler getUIHandler() {
        return this.mUIHandlerLazy.getValue();
    }


    // failure handler
    private final Lazy<WbxFailureHandlerActivityDelegate> mWbxFailureHandlerLazy = new Lazy<>(() -> (WbxFailureHandlerActivityDelegate) getDelegate(WbxFailureHandlerActivityDelegate.class));

    // Holds whatever getDelegate returns, so it can be null when no failure-handler delegate is
    // registered; the other delegate getters below behave the same way.
    public WbxFailureHandlerActivityDelegate getWbxFailureHandler() {
        return this.mWbxFailureHandlerLazy.getValue();
    }

    // bundle
    private final Lazy<WbxBundleActivityDelegate> mWbxBundleLazy = new Lazy<>(()-> (WbxBundleActivityDelegate) getDelegate(WbxBundleActivityDelegate.class));

    public WbxBundleActivityDelegate getWbxBundle() {
        return this.mWbxBundleLazy.getValue();
    }

    // support bar
    private final Lazy<WbxSupportBarActivityDelegate> mWbxSupportBarLazy = new Lazy<>(()-> (WbxSupportBarActivityDelegate) getDelegate(WbxSupportBarActivityDelegate.class));

    public WbxSupportBarActivityDelegate getWbxSupportBar() {
        return this.mWbxSupportBarLazy.getValue();
    }

    // biz block
    private final Lazy<WbxBizActivityDelegate> mWbxBizActivityDelegateLazy = new Lazy<>(()-> (WbxBizActivityDelegate) getDelegate(WbxBizActivityDelegate.class));

    public WbxBizActivityDelegate getWbxBizActivityDelegate() {
        return this.mWbxBizActivityDelegateLazy.getValue();
    }

    // controller
    private final Lazy<WbxControllerActivityDelegate> mWbxControllerLazy = new Lazy<>(() -> (WbxControllerActivityDelegate) getDelegate(WbxControllerActivityDelegate.class));

    public WbxControllerActivityDelegate getWbxController() {
        return this.mWbxControllerLazy.getValue();
    }

    // invisible
    public WbxInvisibleActivityDelegate getWbxInvisibleActivityDelegate() {
        // Null is the result here, after the error is logged with an empty tag; the dialog
        // subclass overrides this getter with a real getDelegate lookup.
        PLogUtil.e("", new NotFoundDelegateException("You need to implement 'WbxInvisibleActivityDelegate'"));
        return null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base onCreate runs first, so mixin, bundle and MVP setup precede the layout. A layout id
        // of 0 skips setContentView. If finish() was already called, both init hooks are skipped.
        super.onCreate(savedInstanceState);
        int layoutId = this.getLayoutResourcesId();
        if (layoutId != 0) this.setContentView(layoutId);
        if (!this.isFinishing()) {
            this.onInitView();
            this.onInitViewData(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, so the bundle dispose, mixin destroy and MVP detach happen
        // before the handler and the delegate Lazies are cleared.
        super.onDestroy();

        // handler
        if (this.mUIHandlerLazy.isInitialized()) {
            this.mUIHandlerLazy.getValue().removeCallbacksAndMessages(null);
        }
        this.mUIHandlerLazy.dispose();

        // failure
        this.mWbxFailureHandlerLazy.dispose();
        // bundle
        this.mWbxBundleLazy.dispose();
        // support bar
        this.mWbxSupportBarLazy.dispose();
        // biz block
        this.mWbxBizActivityDelegateLazy.dispose();
        // controller
        this.mWbxControllerLazy.dispose();
    }
}
