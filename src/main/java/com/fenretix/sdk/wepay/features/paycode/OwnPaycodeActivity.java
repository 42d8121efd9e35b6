/*
 * Runs the screen that shows the user's own payment code. The injected presenter decides what the
 * container shows and calls replaceFragment to swap fragments in it. The more button opens a
 * bottom dialog activity, and an OK result from it asks the presenter for the close-code alert.
 * The password-free flow goes from the agreement dialog to runtime permissions to the face-pay
 * enabling activity, and its result returns through onActivityResult to record the opening time.
 * The host is told SUCCESS once the page has been laid out, and CANCEL when the user presses back.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenretix.permissions.Permission;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.features.NetworkChangeCompatDelegate;
import com.fenretix.sdk.wepay.features.NetworkChangeCompatDelegateImpl;
import com.fenretix.sdk.wepay.features.settings.FacePayEnableProxyActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Lazy;

import java.util.Arrays;

/**
 * 自己的付款码
 *
 */
@InjectPresenter(OwnPaycodePresenter.class)
@ScanField
@WbxMixinActivityDelegate(append = true, value = NetworkChangeCompatDelegateImpl.class)
public class OwnPaycodeActivity extends WbxBizBaseAppCompatActivity implements OwnPaycodeApi, ViewX.OnClickRestrictedListener {

    /**
     * Intent extra key for the dialog's isChecked flag: it is put on the intent sent to the
     * face-pay activity and read from the result intent in onActivityResult.
     */
    private static final String RESULT_AUTH_30_DAY = "RESULT_AUTH_30_DAY";
    /**
     * The two request codes let onActivityResult tell apart the results of the two activities this
     * screen launches.
     */
    private static final int REQUEST_CODE_BOTTOM_FUN_DIALOG = 1122;
    public static final int REQUEST_CODE_FACE_AUTH = 2211;
    private AppCompatImageButton mMoreBtn;
    private FrameLayout mPaycodeFl;
    @InjectPresenterFiled
    private OwnPaycodePresenterApi mOwnPaycodePresenterApi;
    /**
     * Resolved from the mixin delegates on first use and disposed in onDestroy.
     */
    private final Lazy<NetworkChangeCompatDelegate> mNetworkChangeCompatDelegateLazy = new Lazy<>(() ->
            getDelegate(NetworkChangeCompatDelegate.class));
    @Override
    public NetworkChangeCompatDelegate getNetworkChangeCompatDelegate() {
        return mNetworkChangeCompatDelegateLazy.getValue();
    }

    @Override
    public OwnPaycodePresenterApi getOwnPaycodePresenterApi() {
        return mOwnPaycodePresenterApi;
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_own_paycode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏截屏和最近任务切换
        getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNetworkChangeCompatDelegateLazy.dispose();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mMoreBtn = findViewById(R.id.btn_more);
        mPaycodeFl = findViewById(R.id.fl_paycode);

        // Views are bound before the presenter is asked for the layout, because replaceFragment
        // reads the container id from mPaycodeFl.
        mOwnPaycodePresenterApi.postDisplayLayout();
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView()
                .setText(R.string.wbx_sdk_title_own_paycode);

        //页面展示后回调成功状态
        getWindow().getDecorView().post(() -> {
            // The posted task runs only after the current pass, and the activity may have been
            // destroyed by then; this check stops SUCCESS from being reported for a screen that is
            // already gone.
            if (!isDestroyed()) {
                getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The click listener exists only between onResume and onPause, so taps while the screen is
        // not in front do not open the bottom dialog.
        ViewX.setOnClickRestrictedListener(null, mMoreBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mMoreBtn);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this instance, so the network check and layout run again. If the
        // container currently holds OwnPaycodeDisplayFragment, its payment model list is requested
        // again. The refresh is skipped while the activity is finishing.
        mOwnPaycodePresenterApi.postAvailableNetworkWithDisplayLayout();
        if (!isFinishing()) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(mPaycodeFl.getId());
            if (fragment instanceof OwnPaycodeDisplayFragment) {
                ((OwnPaycodeDisplayFragment) fragment).reHttpRequestPaycodeQueryPaymentModelList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the screen is already closing when CANCEL is reported to the host.
        super.onBackPressed();
        //返回事件返回取消状态
        getWbxBizActivityDelegate().onCallback(Status.CANCEL,
                getString(R.string.wbx_sdk_tip_user_exited_own_payment_code));
    }

    @Override
    public void onClickRestricted(View v) {
        if (v == mMoreBtn) {
            OwnPaycodeBottomDialogActivity.toHere(this, REQUEST_CODE_BOTTOM_FUN_DIALOG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A bottom dialog OK opens the close alert; any other bottom dialog result is ignored. A
        // face-pay OK records the opening time, takes the 30-day flag from the result intent (a
        // missing intent or extra counts as false), and then toasts success. Any other face-pay
        // result code shows a long failure toast.
        if (REQUEST_CODE_BOTTOM_FUN_DIALOG == requestCode && resultCode == Activity.RESULT_OK) {
            mOwnPaycodePresenterApi.showPaycodeCloseAlertDialog();
        } else if (REQUEST_CODE_FACE_AUTH == requestCode && resultCode == Activity.RESULT_OK) {
            boolean auth30Day = data != null && data.getBooleanExtra(RESULT_AUTH_30_DAY, false);
            mOwnPaycodePresenterApi.addMarkFreePasswordAuthOpenTimestamp(auth30Day);
            AndroidX.showToast(this, R.string.wbx_sdk_title_tip_enable_password_free_payment);
        } else if (REQUEST_CODE_FACE_AUTH == requestCode) {
            AndroidX.showToast(this, R.string.wbx_sdk_tip_failed_enable_free_password, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // The work is handed to the UI handler and committed with state loss allowed, so a call
        // after onSaveInstanceState does not throw. Fragments are tagged with their canonical
        // class name. With an empty container, the fragment is added. With a different class, the
        // current fragment is hidden, and a fragment already tagged with the new class is shown;
        // otherwise the new fragment replaces everything in the container. With the same class,
        // nothing changes and the passed instance is dropped. For example, if the auth fragment is
        // showing and a display fragment with no existing tag is passed, replace removes the auth
        // fragment.
        AndroidX.runOnUiThread(getUIHandler(), () -> {
            FragmentManager fm = getSupportFragmentManager();
            Fragment currentFragment = fm.findFragmentById(mPaycodeFl.getId());
            FragmentTransaction transaction = fm.beginTransaction();
            if (currentFragment == null) {
                transaction.add(mPaycodeFl.getId(),
                        fragment,
                        fragment.getClass().getCanonicalName());
            } else if (currentFragment.getClass() != fragment.getClass()) {
                transaction.hide(currentFragment);
                Fragment fragmentWithTag = fm.findFragmentByTag(fragment.getClass().getCanonicalName());
                if (fragmentWithTag != null) {
                    transaction.show(fragmentWithTag);
                } else {
                    transaction.replace(mPaycodeFl.getId(),
                            fragment,
                            fragment.getClass().getCanonicalName());
                }
            }
            transaction.commitAllowingStateLoss();
        });
    }

    @Override
    public void postMoreButtonVisible(boolean visible) {
        ViewX.visibleOrInvisible(mMoreBtn, visible);
    }

    /**
     * 检查是否免密启动流程
     */
    public void checkAuthFreePasswordDelegate() {
        // This is not an override of the view interface; it only forwards to the presenter's
        // password-free check.
        getOwnPaycodePresenterApi().checkAuthFreePassword();
    }

    @Override
    public void onShowFreePasswordAuthDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FREE_PWD_DIALOG");
        // Skips when a resumed dialog tagged FREE_PWD_DIALOG is already up, so repeated calls do
        // not stack dialogs.
        if (!(fragment instanceof DialogFragment && fragment.isResumed())) {
            //登录成功的自己付款码-显示面容支付协议框
            AuthFreePasswordWebDialog.getInstance(this, (dialog, isChecked) -> PermissionSettings.INSTANCE.requestPermission(this, Arrays.asList(Permission.storage(), Permission.CAMERA), () -> {
                dialog.dismiss();
                FacePayEnableProxyActivity.toHere(this,
                        REQUEST_CODE_FACE_AUTH,
                        new Intent().putExtra(RESULT_AUTH_30_DAY, isChecked));
            }, permissions -> {
                PermissionSettings.INSTANCE.showAlertDialog(this, WbxSdkConstants.WbxCustomPermission.toHintMessage(permissions, group -> WalletPay.getCustomPermission().getDeniedHint(group)), null);
            }, permissions -> {
                PermissionSettings.INSTANCE.goGrant(this, WbxSdkConstants.WbxCustomPermission.toHintMessage(permissions, group -> WalletPay.getCustomPermission().getNeverHint(group)));
            }), (dialog, isChecked) -> {
                // Cancelling dismisses the dialog and still records the opening timestamp with the
                // isChecked flag, through the same presenter call used after a successful face-pay
                // result.
                dialog.dismiss();
                mOwnPaycodePresenterApi.addMarkFreePasswordAuthOpenTimestamp(isChecked);
            }).show(getSupportFragmentManager().beginTransaction(), "FREE_PWD_DIALOG");

        }
    }
}
