/*
 * A full-screen silent liveness page. It inflates its layout, wires a back control that ends with
 * RESULT_CANCELED, and hands its hint views to the base class, which updates them on each face
 * status change.
 */
package com.fenretix.sdk.wepay.features.sensetime;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sensetime260.camera.SenseCameraPreview;
import com.fenretix.utils.extentions.ViewX;
import com.sensetime.senseid.sdk.liveness.silent.FaceOcclusion;

/**
 * 无感活体通用界面
 */
public class WbxSilentLivenessActivity extends BaseWbxSilentLivenessActivity {
    /**
     * Assigned in onCreate; before that, the getters return null.
     */
    public ImageView mNoticeImage = null;
    public TextView mNoteTextView = null;
    public View mLoadingView = null;

    @Override
    public ImageView getNoticeImage() {
        return mNoticeImage;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbx_sdk_common_activity_liveness_silent);
        // Back ends with RESULT_CANCELED and no data intent, unlike WbxSilentLivenessDialog, which
        // adds a CAUSE text.
        ViewX.setOnClickRestrictedListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        }, findViewById(R.id.linkface_txt_back));
        mNoteTextView = findViewById(R.id.linkface_txt_note);
        mNoteTextView.setText(R.string.wbx_sdk_common_tracking_missed);
        mLoadingView = findViewById(R.id.pb_loading);
        mNoticeImage = findViewById(R.id.img_notice);
        mNoteTextView.setText(R.string.wbx_sdk_common_tracking_missed);
        mNoticeImage.setImageResource(R.drawable.wbx_sdk_common_ic_notice_silent);
    }

    @Override
    public void onSensetimeFaceStatusChanged(int faceStatus, FaceOcclusion faceOcclusion, int cameraCloseTo, int alignRatio) {
        // Sets the hint color on every status change, before the base class writes the new text,
        // so every hint, including the detecting one, shows in that color.
        mNoteTextView.setTextColor(Color.parseColor("#FF504D"));
        super.onSensetimeFaceStatusChanged(faceStatus, faceOcclusion, cameraCloseTo, alignRatio);
    }
}
