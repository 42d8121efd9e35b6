package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.view.View
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

/**
 * A group-send record's message as the assistant's list draws it: its layout, put in the row under
 * the receivers, and how it fills it.
 */
abstract class GSBaseMessage(val message: BeanGSMessage) {

    abstract fun getLayoutId(): Int

    abstract fun showMessage(view: View, context: Context, holder: ViewHolder)

    open fun getId(): Long = message.id
}
