/*
 * Shows a group-name notice made of the sysMsg text followed by a tappable prompt that opens a
 * rename dialog. A tap is debounced and posts EventGroupNameInput for the chat. It then opens a
 * bottom input dialog pre-filled with the locally stored group name. On submit, spaces are
 * stripped; only a changed name is sent through GroupInfoPresenter, after which the dialog is
 * dismissed. The dialog field lets the input callback dismiss it and is cleared when it closes.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.util.TypedValue
import com.blankj.utilcode.util.DebouncingUtils
import com.jallalia.im.basic.event.EventGroupNameInput
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.BottomInputDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.presenter.GroupInfoPresenter
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.utlis.Utils

class SystemGroupNameMessage(message: IMBeanMessage) : BaseSystemMessage() {

    /**
     * Cached theme text size in pixels; 0 means it has not been resolved yet.
     */
    private var textSize = 0
    /**
     * The open rename dialog, or null once it has been dismissed.
     */
    var dialog: BaseNiceDialog? = null

    init {
        this.message = message
    }

    override fun getSummary(): String {
        // systemInfo comes from the base class; the prompt text is read through the application
        // context.
        return systemInfo.sysMsg+" "+ Utils.getContext().getString(R.string.im_give_group_a_name)
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            val attrs = intArrayOf(R.attr.SSmallTextSize)
            val a = context.obtainStyledAttributes(typedValue.data, attrs)
            textSize = a.getDimensionPixelSize(0, 12)
            a.recycle()
        }
        text.visible()
        // Removes spans from a previous bind so the two parts below are not duplicated.
        text.reset()
        text.setAutoBabushaText(systemInfo.sysMsg, textSize, R.color.theme_sub_text_color, false)
        text.setAutoBabushaText(
            Utils.getContext().getString(R.string.im_give_group_a_name),
            textSize,
            R.color.theme_btn_color,
            R.color.transparent, false
        ) { v ->
            showGroupNickDialog(context)
        }
        text.display()
    }

    private fun showGroupNickDialog(context: Context){
        // The shared key "group_name" drops repeat taps within 1000 ms.
        if (!DebouncingUtils.isValid("group_name", 1000)) return
        // The event is posted before the dialog opens; a missing chatId is sent as 0L.
        EventBusUtils.post(EventGroupNameInput(message?.chatId ?: 0L))
        // If the group is not cached locally, the dialog starts empty and any entered name counts
        // as a change.
        val localGroup = IMGroupManager.getInstance().getGroupInfoById(message?.chatId)
        dialog = BottomInputDialog()
            .setTitle(Utils.getContext().getString(R.string.im_group_nickname))
            .setHint(Utils.getContext().getString(R.string.im_plz_input_group_name))
            .setNeedEmpty(false)
            .setContent(localGroup?.groupname?:"")
            .setMaxInputLength(15)
            .setInputCallback { content ->
                val replace = content.replace(" ", "")
                // For example, with the current name "MyGroup", entering "My Group" strips to
                // "MyGroup", which matches, so the callback returns and the dialog stays open.
                if (replace == localGroup?.groupname) {
                    return@setInputCallback
                }
                // A new presenter is created for each submit; it receives the old name and the
                // confirmation string along with the new name.
                GroupInfoPresenter().editGroupName(
                    message?.chatId?:0L, replace, localGroup?.groupname, Utils.getContext().getString(R.string.im_already_edited)
                )
                dialog?.dismiss()
            }
            .setOnDismissListener {
                // Dropping the reference lets a later tap create a fresh dialog.
                dialog = null
            }
            .show(context)
    }
}
