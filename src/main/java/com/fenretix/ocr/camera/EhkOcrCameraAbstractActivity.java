/*
 * Runs a full-screen camera screen that frames an ID or bank card inside a crop rectangle,
 * captures one preview frame, crops it to that rectangle and passes the result to subclass hooks.
 * onCreate reads the take flag and orientation mode, rejects multi-window, picture-in-picture and
 * missing permissions, binds the views and then posts calculatePlaceholderSize so the frame and
 * tip images are sized from measured layout. Tapping the shutter turns the frame's position into
 * ratios of the preview, and takePhoto decodes and rotates the frame on one HandlerThread while a
 * second thread waits, crops, compresses and returns to the UI thread. A ViewSwitcher toggles
 * between the shooting controls and the result buttons, and that displayed child also decides
 * whether onStart restarts the preview.
 */
package com.fenretix.ocr.camera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenretix.ocr.utils.ImageUtils;
import com.fenretix.permissions.Permission;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.staruct.RectRatio;
import com.fenretix.utils.staruct.Size;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.FutureTask;

/**
 * Clicks reach onClickRestricted only between onResume, which registers this listener, and
 * onPause, which clears it.
 */
public abstract class EhkOcrCameraAbstractActivity extends AppCompatActivity implements ViewX.OnClickRestrictedListener {
    // Take flags: 1 portrait face, 2 national emblem, 3 bank card, 4 bank card without tip image
    private int mTakeFlag;
    /**
     * Set from switchFlashLight2 and reset to 0 when the national emblem side is captured;
     * lightTypeToImageRes shows the auto icon for 1, the on icon for 2 and the off icon for any
     * other value.
     */
    private int mFlashType;
    /**
     * Read in onCreate from saved state or the intent, falling back to defaultUseSensorPortrait();
     * it selects the requested orientation, the layout formula, the root rotation listener, the
     * capture angle and the extra 270 degree turn of the crop.
     */
    private boolean mUseSensorPortrait;

    private View mRootLayout;
    /**
     * The four placeholders surround the crop frame; their sizes are the paddings from
     * calculatePlaceholderSize, their measured sizes give the crop edges at capture time, and
     * their alpha is 0.5 on the shooting panel and 1.0 on the result panel.
     */
    private View mLeftPlaceholder;
    private View mRightPlaceholder;
    private View mTopPlaceholder;
    private View mBottomPlaceholder;
    private View mCameraCropRect;
    /**
     * Shows the cropped capture on the result panel; it is made visible only by
     * setDisplayNextLayout.
     */
    private ImageView mCameraCropRectImg;
    private ImageView mBackBtn;

    private TextView mCameraCropHintTv;
    private ImageView mNationalEmblemImg;
    private ImageView mPortraitFaceImg;
    private ImageView mBankImg;

    private CameraPreview mCameraPreview;
    /**
     * Child 0 holds the shooting controls and the next child the result buttons; onStart and both
     * setDisplay methods read getDisplayedChild() as the current panel.
     */
    private ViewSwitcher mCameraOptionVs;
    private ImageView mCameraFlashBtn;
    private ImageView mCameraTakeBtn;
    private ImageView mCameraCloseBtn;
    private TextView mCameraResultCancelBtn;
    private TextView mCameraResultFinishBtn;
    /**
     * Created only in sensor-portrait mode, so it stays null otherwise and onDestroy checks for
     * that.
     */
    private OrientationEventListener mOrientationEventListener;

    /**
     * onDestroy touches each handler only while isDispose() is false and quits the thread in its
     * finally block either way.
     */
    private final Lazy<Handler> mTaskHandlerLazy;
    private final HandlerThread mTaskThread;
    private final Lazy<Handler> mLoaderHandlerLazy;
    private final HandlerThread mLoaderThread;

    public EhkOcrCameraAbstractActivity() {
        // hashCode() gives the names of each activity instance's threads a distinct suffix; the
        // threads are created here but not started.
        mTaskThread = new HandlerThread(String.format(Locale.CHINA, ":EHK_OCR_CAMERA_TASK_HANDLER_%d", hashCode()), Thread.MAX_PRIORITY);
        mLoaderThread = new HandlerThread(String.format(Locale.CHINA, ":EHK_OCR_CAMERA_LOADER_HANDLER_%d", hashCode()), Thread.MAX_PRIORITY);
        // Starting the thread inside the supplier means it runs only once a photo is taken;
        // getLooper() then blocks until the new thread has prepared its looper.
        mTaskHandlerLazy = new Lazy<>(() -> {
            mTaskThread.start();
            return new Handler(mTaskThread.getLooper());
        });
        mLoaderHandlerLazy = new Lazy<>(() -> {
            mLoaderThread.start();
            return new Handler(mLoaderThread.getLooper());
        });
    }

    /**
     * Posted from onCreate to the decor view, because measured sizes are still zero before the
     * first layout pass.
     */
    private void calculatePlaceholderSize() {
        if (mUseSensorPortrait) {
            calculatePlaceholderSizeByPortrait();
        } else {
            calculatePlaceholderSizeByLandscape();
        }
    }

    /**
     * Worked example: root 2000x1000 with a 200 wide option bar leaves 1800x1000; newH is 700 and
     * newW is (int)(700/0.618) = 1132, which fits, so widthPadding is (1800-1132)>>1 = 334 and
     * heightPadding is (1000-700)>>1 = 150.
     */
    private void calculatePlaceholderSizeByLandscape() {
        Size pageSizeLandscape = new Size(mRootLayout.getMeasuredWidth(), mRootLayout.getMeasuredHeight());
        Size emptySizeLandscape = new Size(pageSizeLandscape.getWidth() - mCameraOptionVs.getMeasuredWidth(), pageSizeLandscape.getHeight());
        int newH = (int) (emptySizeLandscape.getHeight() * 0.7f);
        int newW = (int) (newH / 0.618f);
        // When the golden-ratio width does not fit, the width becomes 70% of the free width and
        // the height keeps the same golden ratio.
        if (emptySizeLandscape.getWidth() < newW) {
            // Example: free area 1000x1000 gives newW 1132, which is too wide, so the crop becomes
            // 700 wide and (int)(700*0.618) = 432 high.
            int cropW = (int) (emptySizeLandscape.getWidth() * 0.7f);
            newH = (int) (cropW * 0.618f);
            newW = cropW;
        }
        // The face tip is scaled so its height is half the crop height, with an end margin that is
        // a fixed fraction of the crop width.
        if (mTakeFlag == 1) {
            int oh = mPortraitFaceImg.getDrawable().getIntrinsicHeight();
            // The divisor is the drawable's intrinsic height, so the tip drawable must already be
            // set when this runs; setting a new one later does not rescale it.
            AndroidX.setScale(mPortraitFaceImg, (newH >> 1) / (float) oh);
            ViewGroup.MarginLayoutParams portraitFaceLp = ((ViewGroup.MarginLayoutParams) mPortraitFaceImg.getLayoutParams());
            portraitFaceLp.setMarginEnd((int) (newW * 0.061799996f));
            mPortraitFaceImg.setLayoutParams(portraitFaceLp);
        } else if (mTakeFlag == 2) {
            int oh = mNationalEmblemImg.getDrawable().getIntrinsicHeight();
            float scale = (newH / 3.0f) / oh;
            AndroidX.setScale(mNationalEmblemImg, scale);
            ViewGroup.MarginLayoutParams nationalEmblemLp = ((ViewGroup.MarginLayoutParams) mNationalEmblemImg.getLayoutParams());
            float l = oh * scale;
            nationalEmblemLp.setMargins((int) (newW * 0.061799996f), (int) (l - l * 0.618f), 0, 0);
            mNationalEmblemImg.setLayoutParams(nationalEmblemLp);
        }
        // Halving the leftover space centres the frame; an odd remainder loses one pixel to the
        // shift.
        int widthPadding = (emptySizeLandscape.getWidth() - newW) >> 1;
        int heightPadding = (emptySizeLandscape.getHeight() - newH) >> 1;

        // Only the width of the side strips and the height of the top and bottom strips change;
        // each keeps its other measured dimension.
        AndroidX.setWidthWithHeight(mLeftPlaceholder, widthPadding, mLeftPlaceholder.getMeasuredHeight());
        AndroidX.setWidthWithHeight(mRightPlaceholder, widthPadding, mLeftPlaceholder.getMeasuredHeight());

        AndroidX.setWidthWithHeight(mTopPlaceholder, mTopPlaceholder.getMeasuredWidth(), heightPadding);
        AndroidX.setWidthWithHeight(mBottomPlaceholder, mTopPlaceholder.getMeasuredWidth(), heightPadding);
    }

    /**
     * In portrait the crop is 70% of the full width and taller than wide. Example: root 1080x2000
     * with a 400 high option bar leaves 1080x1600; the crop is 756 by (int)(756/0.618) = 1223, so
     * widthPadding is 162 and heightPadding is (1600-1223)>>1 = 188.
     */
    private void calculatePlaceholderSizeByPortrait() {
        Size pageSizePortrait = new Size(mRootLayout.getMeasuredWidth(), mRootLayout.getMeasuredHeight());
        Size emptySizePortrait = new Size(pageSizePortrait.getWidth(), pageSizePortrait.getHeight() - mCameraOptionVs.getMeasuredHeight());
        int cropWidth = (int) (emptySizePortrait.getWidth() * 0.7f);
        Size cameraCropRect = new Size(cropWidth, (int) (cropWidth / 0.618f));
        // Same as landscape but driven by widths: the face tip is half the crop width, and its
        // bottom margin is a fixed fraction of the crop height.
        if (mTakeFlag == 1) {
            int ow = mPortraitFaceImg.getDrawable().getIntrinsicWidth();
            AndroidX.setScale(mPortraitFaceImg, (cameraCropRect.getWidth() >> 1) / (float) ow);
            ViewGroup.MarginLayoutParams portraitFaceLp = ((ViewGroup.MarginLayoutParams) mPortraitFaceImg.getLayoutParams());
            portraitFaceLp.bottomMargin = ((int) (cameraCropRect.getHeight() * 0.061799996f));
            mPortraitFaceImg.setLayoutParams(portraitFaceLp);
        } else if (mTakeFlag == 2) {
            int ow = mNationalEmblemImg.getDrawable().getIntrinsicWidth();
            float scale = (cameraCropRect.getWidth() / 3.0f) / ow;
            AndroidX.setScale(mNationalEmblemImg, scale);
            ViewGroup.MarginLayoutParams nationalEmblemLp = ((ViewGroup.MarginLayoutParams) mNationalEmblemImg.getLayoutParams());
            float l = ow * scale;
            nationalEmblemLp.setMargins(0, (int) (cameraCropRect.getWidth() * 0.061799996f), (int) (l - l * 0.618f), 0);
            mNationalEmblemImg.setLayoutParams(nationalEmblemLp);
        }

        int widthPadding = (emptySizePortrait.getWidth() - cameraCropRect.getWidth()) >> 1;
        int heightPadding = (emptySizePortrait.getHeight() - cameraCropRect.getHeight()) >> 1;

        AndroidX.setWidthWithHeight(mLeftPlaceholder, widthPadding, mLeftPlaceholder.getMeasuredHeight());
        AndroidX.setWidthWithHeight(mRightPlaceholder, widthPadding, mLeftPlaceholder.getMeasuredHeight());

        AndroidX.setWidthWithHeight(mTopPlaceholder, mTopPlaceholder.getMeasuredWidth(), heightPadding);
        AndroidX.setWidthWithHeight(mBottomPlaceholder, mTopPlaceholder.getMeasuredWidth(), heightPadding);

        // leftMargin is half the side padding minus half the hint's measured width; with padding
        // 162 and a 100 wide hint that is 81 - 50 = 31.
        ViewGroup.MarginLayoutParams cameraCropHintTvLp = ((ViewGroup.MarginLayoutParams) mCameraCropHintTv.getLayoutParams());
        cameraCropHintTvLp.leftMargin = widthPadding / 2 - mCameraCropHintTv.getMeasuredWidth() / 2;
    }

    /**
     * takePhoto passes Math.max of this and 100 * 1024 to compressByQuality, so any value below
     * 102400 bytes behaves like 102400.
     */
    public abstract long getExceptCompressBytesLength();

    @SuppressWarnings("unused")
    public int getFlashType() {
        return mFlashType;
    }

    /**
     * Once onCreate has got past its checks this is one of 1 to 4; any other value finishes the
     * activity.
     */
    public int getTakeFlag() {
        return mTakeFlag;
    }

    /**
     * Ends with RESULT_CANCELED instead of the default back behaviour, the same as the back and
     * close buttons.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Called from the finish button on the result panel; this class does not finish or set a
     * result on that path, so the subclass must.
     */
    public abstract void onClickCompletedBtn();

    @Override
    public void onClickRestricted(View v) {
        // Tapping the preview focuses only while its surface still exists.
        if (v == mCameraPreview && !mCameraPreview.isSurfaceDestroyed()) {
            mCameraPreview.focus();
        } else if (v == mBackBtn || v == mCameraCloseBtn) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v == mCameraFlashBtn) {
            // Without flash hardware the type and icon stay as they are and a toast is shown.
            if (AndroidX.hasFlash(this)) {
                mFlashType = mCameraPreview.switchFlashLight2();
                mCameraFlashBtn.setImageResource(lightTypeToImageRes(mFlashType));
            } else {
                Toast.makeText(this, R.string.ehk_ocr_no_flash, Toast.LENGTH_SHORT).show();
            }
        } else if (v == mCameraTakeBtn) {
            // The preview is disabled before capture so no more focus or taps reach it; the cancel
            // button or a failed capture re-enables it.
            setDisableForCameraPreview();

            // The crop edges in preview coordinates are: left is the left strip's width, top is
            // the top strip's height, right is left plus the frame width, and bottom is the
            // frame's bottom edge in its parent.
            int wholePaddingLeft = mLeftPlaceholder.getMeasuredWidth();
            int wholePaddingTop = mTopPlaceholder.getMeasuredHeight();
            int wholePaddingRight = wholePaddingLeft + mCameraCropRect.getMeasuredWidth();
            int wholePaddingBottom = mCameraCropRect.getBottom();

            int previewViewWidth = mCameraPreview.getMeasuredWidth();
            int previewViewHeight = mCameraPreview.getMeasuredHeight();

            // Starts from the camera rotation that the preview reports.
            int screenOrientation = mCameraPreview.getCameraRotationDegrees();
            int rotatedAngle;
            // In sensor-portrait the root is only ever rotated 0 or 180, so the angle is the
            // sensor's, plus 0 or 180. In landscape the camera's own rotation is used.
            if (mUseSensorPortrait) {
                // The root's float rotation is added before the modulo; a sensor angle of 90 with
                // the root at 180 gives 270, and 270 with 180 gives 450 % 360 = 90.
                screenOrientation = (int) (screenOrientation + mRootLayout.getRotation()) % 360;
                rotatedAngle = screenOrientation;
            } else {
                rotatedAngle = screenOrientation;
            }

            // Turning the edges into ratios of the preview size lets them apply to a bitmap of any
            // resolution. Example: preview 1080x1600 with edges 162, 188, 918, 1411 gives 0.15,
            // 0.1175, 0.85 and 0.881875.
            RectRatio rectRatio = new RectRatio(
                    wholePaddingLeft / (float) previewViewWidth,
                    wholePaddingTop / (float) previewViewHeight,
                    wholePaddingRight / (float) previewViewWidth,
                    wholePaddingBottom / (float) previewViewHeight
            );
            takePhoto(rotatedAngle, rectRatio);
        } else if (v == mCameraResultCancelBtn) {
            // Cancel on the result panel restarts the preview and brings back the shooting panel.
            setEnableForCameraPreview();
            setDisplayRootLayout();
        } else if (v == mCameraResultFinishBtn) {
            onClickCompletedBtn();
        }
    }

    /**
     * Called on the UI thread at the end of takePhoto, both after success and after a failure.
     */
    public abstract void onCloseLoadingWindow();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent extra; both use the same key that onSaveInstanceState
        // writes.
        mUseSensorPortrait = (savedInstanceState != null
                ? savedInstanceState.getBoolean("SCREEN_ORIENTATION_SENSOR_PORTRAIT", defaultUseSensorPortrait())
                : getIntent().getBooleanExtra("SCREEN_ORIENTATION_SENSOR_PORTRAIT", defaultUseSensorPortrait()));

        // Pins the screen to the portrait or landscape pair, so the layout formulas only ever see
        // that one shape.
        setRequestedOrientation(mUseSensorPortrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // On Android 11 and later the status bar is hidden through the insets controller, and
        // older versions use FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Returning here leaves every view field null; onDestroy guards the preview for that case.
        if (!checkSpecialWindowMod(() -> isInMultiWindowMode() || isInPictureInPictureMode())) {
            return;
        }

        // Reads TAKE_FLAG from the saved state through ObjectX.safeRun, with the intent extra, or
        // -1 when it is missing, as the other value.
        mTakeFlag = ObjectX.safeRun(savedInstanceState, savedState -> savedState.getInt("TAKE_FLAG"),
                getIntent().getIntExtra("TAKE_FLAG", -1));
        // -1 means no flag was supplied, so the screen cancels instead of guessing a card side.
        if (mTakeFlag == -1) {
            Log.e(tag(), "Camera page needs to be set '@EhkOcrConstants.OCRKeys.KEY_TAKE_FLAG'", new IllegalArgumentException());
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // finish() does not stop this method, so every step that may have called it is followed by
        // an isFinishing() check.
        if (isFinishing()) {
            return;
        }
        // Both the camera and the storage permission must already be granted; this does not
        // request them.
        if (!PermissionSettings.INSTANCE.checkPermission(this, Arrays.asList(
                Permission.CAMERA,
                Permission.storage()
        ))) {
            Toast.makeText(this, R.string.ehk_ocr_text_unable_use_ocr_camera_need_permissions, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        if (isFinishing()) {
            return;
        }
        // The overridden setContentView binds all view fields and must run before any of them is
        // touched.
        setContentView(R.layout.ehk_ocr_activity_camera);
        // The preview stays disabled while the tip images and hint are chosen and is enabled only
        // after a valid flag.
        setDisableForCameraPreview();

        // Flags 1 to 3 each show one tip image; 4 shows none, and any other value cancels.
        switch (mTakeFlag) {
            case 1:
                ViewX.visible(mPortraitFaceImg);
                ViewX.gone(mNationalEmblemImg, mBankImg);
                mCameraCropHintTv.setText(R.string.ehk_ocr_identity_card_tip);
                break;
            case 2:
                ViewX.visible(mNationalEmblemImg);
                ViewX.gone(mPortraitFaceImg, mBankImg);
                mCameraCropHintTv.setText(R.string.ehk_ocr_identity_card_tip);
                break;
            case 3:
                ViewX.visible(mBankImg);
                ViewX.gone(mPortraitFaceImg, mNationalEmblemImg);
                mCameraCropHintTv.setText(R.string.ehk_ocr_bank_card_tip);
                break;
            case 4:
                ViewX.gone(mPortraitFaceImg, mNationalEmblemImg, mBankImg);
                mCameraCropHintTv.setText(R.string.ehk_ocr_bank_card_tip);
                break;
            default:
                Log.e(tag(), "Please use the right TakeFlags, takeFlag = " + mTakeFlag);
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
        }
        if (isFinishing()) {
            return;
        }
        setEnableForCameraPreview();

        // Posted so calculatePlaceholderSize runs after layout, when the root and option bar have
        // measured sizes.
        getWindow().getDecorView().post(this::calculatePlaceholderSize);
    }

    /**
     * Subclasses return false to default to sensor landscape when neither saved state nor the
     * intent sets the mode.
     */
    public boolean defaultUseSensorPortrait() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        // Pending posts are removed before each looper quits, so a capture waiting in a queue is
        // dropped; quitSafely on a thread that never started does nothing.
        try {
            if (!mTaskHandlerLazy.isDispose()) {
                mTaskHandlerLazy.getValue().removeCallbacksAndMessages(null);
                mTaskHandlerLazy.getValue().getLooper().quitSafely();
            }
        } catch (Exception e) {
            Log.w(tag(), "Close Looper exception", e);
        } finally {
            mTaskThread.quitSafely();
        }
        try {
            if (!mLoaderHandlerLazy.isDispose()) {
                mLoaderHandlerLazy.getValue().removeCallbacksAndMessages(null);
                mLoaderHandlerLazy.getValue().getLooper().quitSafely();
            }
        } catch (Exception e) {
            Log.w(tag(), "Close Looper exception", e);
        } finally {
            mLoaderThread.quitSafely();
        }
        // The content view is not set when onCreate finishes early
        if (mCameraPreview != null) {
            setDisableForCameraPreview();
        }
        // Releases the preview only when the content view was set.
        ObjectX.safeRun(mCameraPreview, CameraPreview::release);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Switching into multi-window finishes the screen; switching back out does nothing.
        checkSpecialWindowMod(() -> isInMultiWindowMode);
    }

    /**
     * Called on the UI thread before the one-shot preview callback is registered.
     */
    public abstract void onOpenLoadingWindow();

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listener stops clicks from starting captures while paused.
        ViewX.setOnClickRestrictedListener(null, mCameraPreview, mBackBtn, mCameraFlashBtn, mCameraTakeBtn, mCameraCloseBtn, mCameraResultCancelBtn, mCameraResultFinishBtn);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        checkSpecialWindowMod(() -> isInPictureInPictureMode);
    }

    /**
     * Receives the compressed bytes on the loader thread, before the UI switches to the result
     * panel.
     */
    public abstract void onPostCompress(byte[] bytes);

    /**
     * Receives the cropped bitmap, rotated 270 degrees in sensor-portrait mode, on the UI thread
     * after the result panel is shown and only when the activity is not finishing.
     */
    public abstract void onPostCompress(Bitmap bitmap);

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same keys onCreate already used, so after a restore both fields keep the
        // values onCreate set.
        mTakeFlag = savedInstanceState.getInt("TAKE_FLAG");
        mUseSensorPortrait = savedInstanceState.getBoolean("SCREEN_ORIENTATION_SENSOR_PORTRAIT", defaultUseSensorPortrait());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A surface destroyed by resume time cannot show a preview, so the screen cancels.
        if (mCameraPreview.isSurfaceDestroyed()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        ViewX.setOnClickRestrictedListener(this, mCameraPreview, mBackBtn, mCameraFlashBtn, mCameraTakeBtn, mCameraCloseBtn, mCameraResultCancelBtn, mCameraResultFinishBtn);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both fields are stored before super so they sit in the same bundle that onCreate and
        // onRestoreInstanceState read.
        outState.putInt("TAKE_FLAG", mTakeFlag);
        outState.putBoolean("SCREEN_ORIENTATION_SENSOR_PORTRAIT", mUseSensorPortrait);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The preview restarts only on the shooting panel; on the result panel it stays stopped
        // until cancel.
        if (mCameraOptionVs.getDisplayedChild() == 0) {
            setEnableForCameraPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the preview here pairs with the restart in onStart.
        setDisableForCameraPreview();
    }

    @SuppressWarnings("unused")
    public void setBankTipDrawable(int drawable) {
        mBankImg.setImageResource(drawable);
    }

    @SuppressWarnings("unused")
    public void setBankTipDrawable(Drawable drawable) {
        mBankImg.setImageDrawable(drawable);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The black window background is set before inflation and the view lookups.
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.ehk_ocr_color_000000));
        super.setContentView(layoutResID);
        mRootLayout = findViewById(R.id.ehk_orc_root_layout);
        mLeftPlaceholder = findViewById(R.id.ehk_orc_left_placeholder);
        mRightPlaceholder = findViewById(R.id.ehk_orc_right_placeholder);
        mTopPlaceholder = findViewById(R.id.ehk_orc_top_placeholder);
        mBottomPlaceholder = findViewById(R.id.ehk_orc_bottom_placeholder);
        mCameraCropRect = findViewById(R.id.ehk_orc_camera_crop_rect);
        mCameraCropRectImg = findViewById(R.id.ehk_orc_camera_crop_rect_img);
        mBackBtn = findViewById(R.id.ehk_orc_back_btn);

        mCameraCropHintTv = findViewById(R.id.ehk_orc_camera_crop_hint_tv);
        mNationalEmblemImg = findViewById(R.id.ehk_orc_national_emblem_img);
        mPortraitFaceImg = findViewById(R.id.ehk_orc_portrait_face_img);
        mBankImg = findViewById(R.id.ehk_orc_bank_img);

        mCameraPreview = findViewById(R.id.ehk_orc_camera_preview);
        mCameraOptionVs = findViewById(R.id.ehk_orc_camera_option_vs);
        mCameraFlashBtn = findViewById(R.id.ehk_orc_camera_flash_btn);
        mCameraTakeBtn = findViewById(R.id.ehk_orc_camera_take_btn);
        mCameraCloseBtn = findViewById(R.id.ehk_orc_camera_close_btn);
        mCameraResultCancelBtn = findViewById(R.id.ehk_orc_camera_result_cancel_btn);
        mCameraResultFinishBtn = findViewById(R.id.ehk_orc_camera_result_finish_btn);

        // The preview is given the same orientation mode, so mUseSensorPortrait must be set before
        // this method is called.
        mCameraPreview.setUseSensorPortrait(mUseSensorPortrait);

        if (mUseSensorPortrait) {
            // Device angles from 80 to 100 turn the root 180 degrees and angles from 260 to 280
            // reset it; other angles keep the last rotation, which is later added to the capture
            // angle.
            mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (mRootLayout != null) {
                        if (80 < orientation && orientation < 100) {// 反向横屏，逆时针标识
                            mRootLayout.setRotation(180.0f);
                        } else if (260 < orientation && orientation < 280) {// 横屏，逆时针标识
                            mRootLayout.setRotation(0.0f);
                        }
                    }
                }
            };
            // When the sensor cannot report orientation the listener is never enabled and the root
            // stays at 0 degrees.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
        }
    }

    public void setDisableForCameraPreview() {
        // Reverse of setEnableForCameraPreview: it blocks taps, detaches the surface callback and
        // stops the camera.
        mCameraPreview.setEnabled(false);
        mCameraPreview.removeCallback();
        mCameraPreview.onStop();
    }

    public void setDisplayNextLayout() {
        // Acts only from child 0, so repeated calls do not move past the result panel.
        if (mCameraOptionVs.getDisplayedChild() == 0) {
            mCameraOptionVs.showNext();
            ViewX.invisible(mCameraCropRect, mCameraCropHintTv);
            ViewX.visible(mCameraCropRectImg);
            mLeftPlaceholder.setAlpha(1.0f);
            mRightPlaceholder.setAlpha(1.0f);
            mTopPlaceholder.setAlpha(1.0f);
            mBottomPlaceholder.setAlpha(1.0f);
        }
    }

    public void setDisplayRootLayout() {
        // Acts only when the result panel is shown; refreshing the flash icon shows off after an
        // emblem capture reset the type to 0.
        if (mCameraOptionVs.getDisplayedChild() != 0) {
            mCameraOptionVs.showPrevious();
            ViewX.visible(mCameraCropRect, mCameraCropHintTv);
            ViewX.invisible(mCameraCropRectImg);
            mCameraFlashBtn.setImageResource(lightTypeToImageRes(mFlashType));
            mLeftPlaceholder.setAlpha(0.5f);
            mRightPlaceholder.setAlpha(0.5f);
            mTopPlaceholder.setAlpha(0.5f);
            mBottomPlaceholder.setAlpha(0.5f);
        }
    }

    public void setEnableForCameraPreview() {
        // Enables, reattaches the callback, restarts and then starts the preview, in the reverse
        // order of disabling.
        mCameraPreview.setEnabled(true);
        mCameraPreview.addCallback();
        mCameraPreview.onRestart();
        mCameraPreview.startPreview();
    }

    @SuppressWarnings("unused")
    public void setNationalEmblemTipDrawable(int drawable) {
        mNationalEmblemImg.setImageResource(drawable);
    }

    @SuppressWarnings("unused")
    public void setNationalEmblemTipDrawable(Drawable drawable) {
        mNationalEmblemImg.setImageDrawable(drawable);
    }

    @SuppressWarnings("unused")
    public void setPortraitFaceTipDrawable(int drawable) {
        mPortraitFaceImg.setImageResource(drawable);
    }

    @SuppressWarnings("unused")
    public void setPortraitFaceTipDrawable(Drawable drawable) {
        mPortraitFaceImg.setImageDrawable(drawable);
    }

    public String tag() {
        // Used as the log tag; subclasses may override it.
        return EhkOcrCameraAbstractActivity.class.getSimpleName();
    }

    private boolean checkSpecialWindowMod(Supplier<Boolean> checkFun) {
        // Returns false after calling finish when the supplier reports a non-full-screen mode, and
        // callers must then stop their own work.
        if (checkFun.get()) {
            Toast.makeText(this, R.string.ehk_ocr_only_supports_full_screen, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return false;
        }
        return true;
    }

    // Remembers the flash type and maps it to the flash button icon
    private int lightTypeToImageRes(int lightType) {
        // Also stores the type, so each icon lookup updates mFlashType.
        mFlashType = lightType;
        int imageRes = R.drawable.ehk_ocr_icon_camera_flash_off;
        if (lightType == 1) {
            imageRes = R.drawable.ehk_ocr_icon_camera_flash_auto;
        } else if (lightType == 2) {
            imageRes = R.drawable.ehk_ocr_icon_camera_flash_on;
        }
        return imageRes;
    }

    public void takePhoto(int orientation, RectRatio rectRatio) {
        // No open camera means nothing can be captured, so the screen cancels with a hint to
        // reopen it.
        if (CameraUtils.getCamera() == null) {
            Toast.makeText(this, R.string.ehk_ocr_text_reopen_camera_hint, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The loading window opens before capture and is closed on the UI thread in both the
        // success and failure paths.
        onOpenLoadingWindow();
        CameraUtils.getCamera().setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Parameters params = camera.getParameters();
                // For the national emblem side the flash is forced off, so setDisplayRootLayout later
                // shows the off icon.
                if (mTakeFlag == 2) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    mFlashType = 0;
                }
                // The callback is cleared and the preview stopped so that exactly one frame is
                // handled and the screen freezes on it.
                CameraUtils.getCamera().setOneShotPreviewCallback(null);
                // The preview size is needed to decode the raw frame bytes.
                Camera.Size size = camera.getParameters().getPreviewSize();
                camera.stopPreview();

                // The decode and rotation run on the task thread while the loader thread below
                // blocks in get() until they finish; keeping the wait on a second thread means it
                // never stalls the thread doing the work. A task that the task thread has not
                // started (or that was dropped at destroy) is run by the loader itself.
                FutureTask<Bitmap> bitmapFuture = new FutureTask<>(() -> ImageUtils.rotateBitmap(ImageUtils.getBitmapFromByte(data, size.width, size.height), orientation));
                mTaskHandlerLazy.getValue().post(bitmapFuture);
                mLoaderHandlerLazy.getValue().post(() -> {
                    try {
                        bitmapFuture.run();
                        Bitmap srcBitmap = bitmapFuture.get();
                        // Ratios scale back to pixels; a 1000x800 bitmap with ratios 0.25, 0.25,
                        // 0.75, 0.75 gives x 250, y 200, width 500 and height 400.
                        Bitmap orgBitmap = Bitmap.createBitmap(srcBitmap,
                                (int) (srcBitmap.getWidth() * rectRatio.getLeft()),
                                (int) (srcBitmap.getHeight() * rectRatio.getTop()),
                                (int) (srcBitmap.getWidth() * (rectRatio.getRight() - rectRatio.getLeft())),
                                (int) (srcBitmap.getHeight() * (rectRatio.getBottom() - rectRatio.getTop()))
                        );
                        // The drawable wraps the crop before the portrait rotation, so the result
                        // panel shows it as it was framed.
                        BitmapDrawable croppedBd = new BitmapDrawable(getResources(), orgBitmap);
                        if (mUseSensorPortrait) {
                            Matrix matrix = new Matrix();
                            // A 756x1223 portrait crop becomes 1223x756 after this turn.
                            matrix.setRotate(270.0f);
                            orgBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, false);
                        }
                        // Example: a target of 50000 bytes becomes 102400, while 200000 is passed
                        // unchanged.
                        onPostCompress(EhkOcrImageUtil.compressByQuality(orgBitmap, Math.max(getExceptCompressBytesLength(), 100 * 1024)));
                        // orgBitmap may be reassigned above, so the lambda needs this effectively
                        // final copy.
                        Bitmap resultBitmap = orgBitmap;
                        runOnUiThread(() -> {
                            onCloseLoadingWindow();
                            // When the activity is finishing the loading window still closes, but
                            // the result panel and bitmap callback are skipped.
                            if (!isFinishing()) {
                                mCameraCropRectImg.setImageDrawable(croppedBd);
                                setDisplayNextLayout();
                                onPostCompress(resultBitmap);
                            }
                        });
                    } catch (Exception e) {
                        // On any failure the task is cancelled and the preview restarts on the UI
                        // thread so the user can take the photo again.
                        bitmapFuture.cancel(true);
                        Toast.makeText(EhkOcrCameraAbstractActivity.this, getString(R.string.ehk_ocr_text_try_again_take_photo_hint), Toast.LENGTH_LONG).show();
                        Log.e(tag(), "", e);
                        runOnUiThread(() -> {
                            onCloseLoadingWindow();
                            if (!isFinishing()) {
                                setEnableForCameraPreview();
                            }
                        });
                    }
                });
            }
        });
    }
}
