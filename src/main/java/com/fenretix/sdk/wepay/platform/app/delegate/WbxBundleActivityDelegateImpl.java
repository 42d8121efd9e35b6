package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.biz.BusinessController;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.utils.extentions.AndroidX;

/**
 * Reads the step from the intent the controller started the screen with (or from the saved state),
 * else takes the step on screen; a screen with none tells the user and closes, unless it may run
 * without one.
 */
public class WbxBundleActivityDelegateImpl implements WbxBundleActivityDelegate {
    private EvokeBO evoke;
    private EvokeCode evokeCode;
    private boolean allowNullEvoke;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Bundle from = savedInstanceState != null && savedInstanceState.containsKey(BusinessController.EXTRA_EVOKE)
                ? savedInstanceState : activity.getIntent().getExtras();
        read(from);
        if (evoke == null && evokeCode == null) {
            // a page a step opens by itself (a result page) works for the step on screen
            evoke = BusinessController.getInstance().currentEvoke();
            evokeCode = BusinessController.getInstance().currentEvokeCode();
        }
        if (!allowNullEvoke && (evoke == null || evokeCode == null)) {
            AndroidX.showToast(activity, R.string.wbx_sdk_missing_evoke_code);
            activity.finish();
        }
    }

    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {
        if (intent.hasExtra(BusinessController.EXTRA_EVOKE)) read(intent.getExtras());
    }

    private void read(Bundle b) {
        if (b == null) return;
        Object e = b.getSerializable(BusinessController.EXTRA_EVOKE);
        String code = b.getString(BusinessController.EXTRA_EVOKE_CODE);
        if (e instanceof EvokeBO) evoke = (EvokeBO) e;
        if (code != null) evokeCode = EvokeCode.valueOf(code);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        outState.putSerializable(BusinessController.EXTRA_EVOKE, evoke);
        if (evokeCode != null) outState.putString(BusinessController.EXTRA_EVOKE_CODE, evokeCode.name());
    }

    @Override
    public EvokeBO getEvoke() {
        return evoke;
    }

    @Override
    public EvokeCode getEvokeCode() {
        return evokeCode;
    }

    @Override
    public EvokeCode getOriginEvokeCode() {
        return evoke.getOriginEvokeCode();
    }

    @Override
    public boolean isAuthItem() {
        return evokeCode == evoke.getOriginEvokeCode();
    }

    @Override
    public void updateEvoke(EvokeBO evoke) {
        this.evoke = evoke;
    }

    @Override
    public void allowNullEvoke() {
        allowNullEvoke = true;
    }
}
