/*
 * Gives an activity default helpers that turn its window into a dimmed panel anchored to the
 * bottom, return it to full height, and lift the content above the navigation bar.
 * changeToPopupWindow sizes the window and then calls addNavMargin. addNavMargin registers an
 * insets listener through isNavigationBarExist, and the first callback that passes the check adds
 * the bottom inset to the bottom margin of the content root. restoreFullWindow sets the height
 * back to the full screen but leaves the added margin and the listener in place. Implementers must
 * provide the isPopStyle state.
 */
package com.jallalia.lib.base

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.blankj.utilcode.util.BarUtils
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger

interface IPopupActivity {


    var isPopStyle: Boolean

    fun addNavMargin(activity: Activity) {
        try {
            var isAdd = false

            Mloger.d("是否需要加 Margin " + DensityUtil.isNavBarVisible(activity) + "}")
            isNavigationBarExist(activity) { b, i ->
                Mloger.d("--------------------" + b + "           " + i)
                // isAdd is captured by the listener, so the margin is added at most once per
                // addNavMargin call even though insets can be dispatched many times.
                if (!isAdd) {
                    isAdd = true
                    val child =
                        (activity.findViewById(android.R.id.content) as ViewGroup).getChildAt(0)
                    val params = child.layoutParams
                    // When the content root's params do not support margins, nothing is changed.
                    if (params is ViewGroup.MarginLayoutParams) {
                        params.setMargins(
                            params.leftMargin,
                            params.topMargin,
                            params.rightMargin,
                            params.bottomMargin + i
                        )
                    }
                }
            }
        }catch (e: Exception){
            Mloger.d("errorOn addNavMargin " + e)
        }
    }

    fun changeToPopupWindow(activity: Activity, height: Int? = null) {
        val display = activity.windowManager.defaultDisplay
        val lp: WindowManager.LayoutParams = activity.window.attributes
        val size = Point()
        display.getSize(size)
        lp.width = size.x
        // With no height given, the window is 93% of screen height; for example, a 2000 px screen
        // gives 1860 px.
        lp.height = height ?: (DensityUtil.getScreenHeight(activity) * 0.93f).toInt()
        lp.gravity = Gravity.BOTTOM
        lp.dimAmount = 0.5f
        activity.window.attributes = lp
        addNavMargin(activity)
    }

    // 判断是否有导航栏的高度
    fun getNavigationHeight(activity: Context?): Int {
        if (activity == null) {
            return 0
        }
        val resources = activity.resources
        // The system dimension is looked up by name; when it is not found, the method returns 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    // 判断是否有导航栏
    fun isNavigationBarExist(activity: Activity?, onNavigationStateListener: (b: Boolean, h: Int)->Unit) {
        if (activity == null) {
            return
        }
        val height = getNavigationHeight(activity)
        Mloger.d("-----------------" + height + "-----getNavBarHeight==>" + BarUtils.getNavBarHeight())
        // Setting this listener replaces any listener set earlier on the decor view.
        activity.window.decorView
            .setOnApplyWindowInsetsListener { view, windowInsets ->
                val b = windowInsets.systemWindowInsetBottom
                // has uses the same test as the first half of the check below, so the listener is
                // only ever called with true.
                val has = b >= height
                Mloger.e("----------b==>$b")

                // 只在底部内边距不小于导航栏高度且不超过稳定底部内边距（不含软键盘）时回调
                if (b >= height && b <= windowInsets.stableInsetBottom) {
                    onNavigationStateListener(has, b)
                }
                // The insets are returned unchanged for the view's further handling.
                windowInsets
            }
    }

    fun restoreFullWindow(activity: Activity){
        val display = activity.windowManager.defaultDisplay
        val lp: WindowManager.LayoutParams = activity.window.attributes
        val size = Point()
        display.getSize(size)
        lp.width = size.x
        lp.height = DensityUtil.getScreenHeight(activity)//高度铺满屏幕
        lp.gravity = Gravity.BOTTOM
        lp.dimAmount = 0.5f
        activity.window.attributes = lp
    }

}
