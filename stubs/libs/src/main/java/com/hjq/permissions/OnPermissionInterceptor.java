// Stand-in for XXPermissions (com.hjq.permissions), written for this app: a hook around the request;
// by default it asks the system through a headless Fragment of the activity (a FragmentActivity).
package com.hjq.permissions;

import android.app.Activity;
import java.util.List;

public interface OnPermissionInterceptor {

    default void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        PermissionFragment.launch(activity, allPermissions, callback);
    }
}
