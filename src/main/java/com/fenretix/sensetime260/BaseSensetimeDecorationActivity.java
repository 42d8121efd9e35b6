/*
 * Adds window styling and a startup permission gate on top of the liveness base activity. After
 * the base onCreate has copied the files and started SDK init, it styles the window, picks which
 * storage permission to require from the Android version, and checks it together with the camera
 * permission. Permissions are only checked, not requested; if any is missing,
 * onCheckPermissionFailure runs and the activity finishes.
 */
package com.fenretix.sensetime260;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.fenretix.sensetime260.camera.SenseCameraPreview;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseSensetimeDecorationActivity extends BaseSensetimeActivity implements Camera.PreviewCallback, SenseCameraPreview.CameraListener {

    /**
     * 检测权限
     *
     * @param strings 权限
     * @return 全部已授予时返回 true
     */
    public boolean checkPermission(String... strings) {
        // Returns false at the first permission not granted; an empty argument list returns true.
        for (String permission : strings) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 权限不足时回调，随后页面关闭
     */
    public abstract void onCheckPermissionFailure();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips the rest of setup when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        onTopNavigationAdapter();

        String storagePermissionName = Manifest.permission.READ_EXTERNAL_STORAGE;

        // Below Android 10, or on Android 10 with legacy external storage, write access is
        // required; otherwise read access, e.g. API 30 requires READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy())) {
            storagePermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        ArrayList<String> list = new ArrayList<>(Collections.singletonList(Manifest.permission.CAMERA));
        list.add(storagePermissionName);

        // The subclass hook runs before finish.
        if (!checkPermission(list.toArray(new String[0]))) {
            Log.e("Permission", "权限不足");
            onCheckPermissionFailure();
            finish();
        }
    }

    public void onTopNavigationAdapter() {
        // Locks portrait on every version except API 26 and 27.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setFitsSystemWindows(true);
        // The layout extends under the transparent status bar, with dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

}
