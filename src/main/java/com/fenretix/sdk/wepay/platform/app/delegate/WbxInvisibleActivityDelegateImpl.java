package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.fenretix.sdk.wepay.utlis.ShadowColor;

/** A dialog-style screen shows what lies below it: its window has no background but its shade. */
public class WbxInvisibleActivityDelegateImpl implements WbxInvisibleActivityDelegate {
    private int shadowColor = Color.TRANSPARENT;

    @Override
    public void setShadowColorBeginCreated(ShadowColor color) {
        shadowColor = color.getColor();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(shadowColor));
    }
}
