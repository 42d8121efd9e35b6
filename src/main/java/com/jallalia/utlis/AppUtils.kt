package com.jallalia.utlis

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.blankj.utilcode.util.ActivityUtils

/**
 * The app's build facts. The channel is the manifest's meta-data CHANNEL.
 */
object AppUtils {

    private const val CHANNEL_GOOGLE = "google"
    private const val CHANNEL_YYB = "yyb"
    private const val CHANNEL_HUAWEI = "huawei"

    /**
     * "" when the package manager cannot find the app (its meta-data then cannot be read).
     */
    @JvmStatic
    fun getChannel(): String {
        val ctx = Utils.getContext()
        return try {
            ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA).metaData?.getString("CHANNEL") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun isHuaweiChannel(): Boolean = getChannel() == CHANNEL_HUAWEI

    @JvmStatic
    fun isGoogleChannel(): Boolean = getChannel() == CHANNEL_GOOGLE

    @JvmStatic
    fun isYybChannel(): Boolean = getChannel() == CHANNEL_YYB

    /**
     * "" when the package manager cannot find the app.
     */
    @JvmStatic
    fun getAppVersionName(): String {
        val ctx = Utils.getContext()
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun isAppDebug(): Boolean = Utils.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    @JvmStatic
    fun exitApp() {
        ActivityUtils.finishAllActivities()
    }

    /**
     * 0 when the package manager cannot find the app.
     */
    @JvmStatic
    fun getAppVersionCode(): Int {
        val ctx = Utils.getContext()
        return try {
            @Suppress("DEPRECATION")
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    /** The manifest's application meta-data under key, "" when missing. */
    @JvmStatic
    fun getMateDataKey(key: String): String {
        val ctx = Utils.getContext()
        return try {
            ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The MD5 of the app's first signing certificate as hex, "" when it cannot be read. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getAppSignatureMD5(): String {
        val ctx = Utils.getContext()
        return try {
            val sig = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES).signatures?.firstOrNull()
                ?: return ""
            java.security.MessageDigest.getInstance("MD5").digest(sig.toByteArray()).joinToString("") { "%02x".format(it) }
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The Activity that context is or wraps, null for none. */
    @JvmStatic
    fun scanForActivity(context: android.content.Context?): android.app.Activity? = when (context) {
        is android.app.Activity -> context
        is android.content.ContextWrapper -> scanForActivity(context.baseContext)
        else -> null
    }
}
