package com.jallalia.lib.file.utlis

import android.app.Activity
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.jallalia.lib.file.R
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil

/**
 * Opens received files with what the system has for them.
 */
object FileOpenUtil {

    /**
     * Hands the APK at path to the system installer; from is the button the user pressed, kept
     * from a second press while the installer opens.
     */
    @JvmStatic
    fun openAPK(path: String?, from: View?, activity: Activity) {
        if (!FileUtils.isFileExists(path)) {
            ToastUtil.showShort(activity.getString(R.string.utils_file_missing))
            return
        }
        from?.isEnabled = false
        AppUtils.installApp(path)
        from?.postDelayed({ from.isEnabled = true }, 1000)
    }
}
