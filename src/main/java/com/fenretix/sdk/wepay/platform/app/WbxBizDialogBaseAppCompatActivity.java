/*
 * Dialog-style variant of the business activity whose getters match a different delegate set. Each
 * overriding getter reads its own Lazy, kept in fields private to this class, so the parent's
 * Lazies for the same types are never read through these getters. The support-bar getter logs a
 * NotFoundDelegateException and returns null. onDestroy disposes this class's Lazies after the
 * parent has disposed its own.
 */
package com.fenretix.sdk.wepay.platform.app;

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
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.property.Lazy;

/**
 * The list matches the parent's except that WbxInvisibleActivityDelegateImpl takes the place of
 * WbxSupportBarActivityDelegateImpl.
 */
@WbxMixinActivityDelegate({
        WbxFailureHandlerActivityDelegateImpl.class,
        WbxBundleActivityDelegateImpl.class,
        WbxInvisibleActivityDelegateImpl.class,
        WbxBizActivityDelegateImpl.class,
        WbxControllerActivityDelegateImpl.class
})
public abstract class WbxBizDialogBaseAppCompatActivity extends WbxBizBaseAppCompatActivity {

    // failure handler
    private final Lazy<WbxFailureHandlerActivityDelegate> mWbxFailureHandlerActivityDelegateLazy = new Lazy<>(() -> (WbxFailureHandlerActivityDelegate) getDelegate(WbxFailureHandlerActivityDelegate.class));

    @Override
    public WbxFailureHandlerActivityDelegate getWbxFailureHandler() {
        return mWbxFailureHandlerActivityDelegateLazy.getValue();
    }

    // bundle
    private final Lazy<WbxBundleActivityDelegate> mWbxBizBundleActivityDelegateLazy = new Lazy<>(()-> (WbxBundleActivityDelegate) getDelegate(WbxBundleActivityDelegate.class));

    @Override
    public WbxBundleActivityDelegate getWbxBundle() {
        return this.mWbxBizBundleActivityDelegateLazy.getValue();
    }

    // invisible
    private final Lazy<WbxInvisibleActivityDelegate> mWbxInvisibleActivityDelegate = new Lazy<>(()-> (WbxInvisibleActivityDelegate) getDelegate(WbxInvisibleActivityDelegate.class));

    @Override
    public WbxInvisibleActivityDelegate getWbxInvisibleActivityDelegate() {
        return mWbxInvisibleActivityDelegate.getValue();
    }

    // support bar
    @Override
    public WbxSupportBarActivityDelegate getWbxSupportBar() {
        // onSupportNavigateUp in the base activity calls getDelegate directly, so back-navigation
        // depends on what is registered, not on this null-returning getter.
        PLogUtil.e("", new NotFoundDelegateException("You need to implement 'WbxSupportBarActivityDelegate'"));
        return null;
    }

    // biz block
    private final Lazy<WbxBizActivityDelegate> mWbxBizActivityDelegateLazy = new Lazy<>(()-> (WbxBizActivityDelegate) getDelegate(WbxBizActivityDelegate.class));

    // The backing field is separate from the parent's private field of the same name; both exist
    // on each instance and each class's onDestroy disposes its own.
    @Override
    public WbxBizActivityDelegate getWbxBizActivityDelegate() {
        return this.mWbxBizActivityDelegateLazy.getValue();
    }

    // controller
    private final Lazy<WbxControllerActivityDelegate> mWbxBizControllerActivityDelegateLazy = new Lazy<>(() -> (WbxControllerActivityDelegate) getDelegate(WbxControllerActivityDelegate.class));

    @Override
    public WbxControllerActivityDelegate getWbxController() {
        return this.mWbxBizControllerActivityDelegateLazy.getValue();
    }


    @Override
    public void onDestroy() {
        // Parent teardown, including its handler cleanup and its own Lazies, runs first; the
        // disposals below cover only the fields declared in this class.
        super.onDestroy();

        // failure
        this.mWbxFailureHandlerActivityDelegateLazy.dispose();
        // bundle
        this.mWbxBizBundleActivityDelegateLazy.dispose();
        // invisible
        this.mWbxInvisibleActivityDelegate.dispose();
        // biz block
        this.mWbxBizActivityDelegateLazy.dispose();
        // controller
        this.mWbxBizControllerActivityDelegateLazy.dispose();
    }
}
