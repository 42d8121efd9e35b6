package com.jallalia.lib.framework.widget.magicIndicator

import android.view.View

/**
 * What a MagicIndicator shows: a view of the pages' titles that follows the selected page.
 */
interface IPagerNavigator {
    fun getView(): View
    fun onPageSelected(position: Int)
}
