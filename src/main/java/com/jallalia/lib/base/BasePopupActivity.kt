package com.jallalia.lib.base

import android.os.Bundle

/**
 * A screen that opens as a sheet over the bottom of the screen (IPopupActivity).
 */
abstract class BasePopupActivity : BaseActivity(), IPopupActivity {

    override var isPopStyle: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isPopStyle) changeToPopupWindow(this)
    }
}
