/*
 * Runs a wallet security-settings screen with two switches, face-scan pay and password-free pay,
 * and rows that start business flows for user info, personal authentication, changing or
 * recovering the payment password and updating certificate details. Each switch's confirmed state
 * is held in a Delegates value whose listener sets the Switch to match. A second Delegates value
 * per switch locks it while an enable attempt is pending. Turning a switch on goes through a
 * storage and camera permission check and then a proxy activity whose result is handled in
 * onActivityResult. Turning it off is handed to the injected presenter. Listeners are attached
 * only between onResume and onPause.
 */
package com.fenretix.sdk.wepay.features.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretix.permissions.Permission;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CertStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.property.Delegates;

import java.util.Arrays;

@ScanField
@InjectPresenter(SecuritySettingsPresenter.class)
public class SecuritySettingsActivity extends WbxBizBaseAppCompatActivity implements ViewX.OnClickRestrictedListener, CompoundButton.OnCheckedChangeListener, SecuritySettingsApi {

    /**
     * Request codes passed to FacePayEnableProxyActivity.toHere. Both flows return the same
     * RESULT_FAILURE code, so onActivityResult can only tell the face-scan flow from the
     * password-free flow by this code.
     */
    public static final int REQUEST_CODE_FACE_PAY = 2727;
    public static final int REQUEST_CODE_FREE_PASSWORD_PAY = 2728;

    @InjectPresenterFiled
    private SecuritySettingsPresenterApi mSecuritySettingsPresenterApi;

    /**
     * Confirmed face-scan pay state. It starts false until onCheckPaySwitch reads the wallet
     * safety data. Its listener sets the Switch to each new value, so code changes the state here
     * instead of on the Switch directly.
     */
    private final Delegates<Boolean> mScanFacePayStateDelegate = new Delegates<>(false, (oldValue, newValue) -> this.mScanFacePaySwitch.setChecked(newValue));
    /**
     * Lock for the face-scan switch. While it is false, taps are rolled back. It is set false when
     * an enable attempt starts. The denied-retry and forever-denied permission paths,
     * onActivityResult and the enable/disable callbacks set it true again.
     */
    private final Delegates<Boolean> mAllowClickScanFacePaySwitchDelegate = new Delegates<>(true);

    /**
     * Confirmed password-free pay state, mirrored onto mFreePwdPaySwitch in the same way as the
     * face-scan state.
     */
    private final Delegates<Boolean> mFreePwdPayStateDelegate = new Delegates<>(false, (oldValue, newValue) -> this.mFreePwdPaySwitch.setChecked(newValue));
    /**
     * Lock for the password-free switch, with the same rules as the face-scan lock.
     */
    private final Delegates<Boolean> mAllowClickFreePwdPaySwitchDelegate = new Delegates<>(true);

    // 用户信息
    private RelativeLayout mUserInfoRl;
    // 个人实名认证
    private LinearLayout mPersonAuthLl;
    private RelativeLayout mModifyPayPwdRl;
    private RelativeLayout mRetrievePayPwdRl;
    private TextView mPersonAuthStatusLabelTv;
    private ImageView mPersonAuthLeftArrowImg;
    private RelativeLayout mScanFacePaySwitchRl;
    private Switch mScanFacePaySwitch;

    private RelativeLayout mCertRl;

    private RelativeLayout mFreePwdPaySwitchRl;
    private Switch mFreePwdPaySwitch;

    /**
     * Requests storage and camera permissions and runs scanBlocker only when they are granted. The
     * two denial paths reset both switch locks; a grant leaves them to the launched activity's
     * result.
     */
    private void checkWbxPermission(Blocker scanBlocker) {
        PermissionSettings.INSTANCE.requestPermission(this, Arrays.asList(Permission.storage(), Permission.CAMERA),
                /* granted  */ () -> {
                    getWbxFailureHandler().handlerLoading(false);
                    scanBlocker.block();
                },
                /* denied  */ deniedPermissions -> {
                    getWbxFailureHandler().handlerLoading(true);
                    // Builds the dialog text from the denied permission groups, using the host's
                    // custom denied hint for each group.
                    String message = WbxSdkConstants.WbxCustomPermission.toHintMessage(deniedPermissions, group -> WalletPay.getCustomPermission().getDeniedHint(group));
                    // The dialog's action retries the whole request recursively and unlocks both
                    // switches, so the user can tap again while the retry is pending.
                    PermissionSettings.INSTANCE.showAlertDialog(this, message, () -> {
                        checkWbxPermission(scanBlocker);
                        getWbxFailureHandler().handlerLoading(false);
                        mAllowClickScanFacePaySwitchDelegate.setValue(true);
                        mAllowClickFreePwdPaySwitchDelegate.setValue(true);
                    });
                },
                /* forever denied  */ deniedPermissions -> {
                    getWbxFailureHandler().handlerLoading(false);
                    // For permanently denied groups the never-ask hint is used, and goGrant sends
                    // the user toward granting them manually instead of retrying.
                    String message = WbxSdkConstants.WbxCustomPermission.toHintMessage(deniedPermissions, group -> WalletPay.getCustomPermission().getNeverHint(group));
                    PermissionSettings.INSTANCE.goGrant(this, message);
                    mAllowClickScanFacePaySwitchDelegate.setValue(true);
                    mAllowClickFreePwdPaySwitchDelegate.setValue(true);
                });
    }

    /**
     * Reads the wallet safety data from the current evoke on the UI thread. It shows each switch
     * row only if that feature is enabled, and sets each stored state from the server's switch
     * value.
     */
    private void onCheckPaySwitch() {
        AndroidX.runOnUiThread(getUIHandler(), () -> {
            WalletSafetyBean walletSafetyBean = getWbxBundle().getEvoke().getPlusBO().getWalletSafe();
            // 面/刷脸支付相关
            ViewX.visibleOrGone(mScanFacePaySwitchRl, walletSafetyBean.enableFaceScan());
            mScanFacePayStateDelegate.setValue(walletSafetyBean.switchFaceScan());
            // 免输密码支付相关
            ViewX.visibleOrGone(mFreePwdPaySwitchRl, walletSafetyBean.enableFreePassword());
            mFreePwdPayStateDelegate.setValue(walletSafetyBean.switchFreePassword());
        });
    }

    @Override
    public void disableFreePassword(boolean keepStatus) {
        mAllowClickFreePwdPaySwitchDelegate.setValue(true);
        // With keepStatus true only the lock is released; the switch keeps its current state and
        // no toast is shown.
        if (!keepStatus) {
            mFreePwdPayStateDelegate.setValue(Boolean.FALSE);
            AndroidX.showToast(this, R.string.wbx_sdk_title_tip_close_success, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void disableScanFace(boolean keepStatus) {
        mAllowClickScanFacePaySwitchDelegate.setValue(true);
        if (!keepStatus) {
            mScanFacePayStateDelegate.setValue(Boolean.FALSE);
            AndroidX.showToast(this, R.string.wbx_sdk_title_tip_close_success, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void enableFreePassword() {
        mAllowClickFreePwdPaySwitchDelegate.setValue(true);
        // Called after the proxy activity returns RESULT_OK. This is the only place shown where
        // the face or password-free state becomes true after a user tap.
        mFreePwdPayStateDelegate.setValue(Boolean.TRUE);
        AndroidX.showToast(this, R.string.wbx_sdk_title_tip_open_success, Toast.LENGTH_LONG);
    }

    @Override
    public void enableScanFace() {
        mAllowClickScanFacePaySwitchDelegate.setValue(true);
        mScanFacePayStateDelegate.setValue(Boolean.TRUE);
        AndroidX.showToast(this, R.string.wbx_sdk_title_tip_open_success, Toast.LENGTH_LONG);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_webox_setting;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched on both request code and result code; any other combination changes
        // no state.
        if (requestCode == REQUEST_CODE_FACE_PAY && Activity.RESULT_OK == resultCode) {
            enableScanFace();
        } else if (requestCode == REQUEST_CODE_FACE_PAY && FacePayEnableProxyActivity.RESULT_FAILURE == resultCode) {
            // A null Intent or a missing FAILURE_KEEP extra gives false, so the state is forced
            // off and the close-success toast is shown.
            boolean keepStatus = null != data && data.getBooleanExtra("FAILURE_KEEP", false);
            disableScanFace(keepStatus);
        } else if (requestCode == REQUEST_CODE_FREE_PASSWORD_PAY && Activity.RESULT_OK == resultCode) {
            enableFreePassword();
        } else if (requestCode == REQUEST_CODE_FREE_PASSWORD_PAY && FacePayEnableProxyActivity.RESULT_FAILURE == resultCode) {
            boolean keepStatus = null != data && data.getBooleanExtra("FAILURE_KEEP", false);
            disableFreePassword(keepStatus);
        }
        // Unlocks both switches for every result, including cancellation, so a backed-out proxy
        // activity does not leave a switch locked.
        mAllowClickScanFacePaySwitchDelegate.setValue(true);
        mAllowClickFreePwdPaySwitchDelegate.setValue(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Disposes the business controller before reporting CANCEL to the SDK caller.
        getWbxController().disposeBusinessController();
        getWbxBizActivityDelegate().onCallback(Status.CANCEL, getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only events from a real touch pass this check. The delegates' own setChecked calls are
        // ignored here, which keeps rollbacks and state syncs from re-entering this handler.
        if (null == buttonView || !buttonView.isPressed()) {
            return;
        }
        if (mScanFacePaySwitch == buttonView) {
            // An enable attempt is still pending, so the tap is undone.
            if (!mAllowClickScanFacePaySwitchDelegate.getValue()) {
                onRollbackScanFacePayState();
                return;
            }
            // Enable attempt: the switch is locked and rolled back to off right away. It turns on
            // only through enableScanFace when the proxy activity returns RESULT_OK.
            if (isChecked && !mScanFacePayStateDelegate.getValue()) {
                mAllowClickScanFacePaySwitchDelegate.setValue(false);
                checkWbxPermission(() -> FacePayEnableProxyActivity.toHere(this, REQUEST_CODE_FACE_PAY));
                onRollbackScanFacePayState();
            } else if (!isChecked && mScanFacePayStateDelegate.getValue()) {
                mSecuritySettingsPresenterApi.onHttpCloseScanFacePay();
            }
        } else if (mFreePwdPaySwitch == buttonView) {
            if (!mAllowClickFreePwdPaySwitchDelegate.getValue()) {
                onRollbackFreePasswordState();
                return;
            }
            // Same enable flow for password-free pay, with its own request code so the result
            // reaches enableFreePassword or disableFreePassword.
            if (isChecked && !mFreePwdPayStateDelegate.getValue()) {
                mAllowClickFreePwdPaySwitchDelegate.setValue(false);
                checkWbxPermission(() -> FacePayEnableProxyActivity.toHere(this, REQUEST_CODE_FREE_PASSWORD_PAY));
                onRollbackFreePasswordState();
            } else if (!isChecked && mFreePwdPayStateDelegate.getValue()) {
                mSecuritySettingsPresenterApi.onHttpPaycodeFreePasswordPayClose();
            }
        }
    }

    @Override
    public void onClickRestricted(View view) {
        // Row clicks do nothing while the support bar disallows business access.
        if (!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        if (view == mUserInfoRl) {
            getWbxFailureHandler().handlerLoading(true);
            // Loading is shown, then the user-info business is pushed with the current evoke and
            // started.
            getWbxController().pushBusiness(EvokeCode.USER_INFO, getWbxBundle().getEvoke()).nextBusiness();
            return;
        } else if (view == mPersonAuthLl) {
            // 个人实名，认证流程需要先进行判断
            if (!mSecuritySettingsPresenterApi.isEnableFaceAuth()) {
                AndroidX.showToast(this, R.string.wbx_sdk_portrait_auth_passed, Toast.LENGTH_LONG);
                return;
            }
            getWbxFailureHandler().handlerLoading(true);
            getWbxController().pushBusiness(EvokeCode.AUTH_PERSON, getWbxBundle().getEvoke()).nextBusiness();
            return;
        } else if (view == mModifyPayPwdRl) {
            // 修改支付密码
            getWbxFailureHandler().handlerLoading(true);
            // Copies the evoke with checkPwdType added, so the pushed steps (check password, set
            // up password, result) know this is a password change.
            EvokeBO transform = getWbxBundle().getEvoke().copy(MapX.toMap(new Pair<>("checkPwdType", CheckPasswordType.MODIFY_PAYMENT_PASSWORD)));
            getWbxController().pushBusiness(Arrays.asList(EvokeCode.CHECK_PASSWORD, EvokeCode.SETUP_PAY_PASSWORD, EvokeCode.ACCESS_EVOKE_RESULT), transform)
                    .nextBusiness();
            return;
        } else if (view == mRetrievePayPwdRl) {
            // 找回支付密码
            getWbxFailureHandler().handlerLoading(true);
            EvokeBO transform = getWbxBundle().getEvoke().copy(MapX.toMap(new Pair<>("checkPwdType", CheckPasswordType.FORGET_PAYMENT_PASSWORD)));
            // Recovery runs a five-step chain: find password, add bank card, SMS check, set up
            // password and result, with the forget-password type in the copied evoke.
            getWbxController().pushBusiness(Arrays.asList(EvokeCode.FIND_PAY_PASSWORD, EvokeCode.ADD_BANK_CARD, EvokeCode.CHECK_SMS, EvokeCode.SETUP_PAY_PASSWORD, EvokeCode.ACCESS_EVOKE_RESULT), transform)
                    .nextBusiness();
            return;
        } else if (view == mCertRl) {
            // 更新证件信息
            getWbxFailureHandler().handlerLoading(true);
            // The copied evoke carries certStatus UPDATE into the certificate verification and
            // user authentication steps.
            EvokeBO transform = getWbxBundle().getEvoke().copy(MapX.toMap(new Pair<>("certStatus", CertStatus.UPDATE)));
            getWbxController().pushBusiness(Arrays.asList(EvokeCode.VERIFY_CERT, EvokeCode.AUTH_USER), transform).nextBusiness();
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mUserInfoRl = findViewById(R.id.rl_user_info);
        mPersonAuthLl = findViewById(R.id.personAuthLL);
        mModifyPayPwdRl = findViewById(R.id.rl_modify);
        mRetrievePayPwdRl = findViewById(R.id.rl_find);
        mCertRl = findViewById(R.id.rl_certificate);
        mPersonAuthStatusLabelTv = findViewById(R.id.personAuthStatusLabel);
        mPersonAuthLeftArrowImg = findViewById(R.id.personAuthLeftArrowImg);

        // Switches and their rows are looked up here; onResume needs them to attach listeners.
        mScanFacePaySwitch = findViewById(R.id.switch_face);
        mScanFacePaySwitchRl = findViewById(R.id.rl_face_switch);
        mFreePwdPaySwitchRl = findViewById(R.id.rl_free_pwd_pay_switch);
        mFreePwdPaySwitch = findViewById(R.id.free_pwd_pay_switch);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_security_settings);
        // Switch visibility and state are filled before the first success callback.
        onCheckPaySwitch();
        // Posting to the decor view delays the SUCCESS callback until after the current UI work.
        // If the activity is already finishing, the callback is skipped.
        getWindow().getDecorView().post(() -> {
            if (!isFinishing()) {
                getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returning to this activity hides the loading tip and re-reads switch and authentication
        // data, since a finished business flow may have changed them.
        LoadingTip.getInstance().hide(this);
        onCheckPaySwitch();
        mSecuritySettingsPresenterApi.onHttpQueryPersonAuthStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are detached while paused, so no toggles or row clicks are handled until
        // onResume attaches them again.
        mScanFacePaySwitch.setOnCheckedChangeListener(null);
        mFreePwdPaySwitch.setOnCheckedChangeListener(null);
        ViewX.setOnClickRestrictedListener(null, mUserInfoRl, mPersonAuthLl, mModifyPayPwdRl, mRetrievePayPwdRl, mCertRl);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScanFacePaySwitch.setOnCheckedChangeListener(this);
        mFreePwdPaySwitch.setOnCheckedChangeListener(this);
        ViewX.setOnClickRestrictedListener(this, mUserInfoRl, mPersonAuthLl, mModifyPayPwdRl, mRetrievePayPwdRl, mCertRl);
    }

    @Override
    public void onRollbackFreePasswordState() {
        // Writes the stored value back, so the delegate's listener can reset the Switch and undo
        // the user's tap.
        mFreePwdPayStateDelegate.setValue(mFreePwdPayStateDelegate.getValue());
    }

    @Override
    public void onRollbackScanFacePayState() {
        mScanFacePayStateDelegate.setValue(mScanFacePayStateDelegate.getValue());
    }

    @Override
    public void onShowPersonAuthLayout(boolean show) {
        // Posted to the UI thread so the presenter can call it from any thread.
        AndroidX.runOnUiThread(getUIHandler(), () -> ViewX.visibleOrGone(mPersonAuthLl, show));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Authentication status is queried each time the screen starts, as well as on onNewIntent.
        mSecuritySettingsPresenterApi.onHttpQueryPersonAuthStatus();
    }

    @Override
    public void setFreePasswordState(boolean opened) {
        // Sets the stored state without touching the locks or showing a toast.
        mFreePwdPayStateDelegate.setValue(opened);
    }

    @Override
    public void setPersonAuthStatus(String statusText, boolean isClickable) {
        // Updates the status label and shows the arrow only when the row is clickable, on the UI
        // thread.
        AndroidX.runOnUiThread(getUIHandler(), () -> {
            mPersonAuthStatusLabelTv.setText(statusText);
            ViewX.visibleOrGone(mPersonAuthLeftArrowImg, isClickable);
        });
    }

    @Override
    public void setScanFacePayState(boolean opened) {
        mScanFacePayStateDelegate.setValue(opened);
    }
}
