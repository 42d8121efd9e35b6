/*
 * Shows a video call record in the chat as a bubble and builds records of that kind for calls
 * placed from this side, always typed CallVideo. The call's details are stored as BeanRtcMsg JSON
 * in msg; the card getter parses them on each read, and showMessage sets label, icon side, padding
 * and colour from status, time and needCallBack. A click clears needCallBack, saves the new JSON
 * in msg and in the stored row, then starts a one-to-one video call to the chat.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx

class CallVideoMessage : BaseMessage {

    /**
     * Lazy, so the presenter is built only when a click first needs it.
     */
    private val mVideoCall: VoicecallPresenter by lazy { VoicecallPresenter() }

    constructor(message: IMBeanMessage) {
        setMessage(message)
    }

    /**
     * Takes no member ids, so every record built here is a one-to-one CallVideo message.
     */
    constructor(
        channel: String = "",
        token: String = "",
        status: Int,
        time: Long = 0,
        callId: String
    ) {
        setMessage(IMBeanMessage())
        message?.msg =
            JsonUtils.getJsonStr(BeanRtcMsg(channel, token, status, time, callId));
        message?.contentType = IMElemType.CallVideo;
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }


    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_video_call)
    }

    /**
     * Public, unlike the voice record's getter; it returns a new parsed object on every read, or
     * null when msg is null or empty or parsing throws.
     */
    val card: BeanRtcMsg?
        get() {
            var temp: BeanRtcMsg? = null
            val edData = message?.msg;

            if (!TextUtils.isEmpty(edData)) {
                try {
                    temp = JsonUtils.getDefaultGson().fromJson<BeanRtcMsg>(
                        edData,
                        BeanRtcMsg::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return temp
        }

    /**
     * Inflates a fresh call view per bind; when card is null only the background and the empty
     * view are applied, with no label or click listener.
     */
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_msg_call, null)
        val ivStatus: ImageView? = holder.getView(R.id.iv_status)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val callMessage: BeanRtcMsg? = card
        LogUtil.d("Agora callMessage = $callMessage");
        if (null != callMessage) {
            // Duration-style suffix only for RTC_END_AFTER_CONNECTED: a space plus
            // TimeUtils.getTimeByDate of the stored time; every other status shows its text alone.
            tvName.text =
                RtcMsgCons.getRtcMsgByStatus(
                    callMessage.status,
                    isSelf()
                ) +
                        if (callMessage.status == RtcMsgCons.RTC_END_AFTER_CONNECTED) " " + TimeUtils.getTimeByDate(
                    callMessage.time
                ) else ""

            // Own records carry the icon on the right with padding 20 left and 12 right; incoming
            // ones mirror this.
            if (isSelf()) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.chat_icon_videocall,
                    0
                );
                tvName.setPadding(
                    dpx(20),
                    tvName.paddingTop,
                    dpx(12),
                    tvName.paddingBottom
                );
                tvName.setTextColor(ContextCompat.getColor(context, R.color.gray_23242B))
            } else if (callMessage.status == RtcMsgCons.RTC_CANCEL || callMessage.status == RtcMsgCons.RTC_CALLEE_BUSY) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.chat_icon_videocall_tip,
                    0,
                    0,
                    0
                );
                tvName.setPadding(
                    dpx(12),
                    tvName.paddingTop,
                    dpx(20),
                    tvName.paddingBottom
                );
                tvName.setTextColor(ContextCompat.getColor(context, R.color.red_fb5858))
            } else {
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.chat_icon_videocall,
                    0,
                    0,
                    0
                );
                tvName.setPadding(
                    dpx(12),
                    tvName.paddingTop,
                    dpx(20),
                    tvName.paddingBottom
                );
                tvName.setTextColor(ContextCompat.getColor(context, R.color.gray_23242B))
            }

            // Uses the object parsed at bind time, so the database write happens on the first
            // click after a bind only.
            bubbleView.setOnClickListener {
                // Clear the call-back marker and store it before calling again
                if (callMessage.needCallBack) {
                    callMessage.needCallBack = false
                    ivStatus?.visibility = View.GONE
                    message?.msg = JsonUtils.getJsonStr(callMessage)
                    IMManagerExt.getInstance().messageManager.apply {
                        // Needs a database id on the message, forced with !!.
                        updateMessageInfo(
                            this@CallVideoMessage.message?.dbId!!,
                            msg = JsonUtils.getJsonStr(callMessage)
                        )
                    }
                }
                // Always a one-to-one redial of type CallVideo, with the chat id as target.
                mVideoCall.goRtcSingleVoice(
                    context,
                    message?.chatId!!,
                    "session",
                    IMElemType.CallVideo,
                )
            }
        }
        // Applied on every bind, whether or not the call data parsed.
        bubbleView.setBackgroundResource(if (isSelf()) R.drawable.rect_chat_bubble_self
        else R.drawable.rect_chat_bubble_friend)
        bubbleView.addView(view)
        initTimerClear(holder)
    }


    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }
}
