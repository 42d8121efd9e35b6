package com.jallalia.lib.red

import android.app.Activity
import android.content.Context
import com.tencent.mars.xlog.Mloger
import com.jallalia.utlis.ToastUtil
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Starts the wallet screen named className with the extras params. A screen not in the build tells
 * the user the feature is unavailable and nothing opens.
 */
internal fun Context.startWalletScreen(className: String, vararg params: Pair<String, Any?>) {
    val cls = try {
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        Mloger.d("钱包界面不可用: $className")
        ToastUtil.showShort(R.string.im_feature_temporarily_unavailable)
        return
    }
    @Suppress("UNCHECKED_CAST")
    AnkoInternals.internalStartActivity(this, cls as Class<out Activity>, arrayOf(*params))
}

internal const val RED_UI = "com.jallalia.lib.red.ui.wallet.red."
internal const val TRANSFER_UI = "com.jallalia.lib.red.ui.wallet.transfer."
internal const val PAY_PWD_UI = "com.jallalia.lib.red.ui.wallet.setting."
