package com.jallalia.module.setting.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import com.jallalia.lib.R
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.utlis.IntentUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

/**
 * Looks for a newer release of the app (the version list of the SaaS service) and offers it: its
 * notes, and its download page in the browser. A forced release can't be put off.
 */
class VersionUtils private constructor() {

    /**
     * showTip: say so when this is the newest; inner: internal builds count too; forceOnly: offer
     * only a forced release; showDialog: offer it (false only checks).
     */
    @JvmOverloads
    fun checkVersion(
        activity: Activity,
        showTip: Boolean,
        inner: Boolean = false,
        forceOnly: Boolean = false,
        showDialog: Boolean = true
    ) {
        SassHttpApi.getInstance().versionList(1, 1, if (inner) 1 else 0).subscribeRes({ code, msg, _ ->
            Mloger.e("版本检测失败 $code $msg")
            if (showTip) ToastUtil.showShort(msg)
        }) { list ->
            // an answer without data counts as no release
            val newest = list?.maxByOrNull { it.versionCode }
            if (newest == null || newest.versionCode <= installedCode(activity) || (forceOnly && newest.force != 1)) {
                if (showTip) ToastUtil.showShort(R.string.utils_version_latest)
                return@subscribeRes
            }
            if (!showDialog || activity.isFinishing) return@subscribeRes
            val builder = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.utils_version_found, newest.versionName))
                .setMessage(newest.content)
                .setCancelable(newest.force != 1)
                .setPositiveButton(R.string.utils_version_update) { _, _ ->
                    activity.startActivity(IntentUtils.getBrowserIntent(newest.url))
                }
            if (newest.force != 1) builder.setNegativeButton(R.string.utils_version_later, null)
            builder.show()
        }
    }

    private fun installedCode(activity: Activity): Long = try {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        0L
    }

    companion object {
        @JvmField
        val instance = VersionUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
