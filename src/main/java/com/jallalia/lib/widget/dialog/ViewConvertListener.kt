package com.jallalia.lib.widget.dialog

/**
 * Fills a NiceDialog's views once its layout is inflated.
 */
abstract class ViewConvertListener {
    abstract fun convertView(holder: ViewHolder, dialog: BaseNiceDialog)
}
