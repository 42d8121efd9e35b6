package com.jallalia.lib.widget.dialog

import android.view.View

/**
 * Fills a NiceDialog's views once its layout is inflated; told when the dialog resumes and pauses.
 */
abstract class ViewConvertListener {
    abstract fun convertView(holder: ViewHolder, dialog: BaseNiceDialog)

    open fun resumeView(mRootView: View, dialog: BaseNiceDialog) {}

    open fun pauseView(mRootView: View?, dialog: BaseNiceDialog?) {}
}
