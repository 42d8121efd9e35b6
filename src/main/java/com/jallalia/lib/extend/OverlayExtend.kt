package com.jallalia.lib.extend

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Drawing over other apps: with the permission, granted runs at once and the answer is true.
 * Without it, the system page that grants it is opened and the answer is false.
 */
fun Context.checkOverlayPermission(granted: (() -> Unit)? = null): Boolean {
    if (Settings.canDrawOverlays(this)) {
        granted?.invoke()
        return true
    }
    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (intent.resolveActivity(packageManager) != null) startActivity(intent)
    return false
}
