package com.jallalia.utlis.extend

import androidx.annotation.StringRes
import com.jallalia.lib.app.BaseApp
import com.jallalia.utlis.DensityUtil

/**
 * The app's string with this id.
 */
fun string(@StringRes id: Int): String = BaseApp.instance().getString(id)

@JvmName("stringOf")
fun @receiver:StringRes Int.string(): String = string(this)

/**
 * dp to pixels on this device, rounded.
 */
fun dpx(dp: Int): Int = DensityUtil.dp2px(BaseApp.instance(), dp)
