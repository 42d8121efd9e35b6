/*
 * A dialog-styled variant of the silent liveness page, with a hint text but no notice image. It is
 * started through goSilentLivenessPage and, unlike the base class, attaches a CAUSE text to
 * permission failures and to cancel. On each resume it makes its root background transparent when
 * WbxContext reports CheckoutCounterActivity as the second activity.
 */
package com.fenretix.sdk.wepay.features.sensetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.payment.CheckoutCounterActivity;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sensetime260.camera.SenseCameraPreview;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;

/**
 * 无感活体弹框提示界面
 */
public class WbxSilentLivenessDialog extends BaseWbxSilentLivenessActivity {
    public TextView mNoteTextView = null;

    /**
     * 跳转到无感活体采集页面
     * @param activity activity
     * @param requestCode 请求码
     */
    public static void goSilentLivenessPage(@NonNull Activity activity,
                                            int requestCode) {
        Intent intent = new Intent(activity, WbxSilentLivenessDialog.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task and drops the
        // activities above it, instead of stacking a second copy. The result comes back to the
        // caller's onActivityResult under requestCode.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public ImageView getNoticeImage() {
        // 无图，此处返回 null
        return null;
    }

    @Override
    public TextView getNoteTextView() {
        return mNoteTextView;
    }

    @Override
    public SenseCameraPreview getSenseCameraPreview() {
        return findViewById(R.id.camera_preview);
    }

    @Override
    public void onCheckPermissionFailure() {
        // Adds the permission message as CAUSE, which the base version leaves out.
        setResult(SensetimeUtils.RESULT_CODE_NO_PERMISSIONS,
            new Intent().putExtra(SensetimeUtils.KEY_CAUSE, getString(SensetimeUtils.resultCodeToStringRes(SensetimeUtils.RESULT_CODE_NO_PERMISSIONS))));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbx_sdk_common_activity_liveness_silent_dialog2);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        mNoteTextView = findViewById(R.id.linkface_txt_note);
        mNoteTextView.setText(R.string.wbx_sdk_common_tracking_missed);
        mNoteTextView.setText(R.string.wbx_sdk_common_tracking_missed);
        // 监听取消按钮
        ViewX.setOnClickRestrictedListener(v -> {
            // Cancel sends RESULT_CANCELED (0) with the wbx_sdk_txt_error_canceled text as CAUSE.
            setResult(Activity.RESULT_CANCELED,
                new Intent().putExtra(SensetimeUtils.KEY_CAUSE, getString(SensetimeUtils.resultCodeToStringRes(Activity.RESULT_CANCELED))));
            finish();
        }, findViewById(R.id.linkface_txt_back));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation. The background is only ever switched to
        // transparent here, never set back.
        ObjectX.safeRun(WbxContext.getInstance().peekSecondActivity(), activity -> {
            if (activity instanceof CheckoutCounterActivity) {
                // 顶部第二个Activity是CheckoutCounterActivity时, 设置一个透明色的背景
                findViewById(R.id.slientRL).setBackgroundColor(ContextCompat.getColor(this, R.color.wbx_sdk_transparent));
            }
        });
    }
}
