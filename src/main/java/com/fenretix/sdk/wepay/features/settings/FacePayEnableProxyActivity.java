/*
 * Runs an enable flow for face pay or password-free pay from a screen with no layout of its own.
 * It opens the silent liveness page on creation and on each new intent. A passing result's image
 * is converted to Base64 on one task handler while a second handler waits up to three seconds,
 * then the string goes to the WePayApi call chosen by the caller's request code. Replies and
 * failures become RESULT_OK, a retry dialog, or RESULT_FAILURE plus KEY_FAILURE_KEEP before the
 * screen finishes.
 */
package com.fenretix.sdk.wepay.features.settings;

import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean;
import com.fenretix.sdk.wepay.domain.bean.FreePasswordResultBean;
import com.fenretix.sdk.wepay.domain.bean.MerchantStatus;
import com.fenretix.sdk.wepay.domain.bo.FaceSwitchBO;
import com.fenretix.sdk.wepay.features.payment.ScanFacePaymentResultDialog;
import com.fenretix.sdk.wepay.features.sensetime.WbxSilentLivenessDialog;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utlis.ImageUtil;
import com.fenretix.sdk.wepay.utlis.ShadowColor;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@WbxMixinActivityDelegate({WbxFailureHandlerActivityDelegateImpl.class, WbxInvisibleActivityDelegateImpl.class})
public class FacePayEnableProxyActivity extends WbxBizDialogBaseAppCompatActivity {
    // The lambda reads ref only when getValue first runs, in httpUploadImage, after onCreate has
    // set it; at field initialisation ref is still null.
    private final Lazy<WePayApi> mWePayApiLazy = new Lazy<>(() -> new WePayApi(this.ref));
    // Own result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a
    // failed enable from a plain cancel.
    public static final int RESULT_FAILURE = -4;
    private Reference<Activity> ref;
    public static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";
    // Result extra: true when the liveness result itself ended the flow, false when a server
    // reply, a failure or the dialog's cancel ended it.
    public static final String KEY_FAILURE_KEEP = "FAILURE_KEEP";

    // Defaults to 0 when the extra is absent, and every branch of onActivityResult compares
    // against this value.
    private int getRequestCode() {
        return getIntent().getIntExtra(KEY_REQUEST_CODE, 0);
    }

    private void goSilentLivenessPage() {
        WbxSilentLivenessDialog.goSilentLivenessPage(this, getRequestCode());
    }

    public static void toHere(Activity activity, int requestCode) {
        toHere(activity, requestCode, null);
    }

    // putExtras runs after KEY_REQUEST_CODE is set, so an extras intent carrying that key
    // overrides it. With CLEAR_TOP and SINGLE_TOP, an instance already on top gets onNewIntent
    // instead of a new instance.
    public static void toHere(Activity activity, int requestCode, Intent extras) {
        Intent intent = new Intent(activity, FacePayEnableProxyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The same request code both routes the caller's result and is reused for this screen's
        // own liveness launch.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutResourcesId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the lazily built WePayApi finds a non-null reference.
        ref = new SoftReference<>(this);
        getWbxInvisibleActivityDelegate().setShadowColorBeginCreated(ShadowColor.P0);
        super.onCreate(savedInstanceState);
        // A recreated proxy does not open the liveness page again; the existing one stays on top.
        if (savedInstanceState == null) goSilentLivenessPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //人脸识别通过
        if (requestCode == getRequestCode() && resultCode == RESULT_OK && data != null) {
            // Loading stays visible through the Base64 conversion and upload; the success
            // callbacks hide it.
            getWbxFailureHandler().handlerLoading(true);
            String imagePath = data.getStringExtra("IMAGE_PATH");
            // Wrapping the conversion in a FutureTask lets one handler run it while another waits
            // on it with a timeout.
            FutureTask<Object> futureTask = new FutureTask<>(() -> ImageUtil.imageToBase64(imagePath));
            //图片转 Base64 在后台执行，最多等待 3 秒
            WbxContext.getInstance().getEhkTaskHandler().post(futureTask);
            // get blocks the thread behind this loader handler. If conversion takes longer than 3
            // seconds it throws TimeoutException; the catch then cancels the task and finishes
            // without setting a result.
            WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
                try {
                    String s = (String) futureTask.get(3, TimeUnit.SECONDS);
                    // A null or empty string finishes with only a toast, so the caller receives
                    // the default RESULT_CANCELED.
                    if (!TextUtils.isEmpty(s)) {
                        httpUploadImage(requestCode, s);
                    } else {
                        finish();
                        AndroidX.showToast(this, R.string.wbx_sdk_tip_portrait_read_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    futureTask.cancel(true);
                    finish();
                }
            });
        } else if (requestCode == getRequestCode() && resultCode != RESULT_CANCELED && resultCode != Integer.MIN_VALUE && data != null) {
            //识别未通过，提示重试
            showTryAgainScanFaceDialog(data.getStringExtra("CAUSE"), StringX.empty());
        } else if (requestCode == getRequestCode() && data != null) {
            //其他结果按失败返回，并保留失败状态
            setResult(RESULT_FAILURE, getIntent().putExtra(KEY_FAILURE_KEEP, true));
            // Reached for RESULT_CANCELED or Integer.MIN_VALUE with data; a null data intent
            // matches no branch and leaves the screen open.
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each reused instance starts a fresh liveness check with the request code from its
        // launching intent.
        goSilentLivenessPage();
    }

    private void httpUploadImage(final int requestCode, String base64) {
        // One failure path is shared by both API calls: hand the failure to the delegate, then
        // return failure without the keep flag.
        Consumer<Failure> consumer = failure -> {
            getWbxFailureHandler().handleFailure(failure);
            setResult(RESULT_FAILURE, getIntent().putExtra(KEY_FAILURE_KEEP, false));
            finish();
        };
        //开启刷脸支付
        if (requestCode == SecuritySettingsActivity.REQUEST_CODE_FACE_PAY) {
            mWePayApiLazy.getValue().faceScanConfigOpen(
                    new FaceSwitchBO(base64),
                    this::faceExecuteSuccess,
                    consumer);
        }
        //开启免密支付
        if (requestCode == SecuritySettingsActivity.REQUEST_CODE_FREE_PASSWORD_PAY || requestCode == OwnPaycodeActivity.REQUEST_CODE_FACE_AUTH) {
            // The settings password-free code and the paycode face-auth code both use the
            // password-free endpoint with the same image body.
            mWePayApiLazy.getValue().paycodeFreePasswordPayOpen(
                    new FaceSwitchBO(base64),
                    this::fftExecuteSuccess,
                    consumer);
        }
    }

    private void fftExecuteSuccess(FreePasswordResultBean freePasswordResultBean) {
        getWbxFailureHandler().handlerLoading(false);

        // Success needs both SUCCESS status and the without-code flag; a SUCCESS status alone
        // falls through to the code check and then to failure.
        if (freePasswordResultBean.getStatus() == MerchantStatus.SUCCESS && freePasswordResultBean.isWithoutCodeStatus()) {
            AndroidX.showToast(this, "开启成功", 0);
            setResult(RESULT_OK, getIntent());
            finish();
        } else if (ErrorCode.EJ0000410 == freePasswordResultBean.getCode()) {
            // the dialog's retry or cancel ends the screen
            showTryAgainScanFaceDialog("抱歉，没有认出你来",
                    freePasswordResultBean.getCause());
        } else {
            setResult(RESULT_FAILURE, getIntent().putExtra(KEY_FAILURE_KEEP, false));
            finish();
        }
    }

    private void faceExecuteSuccess(FaceSwitchResultInfoBean faceScanBean) {
        getWbxFailureHandler().handlerLoading(false);

        // Unlike the password-free reply, face pay counts as enabled on SUCCESS status alone.
        if (faceScanBean.getStatus() == MerchantStatus.SUCCESS) {
            AndroidX.showToast(this, "开启成功", 0);
            setResult(RESULT_OK, getIntent());
            finish();
        } else if (ErrorCode.EJ0000410 == faceScanBean.getCode()) {
            // the dialog's retry or cancel ends the screen
            showTryAgainScanFaceDialog("抱歉，没有认出你来",
                    faceScanBean.getCause());
        } else {
            setResult(RESULT_FAILURE, getIntent().putExtra(KEY_FAILURE_KEEP, false));
            finish();
        }
    }

    private void showTryAgainScanFaceDialog(String resultStatusMessage, String cause) {
        // The first callback reruns liveness and keeps this screen and its request code; the
        // second returns failure.
        ScanFacePaymentResultDialog scanAgainDialog = new ScanFacePaymentResultDialog(this,
                resultStatusMessage,
                cause,
                dialog -> goSilentLivenessPage(),
                dialog -> {
                    // The loading tip is hidden here because this path finishes without any
                    // success callback hiding it.
                    LoadingTip.getInstance().hide(this);
                    setResult(RESULT_FAILURE, getIntent().putExtra(KEY_FAILURE_KEEP, false));
                    finish();
                });
        scanAgainDialog.show();
    }
}
