/*
 * Hosts the OCR capture flow without a layout of its own. The static entry asks for camera and
 * storage permission, then starts this activity for a result, with the take flag as both request
 * code and TAKE_FLAG extra. onCreate resolves the flag into the presenter, or cancels when there
 * is none, and on first creation opens the capture page with a listener. That listener passes
 * compressed bytes to the presenter, uploads on completion and tracks the live capture page, which
 * the four preview and layout methods forward to. Whatever result comes back is passed on as this
 * activity's own result before it finishes.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.fenretix.ocr.camera.EhkOcrCameraAbstractActivity;
import com.fenretix.permissions.Permission;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.ScanField;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenterFiled;
import com.fenretix.sdk.wepay.utlis.PLogUtil;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.util.Arrays;

@ScanField
@WbxMixinActivityDelegate(WbxFailureHandlerActivityDelegateImpl.class)
@InjectPresenter(value = {OcrCameraPresenter.class, OcrBasicPresenter.class})
public class OcrCameraActivity extends WbxBaseAppCompatActivity implements OcrCameraApi {

    // Created on the first getWbxFailureHandlerActivityDelegate call and disposed in onDestroy.
    private final Lazy<WbxFailureHandlerActivityDelegate> mWbxFailureHandlerActivityDelegateLazy = new Lazy<>(() -> (WbxFailureHandlerActivityDelegate) getDelegate(WbxFailureHandlerActivityDelegate.class));

    // Never assigned in this class; it must be set before onCreate dereferences it when storing
    // the flag.
    @InjectPresenterFiled
    private OcrCameraPresenterApi mCameraPresenterApi;


    @Override
    public int getLayoutResourcesId() {
        // Zero names no layout; the visible UI is the capture page opened in onCreate.
        return 0;
    }

    // The capture page is started only from the permission callback, so nothing opens if that
    // callback does not run.
    public static void goOrcCameraPageForResult(Activity activity, int flagTag) {
        PermissionSettings.INSTANCE.checkPermission(activity, Arrays.asList(Permission.CAMERA, Permission.storage()),
                () -> {
                    Intent intent = new Intent(activity, OcrCameraActivity.class).putExtra("TAKE_FLAG", flagTag);
                    activity.startActivityForResult(intent, flagTag);
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // API 30 and above hide the status bar through the insets controller; older releases fall
        // back to the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Saved state is consulted first; the intent extra, defaulting to -1 when absent, is the
        // fallback.
        int flagTag = ObjectX.safeRun(savedInstanceState, bundle -> bundle.getInt("TAKE_FLAG"),
                getIntent().getIntExtra("TAKE_FLAG", -1));

        // With no flag the page cancels and finishes before any view setup or capture page is
        // created.
        if (flagTag == -1) {
            PLogUtil.e("Camera page needs to be set 'TaskKeys.KEY_TAKE_FLAG'");
            setResult(RESULT_CANCELED);
            finish();
            return;
        } else {
            // The presenter owns the flag from here on; onSaveInstanceState reads it back from
            // there.
            mCameraPresenterApi.setTakeFlag(flagTag);
        }

        onInitView();
        onInitViewData(savedInstanceState);

        // A recreated activity does not open the capture page again; the existing one stays on top.
        if (savedInstanceState != null) {
            return;
        }

        OcrCameraDelegateActivity.toHere(this, flagTag, new OcrCameraDelegateResultListener() {
            @Override
            public void onClickCompletedBtn() {
                // The capture page is closed only when the upload reports success; on failure it
                // stays open.
                mCameraPresenterApi.onHttpUploadOcrFileWithSaveFile(success -> {
                    if (success) {
                        if (mEhkOcrCameraAbstractActivity != null && !mEhkOcrCameraAbstractActivity.isFinishing()) {
                            mEhkOcrCameraAbstractActivity.finish();
                        }
                    }
                });
            }

            @Override
            public void onPostCompress(byte[] data) {
                // The compressed bytes are kept in the presenter for the upload started from
                // onClickCompletedBtn.
                mCameraPresenterApi.setCompressBitmapBytes(data);
            }

            // Bitmap results are ignored; only the byte form reaches the presenter.
            @Override
            public void onPostCompress(Bitmap bitmapData) {
            }

            @Override
            public void onPageCreated(EhkOcrCameraAbstractActivity ehkOcrCameraAbstractActivity) {
                // Kept so the preview and layout calls below can reach the current capture page.
                mEhkOcrCameraAbstractActivity = ehkOcrCameraAbstractActivity;
            }

            @Override
            public void onPageDestroy(EhkOcrCameraAbstractActivity ehkOcrCameraAbstractActivity) {
                // The identity check stops a late destroy of an older page from clearing a newer
                // one registered since.
                if (ehkOcrCameraAbstractActivity == mEhkOcrCameraAbstractActivity) {
                    mEhkOcrCameraAbstractActivity = null;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is treated alike: the result and data are handed on unchanged and
        // this host closes.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public WbxFailureHandlerActivityDelegate getWbxFailureHandlerActivityDelegate() {
        return mWbxFailureHandlerActivityDelegateLazy.getValue();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the flag is in the bundle; onCreate and onRestoreInstanceState
        // both read it back.
        outState.putInt("TAKE_FLAG", mCameraPresenterApi.getTakeFlag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCameraPresenterApi.setTakeFlag(savedInstanceState.getInt("TAKE_FLAG"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObjectX.safeRun(mWbxFailureHandlerActivityDelegateLazy,
                (Consumer<Lazy<WbxFailureHandlerActivityDelegate>>) Lazy::dispose);
    }

    // Null until onPageCreated and again after the matching onPageDestroy.
    private EhkOcrCameraAbstractActivity mEhkOcrCameraAbstractActivity;

    @Override
    public void setDisableForCameraPreview() {
        // Each forwarder does nothing while no page is registered or the page is finishing.
        if (mEhkOcrCameraAbstractActivity != null && !mEhkOcrCameraAbstractActivity.isFinishing()) {
            mEhkOcrCameraAbstractActivity.setDisableForCameraPreview();
        }
    }

    @Override
    public void setEnableForCameraPreview() {
        if (mEhkOcrCameraAbstractActivity != null && !mEhkOcrCameraAbstractActivity.isFinishing()) {
            mEhkOcrCameraAbstractActivity.setEnableForCameraPreview();
        }
    }

    @Override
    public void setDisplayNextLayout() {
        if (mEhkOcrCameraAbstractActivity != null && !mEhkOcrCameraAbstractActivity.isFinishing()) {
            mEhkOcrCameraAbstractActivity.setDisplayNextLayout();
        }
    }

    @Override
    public void setDisplayRootLayout() {
        if (mEhkOcrCameraAbstractActivity != null && !mEhkOcrCameraAbstractActivity.isFinishing()) {
            mEhkOcrCameraAbstractActivity.setDisplayRootLayout();
        }
    }
}
