/*
 * Switches the chat screen into or out of multi-select mode, depending on the Boolean it is
 * invoked with. Entering shows a cancel text in the action bar, swaps the icons and clears the
 * member count. It also hands the chat input a callback that reveals the selection bar. Leaving
 * restores the input, the action bar and both titles from the strings captured at construction,
 * unmarks every message and scrolls to the bottom. Either way it ends by telling the adapter to
 * show or hide the selection views and then redraws every row.
 */
package com.jallalia.module.im.ui.chat

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput

internal class ChatActivitySelectionMode(
    private val activity: ChatActivity,
    private val title: String,
    private val titleNumber: String,
) : (Boolean) -> Unit {

    override fun invoke(isSelected: Boolean) {
        if (isSelected) {
            // The clt_sel bar becomes visible only when the input invokes this callback, not here.
            activity.findViewById<WeChatInput>(R.id.chatInput).onHideViewListener(ChatActivitySelectionVisible(activity))
            activity.findViewById<CusActionBar>(R.id.cusActionBar).setMoreText(" ${activity.getString(R.string.base_cancel)}")
            activity.findViewById<CusActionBar>(R.id.cusActionBar).more.visible()
            activity.findViewById<CusActionBar>(R.id.cusActionBar).more.setTextColor(
                ContextCompat.getColor(
                    activity.mActivity,
                    R.color.theme_text_color
                )
            )
            // The more button's icons are cleared so only the cancel text shows.
            activity.findViewById<CusActionBar>(R.id.cusActionBar).more.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            activity.findViewById<CusActionBar>(R.id.cusActionBar).back.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.im_multi_select_search,
                0,
                0,
                0
            )
            activity.findViewById<TextView>(R.id.tv_chat_title).setTextColor(
                ContextCompat.getColor(
                    activity.mActivity,
                    R.color.theme_text_color
                )
            )
            activity.findViewById<TextView>(R.id.tv_chat_title_number).text = ""
            activity.findViewById<TextView>(R.id.tv_chat_title_number).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            activity.renderTitleAction(activity.mShowBurnAfterReading, activity.mShowScreenNotice)
        } else {
            activity.findViewById<LinearLayout>(R.id.clt_sel).gone()
            activity.findViewById<WeChatInput>(R.id.chatInput).visible()
            // When IMConfig.LOOKHE is null, the normal bar returns: the more button is shown only
            // for the SystemNotificationAccount.officalId chat, and chat info is reloaded.
            // Otherwise a close icon replaces back, and more stays hidden but keeps its space.
            if (IMConfig.LOOKHE == null) {
                activity.findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(activity.identify == SystemNotificationAccount.officalId)
                activity.findViewById<CusActionBar>(R.id.cusActionBar).setMoreImg(R.drawable.chat_icon_title_more)
                activity.findViewById<CusActionBar>(R.id.cusActionBar).setBackDrawable(R.drawable.nav_icon_back_black)
                activity.getChatInfo()
            } else {
                activity.findViewById<CusActionBar>(R.id.cusActionBar).setBackDrawable(R.drawable.icon_close)
                activity.findViewById<CusActionBar>(R.id.cusActionBar).more.invisible()
            }
            activity.findViewById<CusActionBar>(R.id.cusActionBar).setMoreText("")
            // Every loaded message loses its selection flag, so the next selection starts empty.
            activity.mDatas.forEach {
                it.multSel = false
            }
            activity.findViewById<TextView>(R.id.tv_chat_title).text = title
            activity.findViewById<TextView>(R.id.tv_chat_title_number).text = titleNumber
            activity.renderTitleAction(activity.mShowBurnAfterReading, activity.mShowScreenNotice)
            activity.scrollRVBottom()
        }
        activity.adapter.showSelView(isSelected)
        // A full refresh is used because every row's selection view and flag may have changed.
        activity.adapter.notifyDataSetChanged()
    }
}
