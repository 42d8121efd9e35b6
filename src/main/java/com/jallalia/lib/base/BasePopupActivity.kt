package com.jallalia.lib.base

import android.os.Bundle

/** A screen without a presenter that shows as a popup window over the one below (isPopStyle). */
abstract class BasePopupActivity : BaseActivity(), IPopupActivity {

    override var isPopStyle: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isPopStyle) changeToPopupWindow(this, dialogHeight())
    }

    /** The window's height; null for the default (93% of the screen). */
    open fun dialogHeight(): Int? = null
}
