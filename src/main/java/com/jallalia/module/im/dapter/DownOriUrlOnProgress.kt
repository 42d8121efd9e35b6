/*
 * Mirrors an original-image download on the page's label. It shows a whole percentage while bytes
 * arrive, then the completed text, then hides the label one second later.
 */
package com.jallalia.module.im.dapter

import android.view.View
import android.widget.TextView
import com.jallalia.lib.extend.gone
import com.jallalia.lib.imageload.pro.ProgressInfo
import com.jallalia.module.im.R

internal class DownOriUrlOnProgress (
    private val view: View,
    private val progressInfo: ProgressInfo,
    private val adapter: ChatImageAdapter
) : Any() {
    operator fun invoke() {
        // The percentage is computed before toInt, so 300 of 1200 bytes gives 25%. A zero or
        // unknown length skips the update, so nothing is divided by zero.
        if (progressInfo.contentLength > 0) view.findViewById<TextView>(R.id.tv_original)
            .text = ((progressInfo.currentbytes * 100 / progressInfo.contentLength).toInt()).toString() + "%"

        if (progressInfo.isFinish) {

            view.findViewById<TextView>(R.id.tv_original).text =
                adapter.context.getString(R.string.im_completed)
            // 1秒后隐藏
            view.findViewById<TextView>(R.id.tv_original)?.postDelayed({
                view.findViewById<TextView>(R.id.tv_original).gone()
            }, 1000)
        }
    }
}
