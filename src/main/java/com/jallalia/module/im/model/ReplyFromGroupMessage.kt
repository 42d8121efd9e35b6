/*
 * Displays a reply that quotes a message from a group chat by restyling the reply layout that the
 * parent ReplyMessageNew has already inflated. viewChildReply widens the reference box and the
 * reply text to full width, lets the sender name wrap, shows the time and group-name rows and
 * hides the expand icon. When the quoted payload is a MsgReplyFromGroup, it also fills in the
 * group name, the sender label and the colors. If the sender name and time together fit on one
 * row, the time moves onto the sender's row. getReplyText supplies that payload by parsing the
 * message JSON with Gson.
 */
package com.jallalia.module.im.model

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

import org.jetbrains.anko.find
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor

/**
 * 消息回复消息类型
 */
class ReplyFromGroupMessage : ReplyMessageNew {

    constructor(message: IMBeanMessage) : super(message) {
    }

    /**
     * Forces the inherited flag to true for every instance; nothing in this class reads it.
     */
    protected override var isShowAll: Boolean = true

    /**
     * The layout changes apply to any reply, but the text, colors and re-anchoring happen only
     * when msg is a MsgReplyFromGroup.
     */
    override fun viewChildReply(view: View, msg: MsgReplyNew) {
        val ivScrollIndex: ImageView = view.find(R.id.iv_scroll_index)
        val viewScrollIndex: View = view.find(R.id.view_scroll_index)
        val tvThisTime: TextView = view.find(R.id.tv_this_time)
        val ftSend: FrameLayout = view.find(R.id.ft_send)
        val tvSender: TextView = view.find(R.id.tv_sender)
        val qdfvGroupName: QDQQFaceView = view.find(R.id.qdfv_group_name)
        val clReference: ConstraintLayout = view.find(R.id.cl_reference)
        val llReplyParent: ConstraintLayout = view.find(R.id.ll_reply_parent)
        val ivOpen: ImageView = view.find(R.id.iv_open)
        val tvReplyC: AutoLinkTextView = view.find(R.id.tv_reply_c)

        visible(tvThisTime)
        visible(qdfvGroupName)
        gone(ivOpen)
        gone(ivScrollIndex)
        // The empty listener makes the scroll-index view clickable, so taps on it are consumed and
        // do nothing.
        viewScrollIndex.setOnClickListener {
        }
        val paramsReference: ViewGroup.LayoutParams = clReference.getLayoutParams()
        paramsReference.width = ViewGroup.LayoutParams.MATCH_PARENT
        clReference.setLayoutParams(paramsReference)
        // llReplyParent gets brand-new plain LayoutParams, so any parameters it had before are
        // replaced rather than edited.
        llReplyParent.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // A view that has not been laid out may have no params yet, so this one is changed only
        // when they exist.
        val paramsTvReplyC: ViewGroup.LayoutParams? = tvReplyC.getLayoutParams()
        if (paramsTvReplyC != null) {
            paramsTvReplyC.width = ViewGroup.LayoutParams.MATCH_PARENT
            tvReplyC.setLayoutParams(paramsTvReplyC)
        }
        // Lifts the one-line limit so long sender names wrap instead of being cut off.
        tvSender.maxLines = Int.MAX_VALUE
        tvSender.singleLine = false

        if (msg is MsgReplyFromGroup) {
            val timeStr: String = TimeUtils.getNewChatTime(msg.sendTime, true)
            val groupName: String?
            val groupBean: IMBeanGroup? = IMGroupManager.getInstance().getGroupInfoById(msg.groupId)
            if (groupBean == null) {
                groupName = null;
            } else {
                groupName = groupBean.getGroupName()
            }
            qdfvGroupName.setText(StringUtils.getString(R.string.im_from_group) + (groupName ?: msg.groupName))
            // The remark lookup uses chatId for own messages and the signed-in user's id
            // otherwise, with 0 when that id is absent.
            val sendSid: Long = if (isSelf()) {
                chatId
            } else {
                UserInfoUtils.getInstance().userId ?: 0
            }
            var message = IMGroupManager.getInstance().getGroupMemberRemark(msg.groupId, sendSid)
            // A null or empty group remark falls back to the nickname carried in the payload.
            if (message.isNullOrEmpty()) {
                message = msg.friendNickname
            }
            tvSender.text = message
            if (isSelf()) {
                qdfvGroupName.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.green_547980_70))
                tvThisTime.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.green_547980_70))
                tvSender.textColor = ContextCompat.getColor(Utils.getContext(), R.color.green_284057_65)
            } else {
                qdfvGroupName.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.theme_sub_text_color))
                tvThisTime.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.theme_sub_text_color))
                tvSender.textColor = ContextCompat.getColor(Utils.getContext(), R.color.theme_text_color2)
            }
            // Both widths are measured with the views' current text sizes, so the colors and text
            // must already be set.
            val isNeedResetLayout = isNeedResetLayout(message,timeStr,tvSender.textSize,tvThisTime.textSize)

            if (isNeedResetLayout) {
                // The time is centered vertically on tv_sender and pinned to the parent's end, and
                // every other anchor is cleared so it sits on the sender's row. ft_send is then
                // hung directly under the sender.
                val paramsTvThisTime: ConstraintLayout.LayoutParams = tvThisTime.layoutParams as ConstraintLayout.LayoutParams
                paramsTvThisTime.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                paramsTvThisTime.topToTop = R.id.tv_sender
                paramsTvThisTime.bottomToBottom = R.id.tv_sender
                paramsTvThisTime.topToBottom = ConstraintLayout.LayoutParams.UNSET
                paramsTvThisTime.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                paramsTvThisTime.startToEnd = ConstraintLayout.LayoutParams.UNSET
                paramsTvThisTime.startToStart = ConstraintLayout.LayoutParams.UNSET
                paramsTvThisTime.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                tvThisTime.setLayoutParams(paramsTvThisTime)

                val paramsFtSend: ConstraintLayout.LayoutParams = ftSend.layoutParams as ConstraintLayout.LayoutParams
                paramsFtSend.topToBottom = tvSender.id
                ftSend.setLayoutParams(paramsFtSend)
            }
        }
    }

    /**
     * 判断是否需要重新布局
     */
    private fun isNeedResetLayout(name: String?, time: String, nameSize: Float, timeSize: Float): Boolean {
        // Returns true when the name width plus the time width is less than the screen width minus
        // 189dp. For example, on a 1080px screen at density 3, 189dp is 567px, leaving 513px; a
        // 300px name and a 150px time total 450px, so the result is true. A null name is measured
        // as empty.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = nameSize
        val nameW = paint.measureText(name ?: "")
        paint.textSize = timeSize
        val timeW = paint.measureText(time)
        val allW = nameW + timeW
        return allW < ScreenUtils.getScreenWidth() - SizeUtils.dp2px(189f)
    }

    /**
     * Returns null when the message body is empty or Gson throws; the exception is only printed.
     */
    public override fun getReplyText(): MsgReplyFromGroup? {
        var replyMessage: MsgReplyFromGroup? = null
        if (!TextUtils.isEmpty(getMessage()?.msg)) {
            try {
                replyMessage = JsonUtils.getDefaultGson().fromJson(getMessage()?.msg, MsgReplyFromGroup::class.java);
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return replyMessage
    }
}
