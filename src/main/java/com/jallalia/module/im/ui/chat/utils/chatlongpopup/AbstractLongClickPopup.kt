package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.utlis.ToastUtil

/**
 * The menu a long press on a chat message opens: a row of actions shown just above the pressed
 * point. Subclasses add their actions in the order they should appear, then call show().
 * Closing it for any reason calls dismissCallBack.
 */
abstract class AbstractLongClickPopup(
    protected val context: Context,
    protected val baseMessage: BaseMessage,
    private val point: Point
) : PopupWindow(context) {

    /** Called after the message was deleted from this menu. */
    var delCallBack: (() -> Unit)? = null

    /** Called whenever the menu closes. */
    var dismissCallBack: (() -> Unit)? = null

    /** Called after the message was withdrawn from this menu. */
    var withdrawCallBack: (() -> Unit)? = null

    private val actions: LinearLayout

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_chat_long, null)
        actions = contentView.findViewById(R.id.ll_actions)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        setOnDismissListener { dismissCallBack?.invoke() }
    }

    /**
     * Adds one action; a tap closes the menu and runs it.
     */
    protected fun addAction(textRes: Int, action: () -> Unit) {
        val item = LayoutInflater.from(context).inflate(R.layout.item_popup_chat_long, actions, false) as TextView
        item.setText(textRes)
        item.setOnClickListener {
            dismiss()
            action()
        }
        actions.addView(item)
    }

    /**
     * Shows the menu centred above the pressed point, or below it when there is no room above.
     * Nothing shows without actions or when the screen is going away.
     */
    protected fun show() {
        if (actions.childCount == 0) return
        val activity = context as? Activity ?: return
        if (activity.isFinishing) return
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = contentView.measuredWidth
        val h = contentView.measuredHeight
        val screenWidth = context.resources.displayMetrics.widthPixels
        val x = (point.x - w / 2).coerceIn(0, (screenWidth - w).coerceAtLeast(0))
        val y = if (point.y - h > 0) point.y - h else point.y
        showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, x, y)
    }

    /**
     * Closes the menu when it belongs to the message with that serverId.
     */
    fun dismissByServerId(serverId: Long?) {
        if (isShowing && baseMessage.message?.serverId == serverId) dismiss()
    }

    /**
     * Puts text on the clipboard and says so.
     */
    protected fun copy(text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        ToastUtil.showShort(R.string.screens_copied)
    }
}
