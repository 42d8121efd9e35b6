/*
 * Chooses what the payment code screen shows: the code page when the wallet's local store holds
 * codes that are neither used nor invalid, otherwise a new batch from the server, or the refresh
 * page when there is no network. Store work runs on the task loader handler, and view changes go
 * back to the UI thread after a check that the view is still there. It also pushes the password
 * and app pay businesses, and closes the payment code on the server before deleting the local
 * codes. Per wallet, in shared preferences, it keeps the time when the no-password prompt was last
 * accepted.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.paycode.PaycodeSQLit;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.utlis.NetUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;

import java.util.Arrays;
import java.util.Collections;

/**
 * The payment code screen's presenter. The codes come in batches from the server and are kept on
 * the device (PaycodeSQLit); with none kept a batch is asked, and a wallet whose payment code is
 * not open (EJ0000020) is shown its agreement first.
 */
public class OwnPaycodePresenter extends AbstractWbxPresenter<OwnPaycodeApi> implements OwnPaycodePresenterApi {
    /**
     * Long arithmetic is needed: 2,592,000,000 ms is beyond int's range, so an int product would
     * overflow.
     */
    private static final long THIRTY_DAYS = 30L * 24 * 60 * 60 * 1000;
    private static final String PREFS = "wbx_sdk_paycode";

    /**
     * One store per wallet id, looked up again on each call.
     */
    private PaycodeSQLit sqlite() {
        return PaycodeSQLit.getInstance(KeyStorage.getInstance().getWallet().getWalletId());
    }

    private OwnPaycodeActivity activity() {
        // The view must be the OwnPaycodeActivity itself, because its controller and bundle are
        // used.
        return (OwnPaycodeActivity) mViewAPI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the network comes back, the layout is worked out again.
        mViewAPI.getNetworkChangeCompatDelegate().setOnNetworkAvailableListener(this::postAvailableNetworkWithDisplayLayout);
    }

    @Override
    public OwnPaycodeApi getViewAPI() {
        return mViewAPI;
    }

    @Override
    public void postDisplayLayout() {
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
            // Runs first, so the count below is taken after it.
            ObjectX.get(sqlite().paycodeCheckExpireTime(), 0);
            int count = getPaycodeCountByNonUsageWithNonInvalid();
            AndroidX.runOnUiThread(() -> {
                // The screen may have gone while the store was being read.
                if (mViewAPI == null) return;
                if (count > 0) {
                    mViewAPI.replaceFragment(new OwnPaycodeDisplayFragment());
                    mViewAPI.postMoreButtonVisible(true);
                } else if (NetUtils.isNetworkAvailable(getContext())) {
                    // With no local codes and a network, a batch is asked for; its success calls
                    // this method again.
                    postPaycodeGenerate(false);
                } else {
                    showRefresh();
                }
            });
        });
    }

    private void showRefresh() {
        mViewAPI.replaceFragment(new OwnPaycodeRefreshFragment());
        mViewAPI.postMoreButtonVisible(true);
    }

    @Override
    public void postAvailableNetworkWithDisplayLayout() {
        if (NetUtils.isNetworkAvailable(getContext())) postDisplayLayout();
    }

    @Override
    public void postPaycodeGenerate() {
        postPaycodeGenerate(false);
    }

    @Override
    public void postPaycodeGenerate(boolean background) {
        getWePayApi().paycodeGenerate(bean -> {
            if ("SUCCESS".equals(bean.getStatus())) {
                WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
                    // The batch is stored on the task handler, and only then is the layout chosen
                    // again, so the count sees the new codes.
                    ObjectX.get(sqlite().batchInsert(bean.getBatchId(), bean.getPaycodes(), bean.getDisplayTime(), bean.getExpireTime()), null);
                    if (!background) postDisplayLayout();
                });
            } else if (ErrorCode.EJ0000020.name().equals(bean.getCode())) {
                mViewAPI.replaceFragment(new OwnPaycodeAuthFragment());
                mViewAPI.postMoreButtonVisible(false);
            } else if (!background) {
                showRefresh();
            }
        }, failure -> {
            // The toast shows in both modes.
            AndroidX.showToast(getContext(), failure.getCause());
            if (!background && mViewAPI != null) showRefresh();
        });
    }

    @Override
    public int getPaycodeCountByNonUsageWithNonInvalid() {
        return ObjectX.get(sqlite().paycodeCountByNonUsageWithNonInvalid(), 0);
    }

    @Override
    public void deleteTableWithRefreshOwnPaycode(Blocker then) {
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
            ObjectX.get(sqlite().deleteTable(), 0);
            // then runs on the UI thread, after the delete.
            AndroidX.runOnUiThread(then::block);
        });
    }

    @Override
    public void launchCheckPasswordBusiness() {
        // the password checked, the result page leads back here, where the first batch is asked
        activity().getWbxController()
                .pushBusiness(Arrays.asList(EvokeCode.CHECK_PASSWORD, EvokeCode.ACCESS_EVOKE_RESULT), activity().getWbxBundle().getEvoke())
                .nextBusiness();
    }

    @Override
    public void launchAppPayBusiness(String token) {
        EvokeBO evoke = activity().getWbxBundle().getEvoke();
        // A copy of the current evoke carrying authType APP_PAY and the token; the bundle's evoke
        // is not replaced.
        EvokeBO appPay = evoke.copy(MapX.toMap(new Pair<>("authType", AuthType.APP_PAY), new Pair<>("token", token)));
        activity().getWbxController().pushBusiness(Collections.singletonList(EvokeCode.APP_PAY), appPay).nextBusiness();
    }

    @Override
    public void showPaycodeCloseAlertDialog() {
        Activity activity = activity();
        // The local codes are deleted only after the server closes the payment code; a failure
        // only shows a toast and leaves them in place.
        new Alert2ChooseDialog().setOnConfirmClickListener(dialog -> getWePayApi().paycodeClose(
                        o -> deleteTableWithRefreshOwnPaycode(activity::onBackPressed),
                        failure -> AndroidX.showToast(activity, failure.getCause())))
                .showMessage(activity, activity.getString(R.string.wbx_sdk_tip_close_paycode),
                        activity.getString(R.string.wbx_sdk_cancel), activity.getString(R.string.wbx_sdk_sure));
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String markKey() {
        // One mark per wallet.
        return "free_password_mark_" + KeyStorage.getInstance().getWallet().getWalletId();
    }

    @Override
    public void checkAuthFreePassword() {
        WalletSafetyBean safe = activity().getWbxBundle().getEvoke().getPlusBO().getWalletSafe();
        // Returns when the safety data is missing, when the no-password option is not available,
        // or when it is already switched on.
        if (safe == null || !safe.enableFreePassword() || safe.switchFreePassword()) return;
        // With no mark, the stored default of 0 makes the difference the current time, so the
        // dialog shows; a mark 10 days old gives less than thirty days, and no dialog.
        if (System.currentTimeMillis() - prefs().getLong(markKey(), 0) > THIRTY_DAYS) {
            mViewAPI.onShowFreePasswordAuthDialog();
        }
    }

    @Override
    public void addMarkFreePasswordAuthOpenTimestamp(boolean auth30Day) {
        // Removing the mark makes the next check show the dialog again.
        if (auth30Day) prefs().edit().putLong(markKey(), System.currentTimeMillis()).apply();
        else prefs().edit().remove(markKey()).apply();
    }
}
