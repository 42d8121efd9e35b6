/*
 * Drives the silent liveness screen on top of the SenseTime decoration base. It picks a front
 * camera, turns face status callbacks into a hint text and icon, and turns each final callback
 * into an activity result followed by finish(). Failures, permission errors and camera errors map
 * SDK result codes through SensetimeUtils into an integer result plus a CAUSE extra. On success
 * the first verified frame is decoded, mirrored and written to app storage on two background
 * HandlerThreads, and its path is returned under IMAGE_PATH. Those threads live in shared volatile
 * fields that disposeHandler tears down before new ones start and again in onDestroy.
 */
package com.fenretix.sdk.wepay.features.sensetime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sensetime260.BaseSensetimeDecorationActivity;
import com.fenretix.sensetime260.camera.SenseCamera;
import com.fenretix.sensetime260.utils.ImageUtil;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.sensetime.senseid.sdk.liveness.silent.CloudInfo;
import com.sensetime.senseid.sdk.liveness.silent.FaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.LivenessResult;
import com.sensetime.senseid.sdk.liveness.silent.SignedObject;
import com.sensetime.senseid.sdk.liveness.silent.VerifiedFrame;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;

public abstract class BaseWbxSilentLivenessActivity extends BaseSensetimeDecorationActivity {

    /**
     * The thread and handler pairs are created in onSensetimeSuccess. They are volatile and reset
     * to null by disposeHandler, so a later call can see whether threads are live.
     */
    private volatile HandlerThread taskHandlerThread;
    private volatile Handler taskHandler;
    private volatile HandlerThread loaderHandlerThread;
    private volatile Handler loaderHandler;

    /**
     * Subclasses may return null here, as WbxSilentLivenessDialog does.
     * onSensetimeFaceStatusChanged passes both views through ObjectX.safeRun.
     */
    public abstract ImageView getNoticeImage();

    public abstract TextView getNoteTextView();

    /**
     * Reports RESULT_CODE_CAMERA_ERROR (3) with a cause text. resultCodeToStringRes(3) gives
     * wbx_sdk_txt_error_permission, so CAUSE carries the permission message while the toast names
     * the camera init failure. The isFinishing check skips a second finish when the activity is
     * already closing.
     */
    @Override
    public void onOpenFailure(Exception e) {
        // 打开相机失败
        Intent data = new Intent().putExtra(SensetimeUtils.KEY_CAUSE,
            getString(SensetimeUtils.resultCodeToStringRes(SensetimeUtils.RESULT_CODE_CAMERA_ERROR)));
        setResult(SensetimeUtils.RESULT_CODE_CAMERA_ERROR, data);
        AndroidX.showToast(this, R.string.wbx_sdk_error_camera_init_fail);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Uses the front-facing camera with a requested 640x480 preview. The success path later
     * mirrors the captured frame horizontally.
     */
    @Override
    public SenseCamera.Builder getSenseCameraBuilder() {
        return new SenseCamera.Builder(this)
            .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
            .setRequestedPreviewSize(640, 480);
    }

    @Override
    public void onSensetimeOnlineCheckBegin() {
        // do nothing
    }

    /**
     * Logs the outcome first. With no frame, it ends at once with the converted SDK code.
     * Otherwise it saves the first frame as a JPEG and returns its path. The tracking values fall
     * back to 0, 0.0 and an empty string when cloudInfo is null.
     */
    @Override
    public void onSensetimeSuccess(LivenessResult livenessResult, CloudInfo cloudInfo) {
        // 回调activity result
        List<VerifiedFrame> frameList = livenessResult.getFrameList();
        ResultCode resultCode = livenessResult.getResultCode();
        UserBehaviorTrackService.point("SENSETIME-SUCCESS", "活体认证成功",
            MapX.toMap(new Pair("framesNotEmpty", frameList != null && !frameList.isEmpty()),
                new Pair("resultCode", resultCode),
                new Pair("cloudCode", cloudInfo != null ? cloudInfo.getCloudCode() : 0),
                new Pair("livenessScore", cloudInfo != null ? cloudInfo.getLivenessScore() : 0.0),
                new Pair("requestId", cloudInfo != null ? cloudInfo.getRequestId() : ""),
                new Pair("statusCode", cloudInfo != null ? cloudInfo.getStatusCode() : 0)
            ));
        // Without a frame there is nothing to save, so the SDK code alone decides the result. For
        // example, OK becomes RESULT_OK (-1) and an unknown name becomes Integer.MAX_VALUE.
        if (frameList == null || frameList.isEmpty()) {
            setResult(SensetimeUtils.convertResultCode(resultCode));
            finish();
            return;
        }
        // 1. 字节数组转为图片
        SignedObject image = frameList.get(0).getImage();
        Bitmap bmp = BitmapFactory.decodeByteArray(image.getContent(), 0, image.getContent().length);
        // 2. 图片翻转
        Matrix m = new Matrix();
        // Scaling x by -1 mirrors the image left to right. createBitmap with filter true builds a
        // new bitmap of the same width and height.
        m.setScale(-1, 1);
        Bitmap bm = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        // 3. 保存图片
        final File outputFile = new File(getFilesDir(), "sensetime/silent_liveness/silent_liveness_image.jpg");
        // Any file left from an earlier run is removed first because the loader treats the file's
        // existence as success. Otherwise a leftover image would be returned even when this save
        // writes nothing.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // This runs on a background thread. If the activity is already closing, nothing is written,
        // and the loader then reports a camera error because the file is missing.
        final FutureTask<Boolean> saveImageTask = new FutureTask<>(() -> {
            if (isFinishing() || isDestroyed()) {
                return false;
            }
            ImageUtil.saveBitmapToFile(bm, outputFile.getPath());
            return outputFile.exists();
        });
        // Stops threads from any earlier success callback before the fields are replaced, so those
        // threads are not left running.
        disposeHandler();
        taskHandlerThread = new HandlerThread(":PROCESS_SENSETIME_TASK", Process.THREAD_PRIORITY_BACKGROUND);
        taskHandlerThread.start();
        taskHandler = new Handler(taskHandlerThread.getLooper());
        // The same FutureTask is posted here and also run on the loader thread. A FutureTask body
        // executes at most once, so whichever thread reaches it first saves the file and the other
        // call returns at once.
        taskHandler.post(saveImageTask);
        loaderHandlerThread = new HandlerThread(":PROCESS_SENSETIME_LOADER", Process.THREAD_PRIORITY_BACKGROUND);
        loaderHandlerThread.start();
        loaderHandler = new Handler(loaderHandlerThread.getLooper());
        loaderHandler.post(() -> {
            try {
                // Running the task inline means the loader does not wait for the task thread to be
                // scheduled. get() then blocks until the body has finished on whichever thread ran
                // it, and it rethrows a failure or cancellation as an exception, which is caught
                // below.
                saveImageTask.run();
                saveImageTask.get();
                Intent data;
                int result;
                // The result is read from the file itself, not from the task's boolean.
                if (outputFile.exists()) {
                    result = RESULT_OK;
                    data = new Intent().putExtra(SensetimeUtils.KEY_IMAGE_PATH, outputFile.getPath());
                } else {
                    result = SensetimeUtils.RESULT_CODE_CAMERA_ERROR;
                    data = new Intent().putExtra(SensetimeUtils.KEY_CAUSE,
                        getString(SensetimeUtils.resultCodeToStringRes(result)));
                }
                setResult(result, data);
            } catch (Exception ex) {
                ex.printStackTrace();
                saveImageTask.cancel(true);
                setResult(SensetimeUtils.RESULT_CODE_CAMERA_ERROR, new Intent().putExtra(SensetimeUtils.KEY_CAUSE,
                    getString(SensetimeUtils.resultCodeToStringRes(SensetimeUtils.RESULT_CODE_CAMERA_ERROR))));
            } finally {
                // finish runs whichever branch set the result.
                finish();
            }
        });
    }

    /**
     * Branches are tested in a fixed order and the first match wins: faceStatus 1, then too close
     * (cameraCloseTo -1), then faceStatus 2, then occlusion, then too far (cameraCloseTo 1), else
     * the detecting hint. For example, faceStatus 2 with cameraCloseTo -1 shows the too-close
     * hint. alignRatio is not read. The view actions are built as consumers first and applied at
     * the end.
     */
    @Override
    public void onSensetimeFaceStatusChanged(int faceStatus, FaceOcclusion faceOcclusion, int cameraCloseTo, int alignRatio) {
        final TextView hintTextView = getNoteTextView();
        final ImageView reasonImageView = getNoticeImage();
        final Consumer<TextView> hintTextViewRun;
        final Consumer<ImageView> reasonImageViewRun;
        if (faceStatus == 1) {
            hintTextViewRun = textView -> textView.setText(R.string.wbx_sdk_common_tracking_missed);
            reasonImageViewRun = imageView -> imageView.setImageResource(R.drawable.wbx_sdk_common_ic_notice_silent);
        } else if (cameraCloseTo == -1) {
            hintTextViewRun = textView -> textView.setText(R.string.wbx_sdk_common_face_too_close);
            reasonImageViewRun = imageView -> imageView.setImageResource(R.drawable.wbx_sdk_common_ic_closeto_silent);
        } else if (faceStatus == 2) {
            hintTextViewRun = textView -> textView.setText(R.string.wbx_sdk_common_tracking_out_of_bound);
            reasonImageViewRun = imageView -> imageView.setImageResource(R.drawable.wbx_sdk_common_ic_notice_silent);
        } else if (faceOcclusion.isOcclusion()) {
            // Each part whose occlusion status is 2 is added, with the 、 mark placed only after an
            // earlier part. With eye and mouth covered, the note is the eye text, 、, then the
            // mouth text, inserted into the covered template. If no part has status 2, the note is
            // empty.
            boolean hasNext = false;
            final StringBuilder note = new StringBuilder();
            if (faceOcclusion.getBrowOcclusionStatus() == 2) {
                note.append(getString(R.string.wbx_sdk_common_tracking_covered_brow));
                hasNext = true;
            }
            if (faceOcclusion.getEyeOcclusionStatus() == 2) {
                note.append(hasNext ? "、" : "");
                note.append(getString(R.string.wbx_sdk_common_tracking_covered_eye));
                hasNext = true;
            }
            if (faceOcclusion.getNoseOcclusionStatus() == 2) {
                note.append(hasNext ? "、" : "");
                note.append(getString(R.string.wbx_sdk_common_tracking_covered_nose));
                hasNext = true;
            }
            if (faceOcclusion.getMouthOcclusionStatus() == 2) {
                note.append(hasNext ? "、" : "");
                note.append(getString(R.string.wbx_sdk_common_tracking_covered_mouth));
            }
            hintTextViewRun = textView -> textView.setText(getString(R.string.wbx_sdk_common_tracking_covered, note.toString()));
            reasonImageViewRun = imageView -> imageView.setImageResource(R.drawable.wbx_sdk_common_ic_notice_silent);
        } else if (cameraCloseTo == 1) {
            hintTextViewRun = textView -> textView.setText(R.string.wbx_sdk_common_face_too_far);
            reasonImageViewRun = imageView -> imageView.setImageResource(R.drawable.wbx_sdk_common_ic_faraway_silent);
        } else {
            hintTextViewRun = textView -> textView.setText(R.string.wbx_sdk_common_detecting);
            reasonImageViewRun = imageView -> imageView.setImageResource(R.drawable.wbx_sdk_common_ic_detection_silent);
        }
        ObjectX.safeRun(hintTextView, hintTextViewRun);
        ObjectX.safeRun(reasonImageView, reasonImageViewRun);
    }

    /**
     * Logs the failure, converts the SDK code and uses its message when one exists. A 0 id falls
     * back to the enum name. Example: STID_E_FACE_COVERED converts to 19, which
     * resultCodeToStringRes maps to 0, so CAUSE becomes errorCode:STID_E_FACE_COVERED.
     */
    @Override
    public void onSensetimeFailure(LivenessResult livenessResult, CloudInfo cloudInfo) {
        UserBehaviorTrackService.point("SENSETIME-FAILURE", "活体认证失败",
            MapX.toMap(new Pair("resultCode", livenessResult.getResultCode()),
                new Pair("cloudCode", cloudInfo != null ? cloudInfo.getCloudCode() : 0),
                new Pair("livenessScore", cloudInfo != null ? cloudInfo.getLivenessScore() : 0.0),
                new Pair("requestId", cloudInfo != null ? cloudInfo.getRequestId() : ""),
                new Pair("statusCode", cloudInfo != null ? cloudInfo.getStatusCode() : 0)
            ));
        ResultCode cloudResultCode = livenessResult.getResultCode();
        int resultCode = SensetimeUtils.convertResultCode(cloudResultCode);
        int strId = SensetimeUtils.resultCodeToStringRes(resultCode);
        final Intent data = new Intent()
            .putExtra(SensetimeUtils.KEY_CAUSE, strId != 0 ? getString(strId) : "errorCode:" + cloudResultCode.name());
        setResult(resultCode, data);
        finish();
    }

    /**
     * The base version sets RESULT_CODE_NO_PERMISSIONS (2) with no data intent.
     * WbxSilentLivenessDialog overrides it to add a cause.
     */
    @Override
    public void onCheckPermissionFailure() {
        setResult(SensetimeUtils.RESULT_CODE_NO_PERMISSIONS);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued save or loader jobs are dropped here, so a loader job that has not started yet
        // never sets a result or calls finish.
        disposeHandler();
    }

    /**
     * Synchronized, so two calls cannot interleave while the fields are reset. Each handler and
     * thread is stopped in its own try block, so an exception on one does not leave the others
     * running. removeCallbacksAndMessages(null) clears every queued runnable, and quitSafely lets
     * a running one finish first.
     */
    private synchronized void disposeHandler() {
        try {
            if (loaderHandler != null) {
                loaderHandler.removeCallbacksAndMessages(null);
                loaderHandler.getLooper().quitSafely();
                loaderHandler = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (loaderHandlerThread != null) {
                loaderHandlerThread.quitSafely();
                loaderHandlerThread = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (taskHandler != null) {
                taskHandler.removeCallbacksAndMessages(null);
                taskHandler.getLooper().quitSafely();
                taskHandler = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (taskHandlerThread != null) {
                taskHandlerThread.quitSafely();
                taskHandlerThread = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
