/*
 * Abstract base activity that forwards each lifecycle callback, activity result, new intent,
 * finish and pending-transition call to a MixinActivityDelegateHelper. It also drives a
 * BundleSaveInstance for saved state and an MVPHelper for presenters. onCreate runs the framework
 * first and then the mixin, bundle and MVP setup in that order. onDestroy tears the same three
 * down before handing control to the framework. Subclasses supply the layout id and may override
 * saveInstancePool.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.platform.app.delegate.MixinActivityDelegateHelper;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.BundleSaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.MVPHelper;
import com.fenretix.utils.function.Supplier;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class WbxBaseAppCompatActivity extends AppCompatActivity {

    // bundle
    private final BundleSaveInstance bundleSaveInstance = new BundleSaveInstance(this);

    /**
     * Not called in this class; the biz subclass calls it from onCreate after setting the content
     * view.
     */
    public void onInitView() {
        this.mMixinActivityDelegateHelper.onActivityInitView(this);
    }

    /**
     * Same pattern as onInitView, with the saved bundle passed through; it is null on a first
     * launch.
     */
    public void onInitViewData(Bundle savedInstanceState) {
        this.mMixinActivityDelegateHelper.onActivityInitViewData(this, savedInstanceState);
    }

    public abstract int getLayoutResourcesId();

    // mvp
    private final MVPHelper mMvpHelper = new MVPHelper();
    /**
     * Looks up a presenter-facing interface through the MVP helper that attachBaseContext attached
     * to this activity.
     */
    public <T> T getPresenterAPI(Class<T> apiClazz) {
        return mMvpHelper.getPresenterAPI(apiClazz);
    }

    // mixin
    private final MixinActivityDelegateHelper mMixinActivityDelegateHelper = new MixinActivityDelegateHelper();

    /**
     * Returns the delegate registered for the given type; onSupportNavigateUp below treats a null
     * result as no such delegate.
     */
    public <T> T getDelegate(Class<T> delegateClazz) {
        return mMixinActivityDelegateHelper.getDelegate(delegateClazz);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first so AppCompat setup is done before the helpers read
        // savedInstanceState; the last step records a tracking point naming this activity's
        // canonical class.
        super.onCreate(savedInstanceState);
        // mixin
        this.mMixinActivityDelegateHelper.onActivityCreated(this, savedInstanceState);
        // bundle
        this.bundleSaveInstance.onCreate(savedInstanceState, this.saveInstancePool());
        // mvp
        this.mMvpHelper.onCreate(savedInstanceState);
        // 埋点
        UserBehaviorTrackService.point(null, String.format(Locale.CHINA, "%s, 页面创建", this.getClass().getCanonicalName()));
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mMixinActivityDelegateHelper.onActivityStarted(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mMixinActivityDelegateHelper.onActivityResumed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mMixinActivityDelegateHelper.onActivityPaused(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mMixinActivityDelegateHelper.onActivityStopped(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mixin and bundle entries are written into outState before super.onSaveInstanceState, so
        // they are in the bundle when the framework saves its own state.
        this.mMixinActivityDelegateHelper.onActivitySaveInstanceState(this, outState);
        this.bundleSaveInstance.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore mirrors save in reverse: framework first, then mixin delegates, then the bundle
        // helper.
        super.onRestoreInstanceState(savedInstanceState);
        this.mMixinActivityDelegateHelper.onActivityRestoreInstanceState(this, savedInstanceState);
        this.bundleSaveInstance.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Helpers are torn down before super.onDestroy, the mirror of onCreate, with the MVP helper
     * detached last.
     */
    @Override
    public void onDestroy() {
        // bundle
        this.bundleSaveInstance.dispose();
        // mixin
        this.mMixinActivityDelegateHelper.onActivityDestroyed(this);
        // mvp
        this.mMvpHelper.detach();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mixin
        this.mMixinActivityDelegateHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Delegates hear of the new intent before setIntent, so during their callback getIntent()
        // still returns the previous one and the new intent reaches them only as the parameter.
        super.onNewIntent(intent);
        // mixin
        this.mMixinActivityDelegateHelper.onActivityNewIntent(this, intent);
        // NOTE we should get the latest intent
        this.setIntent(intent);
    }

    @Override
    public void finish() {
        // Delegates are told only after super.finish() has run, so isFinishing() already reports
        // true to them.
        super.finish();
        // mixin
        this.mMixinActivityDelegateHelper.onActivityFinish(this);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
        // mixin
        this.mMixinActivityDelegateHelper.onActivityOverridePendingTransition(this, enterAnim, exitAnim);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The platform calls attachBaseContext before onCreate, so the mixin and MVP helpers are
        // attached before the first forwarded lifecycle call.
        super.attachBaseContext(newBase);
        // mixin
        this.mMixinActivityDelegateHelper.attach(this);
        // mvp
        this.mMvpHelper.attach(this);
    }

    /**
     * Default is a fresh empty map each call, so nothing is registered unless a subclass overrides
     * this; onCreate reads it once and hands it to the bundle helper.
     */
    public Map<String, Supplier<?>> saveInstancePool() {
        return new HashMap<>();
    }

    // Activity actionbar back clicked
    @Override
    public boolean onSupportNavigateUp() {
        // With a support-bar delegate, it decides the result and gets super's default as a
        // fallback callback; with none, the AppCompat default runs directly.
        WbxSupportBarActivityDelegate delegate = getDelegate(WbxSupportBarActivityDelegate.class);
        return delegate != null ? delegate.onSupportNavigateUp(this, () -> super.onSupportNavigateUp()) : super.onSupportNavigateUp();
    }
}
