package com.fenretix.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenretix.utils.function.Blocker;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.utils.function.Consumer;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

/** Asks for permission groups (through XXPermissions) and tells why they are needed. */
public final class PermissionSettings {
    public static final PermissionSettings INSTANCE = new PermissionSettings();

    private PermissionSettings() {
    }

    /**
     * granted runs when every group is granted; otherwise denied gets the groups refused, or never
     * the groups the system will not ask for again.
     */
    public void requestPermission(Activity activity, List<Permission> groups, Blocker granted,
                                  Consumer<List<Permission>> denied, Consumer<List<Permission>> never) {
        XXPermissions request = XXPermissions.with((FragmentActivity) activity);
        for (Permission group : groups) {
            for (String p : group.getPermissions()) request.permission(p);
        }
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) granted.block();
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                List<Permission> refused = new ArrayList<>();
                for (Permission group : groups) {
                    for (String p : group.getPermissions()) {
                        if (permissions.contains(p) && !refused.contains(group)) refused.add(group);
                    }
                }
                if (doNotAskAgain) never.accept(refused);
                else denied.accept(refused);
            }
        });
    }

    /** Whether every group is granted. */
    public boolean checkPermission(Activity activity, List<Permission> groups) {
        for (Permission group : groups) {
            for (String p : group.getPermissions()) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) return false;
            }
        }
        return true;
    }

    /** granted runs once every group is granted (those missing are asked for); a refusal tells why they are needed. */
    public void checkPermission(Activity activity, List<Permission> groups, Blocker granted) {
        if (checkPermission(activity, groups)) {
            granted.block();
            return;
        }
        requestPermission(activity, groups, granted,
                refused -> showAlertDialog(activity, WbxSdkConstants.WbxCustomPermission.toHintMessage(refused,
                        group -> WalletPay.getCustomPermission().getDeniedHint(group)), null),
                refused -> goGrant(activity, WbxSdkConstants.WbxCustomPermission.toHintMessage(refused,
                        group -> WalletPay.getCustomPermission().getNeverHint(group))));
    }

    /** The message, with OK running then (when not null). */
    public void showAlertDialog(Activity activity, String message, Blocker then) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (then != null) then.block();
                })
                .show();
    }

    /** The message, then the app's settings page, where the permissions are turned on. */
    public void goGrant(Activity activity, String message) {
        showAlertDialog(activity, message, () -> XXPermissions.startPermissionActivity(activity, new ArrayList<>()));
    }
}
