/*
 * Forwards each call to the BusinessController singleton. It keeps the activity only to find its
 * bundle delegate when moving on. The push and remove methods return this, so pushBusiness(code,
 * evoke).nextBusiness() works as one chain.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;

import com.fenretix.sdk.wepay.kernel.biz.BusinessController;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;

import java.util.Collections;
import java.util.List;

/** Passes the screen's moves to the controller; the next step carries on with this screen's evoke. */
public class WbxControllerActivityDelegateImpl implements WbxControllerActivityDelegate {
    private Activity activity;

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public WbxControllerActivityDelegate pushBusiness(List<EvokeCode> codes, EvokeBO evoke) {
        BusinessController.getInstance().push(codes, evoke);
        return this;
    }

    @Override
    public WbxControllerActivityDelegate pushBusiness(EvokeCode code, EvokeBO evoke) {
        // The single code is wrapped in a one-element list, so both overloads reach the same
        // controller push.
        return pushBusiness(Collections.singletonList(code), evoke);
    }

    @Override
    public WbxControllerActivityDelegate removeBusiness(EvokeCode code) {
        BusinessController.getInstance().remove(code);
        return this;
    }

    @Override
    public WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode code) {
        BusinessController.getInstance().removeLinked(code);
        return this;
    }

    @Override
    public void nextBusiness() {
        // An activity that is not a WbxBaseAppCompatActivity, or has no bundle delegate, makes
        // next receive a null evoke.
        WbxBundleActivityDelegate bundle = activity instanceof WbxBaseAppCompatActivity
                ? ((WbxBaseAppCompatActivity) activity).getDelegate(WbxBundleActivityDelegate.class) : null;
        // Passing the screen's current evoke lets the next step carry on with any updates made to
        // it through updateEvoke.
        BusinessController.getInstance().next(bundle != null ? bundle.getEvoke() : null);
    }

    @Override
    public void prevBusiness() {
        // With no argument, keep is true.
        prevBusiness(true);
    }

    @Override
    public void prevBusiness(boolean keep) {
        BusinessController.getInstance().prev(keep);
    }

    @Override
    public void disposeBusinessController() {
        // Disposes the process-wide controller, not only this screen's part of it.
        BusinessController.getInstance().dispose();
    }
}
