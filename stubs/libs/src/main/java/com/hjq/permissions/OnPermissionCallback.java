// Stand-in for XXPermissions (com.hjq.permissions), written for this app: the result of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The permissions that were granted; allGranted when nothing asked for was denied. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** The permissions that were denied; doNotAskAgain when the system will not ask for one of them again. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {}
}
