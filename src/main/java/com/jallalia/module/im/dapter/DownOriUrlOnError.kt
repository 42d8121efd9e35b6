/*
 * Shows a long download-failed toast using the adapter's context.
 */
package com.jallalia.module.im.dapter

import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil

internal class DownOriUrlOnError (private val adapter: ChatImageAdapter) : Any() {
    operator fun invoke() {
        ToastUtil.showLong(adapter.context.getString(R.string.im_download_failed))
    }
}
