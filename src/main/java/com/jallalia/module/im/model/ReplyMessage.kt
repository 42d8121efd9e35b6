/*
 * Renders a reply bubble in which the quoted original text (sc) sits in a collapsible box above
 * the reply content (rc). One constructor wraps a received IMBeanMessage; the other builds an
 * outgoing one by serializing a MsgReply to JSON. showMessage inflates the reply layout and colors
 * it by isSelf. It labels the sender with the group member remark and shows the quoted text
 * collapsed or expanded according to isShowAll. Tapping the quoted box toggles that state. A long
 * reply whose full text is not yet loaded shows a load-more line, and tapping the bubble asks
 * MessageTextManager to fetch the full content. getReplyText parses the stored JSON and also feeds
 * both summaries.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgReply
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.sticket.widght.EmojiTextView
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor

@Deprecated(message = "废弃 3.6.0版本")
open class ReplyMessage : SelectableMessage {

    /**
     * The full summary is the same as the short one.
     */
    override fun getSummaryFull(): String {
        return summary;
    }

    /**
     * Yields the reply content rc, or an empty string when the JSON is missing or cannot be
     * parsed.
     */
    override fun getSummary(): String {
        return getReplyText()?.rc ?: "";
    }

    constructor(message: IMBeanMessage) : super() {
        setMessage(message);
    }

    /**
     * Builds a message for the local user: the reply is stored as JSON in msg, marked as a Reply
     * sent by self and stamped with the server time.
     */
    constructor(msg: MsgReply) : super() {
        setMessage(IMBeanMessage());


        getMessage()?.msg = JsonUtils.getJsonStr(msg);
        getMessage()?.contentType = IMElemType.Reply;
        getMessage()?.isSelf = true;
        getMessage()?.createTime = TimeUtils.getServerMillis()
    }

    /**
     * Lives on the message object rather than on the views, so the expand state survives when
     * showMessage rebuilds the views for a recycled row.
     */
    private var isShowAll: Boolean = false;

    /**
     * Each call inflates a fresh view tree, wires it up and appends it to bubbleView.
     */
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.item_msg_reply, null)
        val tvSender: TextView = view.find(R.id.tv_sender)
        val clReference: ConstraintLayout = view.find(R.id.cl_reference)
        val tvReplyC: AutoLinkTextView = view.find(R.id.tv_reply_c)
        val ftSend: FrameLayout = view.find(R.id.ft_send)
        val ivOpen: ImageView = view.find(R.id.iv_open)
        (bubbleView as? CusRelativeLayout)?.setUseTransparent(true)

        val childView = inflater.inflate(R.layout.item_msg_reply_child_text, null)
        val tvSendC: EmojiTextView = childView.find(R.id.tv_send_c)
        // Clears whatever the layout placed in ft_send, so the text child is its only content.
        ftSend.removeAllViews()
        ftSend.addView(childView)
        EmojixUtils.wrapView(tvReplyC);
        EmojixUtils.wrapView(tvSender);
        EmojixUtils.wrapView(tvSendC, 0.1);

        tvReplyC.isDestroy(false)
        tvReplyC.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)

        if (isSelf()) {
            clReference.backgroundResource = R.drawable.rect_green_284057_round14
            tvReplyC.textColor = ContextCompat.getColor(context, R.color.green_284057)
            tvSender.textColor = ContextCompat.getColor(context, R.color.green_284057)
            tvSendC.setTextColor(ContextCompat.getColor(context, R.color.green_284057))
        } else {
            clReference.backgroundResource = R.drawable.rect_gray_f7f7f8_round14
            tvReplyC.textColor = ContextCompat.getColor(context, R.color.theme_text_color)
            tvSender.textColor = ContextCompat.getColor(context, R.color.theme_text_color2)
            tvSendC.setTextColor(ContextCompat.getColor(context, R.color.theme_text_color2))
        }
        // The expand icon is shown only when the quoted text is ellipsized. It shows take-back
        // when already expanded (maxLines not 1) and open when collapsed. invisible keeps the
        // icon's space so the layout does not shift.
        tvSendC.setTextControlListener(object : EmojiTextView.TextControlListener {
            override fun control(hasEllipse: Boolean) {
                if (hasEllipse) {
                    visible(ivOpen)
                    if (tvSendC?.maxLines != 1) {
                        ivOpen.imageResource = R.drawable.chat_icon_takeback_blue
                    } else {
                        ivOpen.imageResource = R.drawable.chat_icon_open_blue
                    }
                } else {
                    invisible(ivOpen)
                }
            }

        })
        val replyMessage = getReplyText()
        if (replyMessage != null) {
            // The sender is looked up as a member of the group identified by this message's
            // chatId, using the quoted message's sid.
            tvSender.text = "${IMGroupManager.getInstance().getGroupMemberRemark(getMessage()?.chatId!!, replyMessage.sid)}"
            if (isShowAll) {
                tvSendC.maxLines = Int.MAX_VALUE
                tvSendC.text = replyMessage.sc
            } else {
                tvSendC.maxLines = 1
                tvSendC.text = replyMessage.sc?.replace("\n", " ")
            }
            // A long-text reply has a bigUrl and an isDown that is null or false. It appends a
            // load-more line, highlighted via the second argument. Tapping the bubble then loads
            // the full text, and long press is turned off.
            if (!TextUtils.isEmpty(replyMessage.bigUrl) && ((replyMessage.isDown == null) || replyMessage.isDown == false)) {// 长文本
                tvReplyC.setText("${replyMessage.rc}\n${Utils.getContext().getString(R.string.im_click_to_load_more)}", Utils.getContext().getString(R.string.im_click_to_load_more), TextView.BufferType.SPANNABLE)
                bubbleView.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(getMessage())
                }
                tvReplyC.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(getMessage())

                }
                tvReplyC.isClickable = false
                bubbleView.isLongClickable = false;
                bubbleView.isClickable = true;
            } else {
                // For plain text, links are detected, but tapping them does nothing. The text view
                // mirrors the parent's pressed state, and long press is left to dealWithLongClick
                // with the reply content.
                tvReplyC.text = replyMessage.rc
                bubbleView.isClickable = false;
                tvReplyC.isClickable = false
                tvReplyC.isLongClickable = false;
                tvReplyC.isDuplicateParentStateEnabled = true
                // 链接点击不做处理
                tvReplyC.setAutoLinkOnClickListener { autoLinkMode, matchedText -> }
                dealWithLongClick(tvReplyC, bubbleView, replyMessage.rc, false);
            }
            // Each tap flips between one line and unlimited lines, swaps the icon and records the
            // state in isShowAll, so the next rebind restores it.
            clReference.setOnClickListener(View.OnClickListener {
                if (tvSendC?.maxLines == 1) {
                    tvSendC?.maxLines = Int.MAX_VALUE
                    ivOpen.imageResource = R.drawable.chat_icon_takeback_blue
                    isShowAll = true
                    tvSendC?.text = replyMessage.sc
                } else {
                    tvSendC?.maxLines = 1
                    ivOpen.imageResource = R.drawable.chat_icon_open_blue
                    isShowAll = false
                    tvSendC?.text = replyMessage.sc?.replace("\n", " ")
                }
            })
        }

        bubbleView.addView(view);
        initTimerClear(holder)
    }

    /**
     * Returns null when the message body is empty or Gson throws; the exception is only printed.
     */
    fun getReplyText(): MsgReply? {
        var replyMessage: MsgReply? = null
        if (!TextUtils.isEmpty(getMessage()?.msg)) {
            try {
                replyMessage = JsonUtils.getDefaultGson().fromJson(getMessage()?.msg, MsgReply::class.java);
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return replyMessage
    }


}
