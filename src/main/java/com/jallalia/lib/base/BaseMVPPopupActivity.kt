package com.jallalia.lib.base

import android.os.Bundle
import com.jallalia.lib.framework.presenter.XPresenter

/**
 * An MVP screen that opens as a sheet over the bottom of the screen (IPopupActivity);
 * restoreFullWindow and isPopStyle = false make it full screen.
 */
abstract class BaseMVPPopupActivity<P : XPresenter<*>> : BaseMVPActivity<P>(), IPopupActivity {

    override var isPopStyle: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isPopStyle) changeToPopupWindow(this)
    }
}
