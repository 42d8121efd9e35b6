/*
 * Renders a friend-request chat message as a card and opens the contact screen when it is tapped.
 * The friendApp getter parses the message's raw msg text as JSON into a BeanFriendApp on every
 * access, and both the summary and the card read from it. showMessage inflates the card and fills
 * in the name, avatar and greeting. It then sizes the card to the screen and wires a click handler
 * that first writes the request's status through the friends manager, then looks up the friend and
 * apply records to choose what the contact screen shows.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.hubert.guide.util.LogUtil
import com.jallalia.im.basic.bean.BeanFriendApp
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMFriendsMExt
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * <B>说明：</B><br>
 * 请求添加好友消息
 */
class FriendApplyMessage constructor(message: IMBeanMessage) : BaseMessage() {

    init {
        this.message = message
    }

    override fun getSummary(): String
        = friendApp?.name + Utils.getContext().getString(R.string.im_he_request_add_you)

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val mInflater = LayoutInflater.from(context)
        val viewContent = mInflater.inflate(R.layout.item_msg_friend_apply, null)
        val ivIcon: ImageView = viewContent.findViewById(R.id.iv_icon)
        val tvName: TextView = viewContent.findViewById(R.id.tv_name)
        val tvGreet: TextView = viewContent.findViewById(R.id.tv_greet)

        // Parsed once here so the bindings and the click handler share one snapshot instead of
        // reparsing the JSON on each property access.
        val friendApp: BeanFriendApp? = this.friendApp
        tvName.text = friendApp?.name
        ImageLoader.loadAvatar(friendApp?.icon,ivIcon)
        // When there is no greeting, the text view keeps whatever the layout gives it.
        if (friendApp?.applyMsg != null) {
            tvGreet.text = friendApp.applyMsg ?: ""
        }

        bubbleView.addView(viewContent)

        // Must come after addView: the view was inflated with a null root, so its layoutParams
        // exist only once bubbleView adds it. Width is screen width minus 40dp; for example,
        // 1080px at density 3 gives 1080 - 120 = 960px.
        viewContent.layoutParams.width =
            DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
        bubbleView.setOnClickListener {
            if (friendApp != null) {
                // Status 0 is written first; the apply record read below is fetched after this
                // call.
                IMFriendsMExt.updateFriendApplyStatus(
                    IMManagerExt.getInstance().getFriendsManager(),
                    friendApp.friendId,
                    status = 0
                )
                val friendInfo =
                    IMFriendsManager.getInstance().getFriendInfo(friendApp.friendId)
                val friendApplyById =
                    IMFriendsManager.getInstance().getFriendApplyById(friendApp.friendId)
                // A known friend whose apply status is not 1 gets 3 when the status is 2, and 4
                // otherwise, including when there is no apply record; no friend info, or status 1,
                // gives 1. For example, friend present with status 2 gives 3, and friend absent
                // gives 1.
                val requestType = if (friendInfo != null && friendApplyById?.status != 1) {
                    if (friendApplyById?.status == 2) {
                        3
                    } else {
                        4
                    }
                } else {
                    1
                }
                // Falls back to fri_cmd when no apply record exists or its method is null.
                val requestTypeStr = friendApplyById?.method ?: "fri_cmd"
                LogUtil.d("---------------requestType--------------------$requestTypeStr")
                // daysCheck is passed as null when no apply record was found.
                NewContactInfoActivity.go(
                    context,
                    requestType,
                    friendApp.friendId,
                    friendApp.name,
                    friendApp.icon,
                    friendApp.way,
                    requestType = requestTypeStr,
                    daysCheck = friendApplyById?.day3check()
                )
            }
        }
    }

    /**
     * 获得好友申请信息
     */
    val friendApp: BeanFriendApp?
        get() {
            Mloger.d(message?.msg + "")
            val msg: String = message?.msg ?: ""
            // An empty or missing msg yields null before any parsing, and a JSON failure also
            // yields null after printing the stack trace, so callers see the same null for both.
            if(TextUtils.isEmpty(msg))return null
            return try {
                JsonUtils.getDefaultGson().fromJson<BeanFriendApp>(msg, BeanFriendApp::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
}
