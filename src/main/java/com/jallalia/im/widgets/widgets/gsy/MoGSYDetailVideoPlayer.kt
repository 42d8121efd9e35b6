package com.jallalia.im.widgets.widgets.gsy

import android.content.Context
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * The media viewer's video player: a tap on it shows or hides its controls, and the listener of
 * setUiChangeListener hears whether they are shown now.
 */
class MoGSYDetailVideoPlayer(context: Context) : StandardGSYVideoPlayer(context) {

    private var uiChangeListener: ((Boolean) -> Unit)? = null
    private var uiShown = true

    init {
        setOnClickListener {
            uiShown = !uiShown
            uiChangeListener?.invoke(uiShown)
        }
    }

    fun setUiChangeListener(listener: (Boolean) -> Unit) {
        uiChangeListener = listener
    }
}
