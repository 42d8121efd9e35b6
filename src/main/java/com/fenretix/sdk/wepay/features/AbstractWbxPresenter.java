package com.fenretix.sdk.wepay.features;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.network.WePayApi;

import java.lang.ref.WeakReference;

/** A presenter of a screen (mViewAPI, the activity or fragment made by MVPHelper) that asks the wallet server. */
public abstract class AbstractWbxPresenter<V> {
    protected V mViewAPI;

    @SuppressWarnings("unchecked")
    public void attachView(Object view) {
        mViewAPI = (V) view;
    }

    public Context getContext() {
        return mViewAPI instanceof Fragment ? ((Fragment) mViewAPI).getActivity() : (Context) mViewAPI;
    }

    /** The API whose answers stop once the screen is gone. */
    public WePayApi getWePayApi() {
        Context context = getContext();
        return new WePayApi(new WeakReference<>(context instanceof Activity ? (Activity) context : null));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        mViewAPI = null;
    }
}
