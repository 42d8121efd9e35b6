/*
 * Shows the agreement that must be accepted before the user's own payment code is opened. The open
 * button shakes the agreement row if the checkbox is unticked and shows a toast if there is no
 * network. Otherwise it asks the presenter to start the password check. Tapping the agreement text
 * opens the agreement in a web page. The presenter is borrowed from the host activity, so this
 * fragment must live inside OwnPaycodeActivity.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.utlis.NetUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Lazy;

/**
 * 自己的付款码认证协议控制器
 */
public class OwnPaycodeAuthFragment extends Fragment implements ViewX.OnClickRestrictedListener {

    /**
     * Cast to OwnPaycodeActivity on first use, so any other host throws ClassCastException. It is
     * disposed in onDestroyView so that a recreated view resolves it again.
     */
    private final Lazy<OwnPaycodePresenterApi> mPresenterLazy =  new Lazy<>(() ->
        ((OwnPaycodeActivity) getActivity()).getOwnPaycodePresenterApi());

    private OwnPaycodePresenterApi getPresenter() {
        return mPresenterLazy.getValue();
    }

    private ObjectAnimator animator;
    private LinearLayoutCompat mProtocolLayout;
    private CheckBox mCheckbox;
    private TextView mWebProtocolTv;
    private Button mOpenPaycodeBtn;

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached only while resumed, mirroring onPause, so clicks are ignored when
        // the fragment is not in front.
        ViewX.setOnClickRestrictedListener(this, mOpenPaycodeBtn, mWebProtocolTv);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, mOpenPaycodeBtn, mWebProtocolTv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wbx_sdk_fragment_own_paycode_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProtocolLayout = view.findViewById(R.id.protocolLayout);
        mCheckbox = view.findViewById(R.id.checkbox);
        mWebProtocolTv = view.findViewById(R.id.tv_webProtocol);
        mOpenPaycodeBtn = view.findViewById(R.id.btn_openPaycode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenterLazy.dispose();
        // Cancels a running shake so it does not keep moving a view that is being torn down. An
        // animator that has not started is left in place, and postAnimator replaces it later.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
    }

    private void postAnimator() {
        // A shake in progress is not restarted, so rapid taps produce a single shake. Keyframes of
        // 20, 0, -20, 0 pixels run for 200 ms and repeat once, which gives 400 ms in total and
        // ends back at 0.
        if (animator == null || !animator.isStarted()) {
            animator = ObjectAnimator.ofFloat(mProtocolLayout,
                    "translationX", 20.0f, 0.0f, -20.0f, 0.0f);
            animator.setDuration(200);
            animator.setRepeatCount(1);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    @Override
    public void onClickRestricted(View v) {
        if (v == mOpenPaycodeBtn) {
            // The checkbox is tested before the network, so an unticked box only shakes the row,
            // even when offline.
            if (!mCheckbox.isChecked()) {
                postAnimator();
                return;
            }
            //检测网络
            if (!NetUtils.isNetworkAvailable(getContext())) {
                AndroidX.showToast(getActivity(), R.string.wbx_sdk_network_abnormal);
                return;
            }
            getPresenter().launchCheckPasswordBusiness();
        } else if (v == mWebProtocolTv) {
            //跳转至webview查看协议
            Navigation.goWebPage(getActivity(), "微包付款码服务协议",
                    WbxSdkConstants.INSTANCE.getEnvironment().getPaymentCodeAgreementUrl());
        }
    }
}
