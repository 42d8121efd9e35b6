/*
 * Wraps a PopupWindow built from a layout resource. The setters store size and behaviour,
 * createPopup inflates the layout and builds the window from them, and showAtAnchorView shows it.
 * Focus and outside-touch settings made after createPopup do not reach the built window, while the
 * dim settings are read at each show. Dimming lowers the alpha of the whole activity window, and
 * dismissing restores it to 1.
 */
package com.jallalia.lib.widget.popup

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

/**
 * A small popup menu built from a layout: shown at a view, closed by a tap outside when focus and
 * outside are enabled, the screen behind dimmed (dim value 0..1) when dimming is enabled.
 */
class EasyPopup(private val activity: Activity) {

    private var layoutRes = 0
    private var width = 0
    private var height = 0
    private var outsideEnable = false
    private var dimEnable = false
    private var dimValue = 0.7f
    private var popup: PopupWindow? = null
    private var contentView: View? = null

    fun setContentView(layoutRes: Int, width: Int, height: Int): EasyPopup {
        this.layoutRes = layoutRes
        this.width = width
        this.height = height
        return this
    }

    fun setFocusAndOutsideEnable(enable: Boolean): EasyPopup {
        outsideEnable = enable
        return this
    }

    fun setBackgroundDimEnable(enable: Boolean): EasyPopup {
        dimEnable = enable
        return this
    }

    fun setDimValue(value: Float): EasyPopup {
        dimValue = value
        return this
    }

    fun createPopup(): EasyPopup {
        val view = LayoutInflater.from(activity).inflate(layoutRes, null)
        contentView = view
        // One flag makes the window both focusable and outside-touchable.
        popup = PopupWindow(view, width, height, outsideEnable).apply {
            isOutsideTouchable = outsideEnable
            setBackgroundDrawable(ColorDrawable(0))
            // Runs on every dismiss, whatever the route, so the activity is always restored from
            // the dim.
            setOnDismissListener { setDim(1f) }
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T? = contentView?.findViewById<View>(id) as? T

    /** Shows it below (vertGravity 1) or above (2) anchor, at its start. */
    fun showAtAnchorView(anchor: View, vertGravity: Int, horizGravity: Int) {
        val p = popup ?: return
        if (dimEnable) setDim(dimValue)
        // Set by createPopup together with popup, so it is non-null once popup is.
        val content = contentView!!
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // To sit above, shift up by the anchor's height plus the content's measured height, e.g.
        // an anchor of 40 and content of 120 give -160. Any other value shows it below.
        val y = if (vertGravity == 2) -(anchor.height + content.measuredHeight) else 0
        p.showAsDropDown(anchor, 0, y)
    }

    fun dismiss() {
        popup?.dismiss()
    }

    private fun setDim(alpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }
}
