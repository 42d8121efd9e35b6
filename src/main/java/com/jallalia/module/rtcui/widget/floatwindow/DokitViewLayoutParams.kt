package com.jallalia.module.rtcui.widget.floatwindow

import android.view.ViewGroup

/**
 * Start position (px from the top left) and size of a floating view.
 */
class DokitViewLayoutParams {
    @JvmField var x = 0
    @JvmField var y = 0
    @JvmField var width = WRAP_CONTENT
    @JvmField var height = WRAP_CONTENT

    companion object {
        const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT
        const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
