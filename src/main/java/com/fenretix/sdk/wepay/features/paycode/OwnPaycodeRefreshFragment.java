/*
 * Shows a single refresh button for the pay code screen. A click asks the host activity's
 * presenter to generate new codes when the network is available, and shows a network error toast
 * otherwise. The click listener is attached in onResume and removed in onPause, so clicks count
 * only while the fragment is resumed.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.utlis.NetUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Lazy;

public class OwnPaycodeRefreshFragment extends Fragment implements ViewX.OnClickRestrictedListener {

    private Button mRefreshBtn;
    /**
     * The cast requires the host to be OwnPaycodeActivity; the presenter is fetched on first click
     * and released in onDestroyView.
     */
    private final Lazy<OwnPaycodePresenterApi> mPresenterLazy = new Lazy<>(() -> ((OwnPaycodeActivity) getActivity()).getOwnPaycodePresenterApi());

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wbx_sdk_fragment_own_paycode_refresh, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshBtn = view.findViewById(R.id.btn_refresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mRefreshBtn);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, mRefreshBtn);
    }

    @Override
    public void onClickRestricted(final View view) {
        if (view == mRefreshBtn) {
            if (NetUtils.isNetworkAvailable(getContext())) {
                // Passes false here, where the display presenter's automatic top-up passes true.
                mPresenterLazy.getValue().postPaycodeGenerate(false);
            } else {
                AndroidX.showToast(getActivity(), R.string.wbx_sdk_network_abnormal, 0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenterLazy.dispose();
    }
}
