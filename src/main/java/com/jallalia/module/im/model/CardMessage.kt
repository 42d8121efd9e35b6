/*
 * Wraps a contact-card chat message, keeping the card as a JSON-serialized MsgCard in the msg
 * field of an IMBeanMessage. The message is either taken as received or built from contact fields
 * for sending. The card property decodes that JSON on every read. showMessage uses one decoded
 * copy to fill the inflated card view, pick the avatar and style the account line, then attaches a
 * click that opens the contact page. Both summaries start from the same localized label, and only
 * the full one appends the card's nickname.
 */
package com.jallalia.module.im.model

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgCard
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.string
import com.jallalia.lib.extend.toBoolean

open class CardMessage : BaseMessage {
    constructor(message : IMBeanMessage) : super() {
        this.message = message
    }

    /**
     * Builds an outgoing card marked as self and stamped with server time. In showMessage,
     * concealAccount equal to 1 hides the account, and number_type is read as a boolean to choose
     * the highlighted style.
     */
    constructor(contactId: Long, name: String, icon: String,
                account:String="", number_type:Int=0, concealAccount:Int = 0) : super() {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(MsgCard(contactId, name, icon, account, number_type, concealAccount))
        message?.contentType = IMElemType.Card
        message?.self = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun getSummaryFull(): String {
        return Utils.getContext().getString(R.string.im_summary_they_card)+(card?.nickname ?: "")
    }

    override fun getSummary(): String {
        // Unlike getSummaryFull, this returns the label alone without the nickname.
        return Utils.getContext().getString(R.string.im_summary_they_card).toString()
    }

    /**
     * Decodes anew on each access, so every read returns a separate object. Returns null when msg
     * is empty or the JSON fails to parse; the exception is printed and not rethrown.
     */
    val card:MsgCard? get() {
        var card: MsgCard? = null
        val json = message?.msg
        if (!TextUtils.isEmpty(json)) {
            try {
                card = JsonUtils.defaultGson.fromJson(json, MsgCard::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return card
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // The view is inflated without a parent and only attached to bubbleView near the end,
        // after its fields are filled.
        var view = LayoutInflater.from(context).inflate(R.layout.item_msg_card, null)

        val iv_icon = view.findViewById(R.id.iv_icon) as ImageView
        val tv_name = view.findViewById(R.id.tv_name) as TextView
        val tv_account = view.findViewById(R.id.tv_account) as TextView
        val tv_title = view.findViewById(R.id.textView4) as TextView
        tv_title.setBackgroundResource(R.drawable.bg_message_card_title)

        // Read once into a local so every field comes from one decode. When it is null, the name,
        // account and icon keep the layout's defaults.
        val memberCard = card
        if (memberCard != null) {

            tv_name.text = memberCard.nickname
            val memberId = memberCard.userId
            val myId =  UserInfoUtils.getInstance().userId
            // The user's own card shows the card's icon. For anyone else, the stored friend avatar
            // wins when the friend is known and the avatar is non-null; otherwise the card icon is
            // used. For example, a known friend whose avatar is null still gets the card icon.
            var icon:String? = if (myId != null && memberId==myId) {
                memberCard.usericon
            }else {
                val friendInfo = IMFriendsManager.getInstance().getFriendInfo(memberCard.userId)
                if (null != friendInfo) {
                    friendInfo.avatar ?: memberCard.usericon
                }else {
                    memberCard.usericon
                }
            }
            ImageLoader.loadAvatar(icon, iv_icon)
            //账号
            memberCard.apply {
                // A concealed account shows placeholder text in the sub-text colour and removes
                // any end drawable.
                if (concealAccount==1) {
                    tv_account.setTextColor(color(R.color.theme_sub_text_color))
                    tv_account.text = string(R.string.base_vip_conceal_account)
                    tv_account.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                }else {
                    // A null account leaves whatever text the layout defines.
                    if (account!=null) {
                        tv_account.text = account
                    }
                    // A true number_type gets green text with the logo drawable at the end;
                    // otherwise the default text colour and no drawable.
                    if (number_type.toBoolean()){
                        tv_account.setTextColor(color(R.color.green_00d394))
                        tv_account.setCompoundDrawablesWithIntrinsicBounds(0,0,
                                R.drawable.liang_logo_green,0)
                    }else {
                        tv_account.setTextColor(color(R.color.theme_text_color2))
                        tv_account.setCompoundDrawablesWithIntrinsicBounds(0,0,
                                0,0)
                    }
                }
            }
        }

        //个人名片
        bubbleView.setOnClickListener {
            NewContactInfoActivity.go(context, 4, memberCard?.userId!!, memberCard?.nickname, memberCard.usericon,
                    context.getString(R.string.add_friend_way_share, friendInfo?.getFriendName()), null, "fri_card",
                    null,null,null,friendInfo?.getFriendName().toString())
        }
        // Outgoing and incoming cards use different bubble layers, chosen by isSelf.
        bubbleView.setBackgroundResource(if (isSelf) R.drawable.layer_card_to else R.drawable.layer_card_from)
        bubbleView.addView(view)

        // Called after the card view has been added to the bubble.
        initTimerClear(holder)
    }

}
