/*
 * Ties an MVPHelper to the fragment's lifecycle. The helper is attached on the first onAttach,
 * gets the saved state in onCreate and is detached in onDestroy.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.platform.mvp.MVPHelper;

/** A fragment with presenters (@InjectPresenter), made and given to it once it is attached. */
public class WbxBaseFragment extends Fragment {
    private final MVPHelper mMvpHelper = new MVPHelper();
    /**
     * Makes mMvpHelper.attach run only on the first onAttach of this instance, even if the
     * fragment is attached to a context again later.
     */
    private boolean attached;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!attached) {
            attached = true;
            mMvpHelper.attach(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMvpHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMvpHelper.detach();
    }
}
