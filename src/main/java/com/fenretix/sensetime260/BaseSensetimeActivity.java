/*
 * Base activity that feeds camera preview frames into the silent liveness SDK and passes its
 * results to abstract hooks for subclasses. onCreate copies the license and three model files from
 * assets into an internal "assets" directory, builds the camera from the subclass builder, and
 * initializes the SDK with mLivenessListener. When the SDK reports it is initialized, the listener
 * sets a crop rule, starts detection and sets mStartInputData, which onPreviewFrame checks before
 * passing each NV21 frame on. Success or the start of the online check clears the flag again.
 * Frame delivery follows onResume/onPause, the preview follows onStart/onStop, and the SDK is
 * released in onDestroy.
 */
package com.fenretix.sensetime260;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.fenretix.sensetime260.camera.SenseCamera;
import com.fenretix.sensetime260.camera.SenseCameraPreview;
import com.fenretix.sensetime260.utils.FileUtil;
import com.sensetime.senseid.sdk.liveness.silent.CloudInfo;
import com.sensetime.senseid.sdk.liveness.silent.FaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.LivenessResult;
import com.sensetime.senseid.sdk.liveness.silent.OnAdvancedLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.type.ImageCropRule;
import com.sensetime.senseid.sdk.liveness.silent.type.ImageProcessRule;

import java.io.File;

public abstract class BaseSensetimeActivity extends AppCompatActivity implements Camera.PreviewCallback, SenseCameraPreview.CameraListener {

    /**
     * 模型与授权文件名，这些文件从 assets 复制到应用私有目录后使用
     */
    public static final String DETECTION_MODEL_FILE_NAME = "M_Detect_Hunter_SmallFace.model";
    public static final String ALIGNMENT_MODEL_FILE_NAME = "M_Align_occlusion.model";
    public static final String FRAME_SELECTOR_MODEL_FILE_NAME = "M_Liveness_Cnn_half.model";
    public static final String LICENSE_FILE_NAME = "SenseID_Liveness_Silent.lic";
    /**
     * Manifest meta-data key that lets the host app name its own license asset; getLicenseFileName
     * falls back to LICENSE_FILE_NAME when it is absent.
     */
    private static final String LIC_NAME_META_DATA_KEY = "com.fenretix:android-sensetime:lic";
    /**
     * Gates onPreviewFrame: set only in onInitialized after SilentLivenessApi.start, and cleared
     * in onOnlineCheckBegin and onSuccess so no frames are sent after those points.
     */
    private boolean mStartInputData = false;
    private SenseCamera mSenseCamera;

    static {
        try {
            // Runs once, when the class loads; a link failure is only printed and not rethrown, so
            // the activity class still loads.
            System.loadLibrary("silent_liveness_fortified");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public boolean isStartInputData() {
        return mStartInputData;
    }

    /**
     * Reads the license asset name from application meta-data, for example a missing metaData
     * bundle gives null, which the isEmpty check turns back into LICENSE_FILE_NAME.
     */
    public String getLicenseFileName() {
        String licenseFileName = LICENSE_FILE_NAME;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            licenseFileName = appInfo.metaData != null ? appInfo.metaData.getString(LIC_NAME_META_DATA_KEY) : null;
            // isEmpty covers both a missing key (null) and a blank value.
            if(TextUtils.isEmpty(licenseFileName)) {
                licenseFileName = LICENSE_FILE_NAME;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            licenseFileName = LICENSE_FILE_NAME;
        }
        return licenseFileName;
    }
    /**
     * 获取 SenseCameraBuilder
     *
     * @return SenseCameraBuilder
     */
    public abstract SenseCamera.Builder getSenseCameraBuilder();

    /**
     * 获取 SenseCameraPreview
     *
     * @return SenseCameraPreview
     */
    public abstract SenseCameraPreview getSenseCameraPreview();

    @Override
    public void onBackPressed() {
        // Ends the activity directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four files share this internal directory; each is copied only when absent, so an
        // existing copy is never overwritten.
        File licensePath = new File(getFilesDir(), "assets");
        File licenseFile = new File(licensePath, getLicenseFileName());
        if (!licenseFile.exists()) {
            FileUtil.copyAssetsToFile(BaseSensetimeActivity.this, getLicenseFileName(), licenseFile.getPath());
        }

        File detectionModelFile = new File(licensePath, DETECTION_MODEL_FILE_NAME);
        if (!detectionModelFile.exists()) {
            FileUtil.copyAssetsToFile(BaseSensetimeActivity.this, DETECTION_MODEL_FILE_NAME, detectionModelFile.getPath());
        }

        File alignmentModelFile = new File(licensePath, ALIGNMENT_MODEL_FILE_NAME);
        if (!alignmentModelFile.exists()) {
            FileUtil.copyAssetsToFile(BaseSensetimeActivity.this, ALIGNMENT_MODEL_FILE_NAME, alignmentModelFile.getPath());
        }
        File frameSelectorModelFile = new File(licensePath, FRAME_SELECTOR_MODEL_FILE_NAME);
        if (!frameSelectorModelFile.exists()) {
            FileUtil.copyAssetsToFile(BaseSensetimeActivity.this, FRAME_SELECTOR_MODEL_FILE_NAME, frameSelectorModelFile.getPath());
        }
        // The camera is built before SDK init so it exists by the time onResume attaches the frame
        // callback and onStart starts the preview.
        mSenseCamera = getSenseCameraBuilder().build();
        // Absolute paths of the copied files are passed, with null in the fourth model slot; the
        // result arrives asynchronously through mLivenessListener.
        SilentLivenessApi.init(BaseSensetimeActivity.this, licenseFile.getAbsolutePath(),
                detectionModelFile.getAbsolutePath(),
                alignmentModelFile.getAbsolutePath(),
                null,
                frameSelectorModelFile.getAbsolutePath(),
                mLivenessListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSenseCamera != null) {
            // Frame delivery is detached while paused and reattached in onResume; the SDK is
            // released in onDestroy, after delivery is detached.
            mSenseCamera.setOnPreviewFrameCallback(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The preview is stopped before it is released.
        getSenseCameraPreview().stop();
        getSenseCameraPreview().release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; onPause has already detached frame delivery by this point.
        SilentLivenessApi.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped until the SDK has started, after success or online check begins, and
        // while the activity is finishing.
        if (isStartInputData() && !isFinishing()) {
            if (mSenseCamera != null) {
                // The whole preview frame is used as the region, e.g. a 640x480 preview gives
                // Size(640, 480) and Rect(0, 0, 640, 480); the camera's rotation is passed along
                // with it.
                int width = mSenseCamera.getPreviewSize().getWidth();
                int height = mSenseCamera.getPreviewSize().getHeight();
                SilentLivenessApi.inputData(data, PixelFormat.NV21,
                        new Size(width, height),
                        new Rect(0, 0, width, height),
                        true, mSenseCamera.getRotationDegrees());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSenseCamera != null) {
            mSenseCamera.setOnPreviewFrameCallback(this);
        }
    }

    /**
     * 人脸状态变化回调
     *
     * @param status        人脸状态
     * @param faceOcclusion 人脸遮挡信息
     */
    public abstract void onSensetimeFaceStatusChanged(final int status,
                                                      FaceOcclusion faceOcclusion,
                                                      final int qualityScore,
                                                      final int glassesConfidence);

    /**
     * 活体检测失败
     *
     * @param livenessResult 　检测失败的结果
     * @param cloudInfo      云端信息
     */
    public abstract void onSensetimeFailure(LivenessResult livenessResult, CloudInfo cloudInfo);

    /**
     * 本地活体检测通过，准备云端二次检测
     */
    public abstract void onSensetimeOnlineCheckBegin();

    /**
     * 检测成功
     *
     * @param livenessResult 检测结果
     * @param cloudInfo      云端信息
     */
    public abstract void onSensetimeSuccess(LivenessResult livenessResult, CloudInfo cloudInfo);

    @Override
    public void onStart() {
        super.onStart();
        // The preview starts in onStart and is stopped and released in onStop.
        getSenseCameraPreview().start(mSenseCamera, BaseSensetimeActivity.this);
    }

    private final OnAdvancedLivenessListener mLivenessListener = new OnAdvancedLivenessListener() {
        // Time of the last forwarded status; starting at 0 means the first status is forwarded
        // unless fewer than 300 ms have passed since boot.
        private long lastStatusUpdateTime;

        /**
         * SDK 初始化成功回调
         */
        @Override
        public void onInitialized() {
            //调用setImageProcessRule方法进行图片数据处理，设置处理规则
            SilentLivenessApi.setImageProcessRule(new ImageProcessRule
                    .Configure()
                    .setImageCropRule(new ImageCropRule(2f, 1.2f)    // 1.对原始输入图像进行裁剪
                            .setOffsetX(0)                          // 2.设置裁剪图片x偏移量
                            .setOffsetY(-40)                        // 3.设置裁剪图片y偏移量
                            .setCrop(true))
                    .build()
            );
            // Detection starts only after the crop rule is set, and mStartInputData is set last so
            // onPreviewFrame sends frames only once the SDK is running.
            SilentLivenessApi.start();
            mStartInputData = true;
        }

        /**
         * 人脸状态变化回调，非 0 状态最多每 300 毫秒转发一次
         * @param status            人脸状态
         * @param faceOcclusion     人脸遮挡信息
         */
        @Override
        public void onFaceStatusChanged(final int status,
                                        FaceOcclusion faceOcclusion,
                                        final int qualityScore,
                                        final int glassesConfidence) {
            // Non-zero statuses arriving within 300 ms of the last forwarded one are dropped, e.g.
            // forwarded at 1000 ms, 1200 is dropped, 1300 is forwarded; status 0 is always
            // forwarded and restarts the window.
            if (SystemClock.elapsedRealtime() - lastStatusUpdateTime < 300 && status != 0) {
                return;
            }
            BaseSensetimeActivity.this.onSensetimeFaceStatusChanged(status, faceOcclusion, qualityScore, glassesConfidence);
            // The timestamp is taken after the subclass hook returns, so time spent in the hook
            // counts toward the 300 ms.
            lastStatusUpdateTime = SystemClock.elapsedRealtime();
        }

        /**
         * 活体检测失败回调
         *
         * @param result    　检测失败的结果
         * @param cloudInfo 云端信息
         */
        @Override
        public void onFailure(LivenessResult result, CloudInfo cloudInfo) {
            BaseSensetimeActivity.this.onSensetimeFailure(result, cloudInfo);
        }

        /**
         * 开始云端检测
         */
        @Override
        public void onOnlineCheckBegin() {
            // Stops sending frames while the online check runs.
            mStartInputData = false;
            BaseSensetimeActivity.this.onSensetimeOnlineCheckBegin();
        }

        /**
         *检测成功回调
         * @param result    　检测成功结果
         * @param cloudInfo 云端信息
         */
        @Override
        public void onSuccess(LivenessResult result, CloudInfo cloudInfo) {
            // Stops sending frames once a result is in, before the subclass handles it.
            mStartInputData = false;
            BaseSensetimeActivity.this.onSensetimeSuccess(result, cloudInfo);
        }
    };
}
