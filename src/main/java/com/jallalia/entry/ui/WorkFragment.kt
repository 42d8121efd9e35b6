/*
 * Shows the page from HttpCons.getWorkBench() in an X5WebView below a title pushed under the
 * status bar, and destroys that web view when the fragment's view is torn down.
 */
package com.jallalia.entry.ui

import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.jallalia.entry.R
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.widget.X5WebView

class WorkFragment : BaseFragment() {

    override fun getContentViewId(): Int {
        return R.layout.fragment_work
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()

        BarUtils.addMarginTopEqualStatusBarHeight(view!!.findViewById<TextView>(R.id.tv_title))
        view!!.findViewById<X5WebView>(R.id.work_webview).loadUrl(HttpCons.getWorkBench())

    }
    override fun onDestroyView() {
        // view!! throws if the fragment has no view at this point.
        view!!.findViewById<X5WebView>(R.id.work_webview).destroy()
        // 确保调用 super 的 onDestroyView 在最后
        super.onDestroyView()
    }
}
