/*
 * Shows a voice call record in the chat as a bubble, and builds records of that kind for calls
 * placed from this side. The call's details are stored as BeanRtcMsg JSON in the message's msg
 * field. The call getter parses them on every read, and showMessage turns status, time and
 * needCallBack into the label, icon side, padding and colour. A click clears needCallBack, writes
 * the new JSON into msg and into the stored row, then starts a new call; contentType picks a group
 * or a one-to-one call.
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
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger

class CallMessage : BaseMessage {

    /**
     * Created lazily, so rendering alone never builds a presenter; one instance serves every click
     * on this record.
     */
    private val mVideoCall: VoicecallPresenter by lazy { VoicecallPresenter() }

    constructor(message: IMBeanMessage) {
        setMessage(message)
    }

    /**
     * Builds a record of a call placed from this side: the fields are packed into a BeanRtcMsg and
     * stored as JSON, which the call getter reads back later.
     */
    constructor(
        channel: String = "",
        token: String = "",
        status: Int,
        time: Long = 0,
        callId: String,
        ids: String = ""
    ) {
        setMessage(IMBeanMessage())
        message?.msg =
            JsonUtils.getJsonStr(BeanRtcMsg(channel, token, status, time, callId, ids = ids));
        // No member ids means a one-to-one call
        message?.contentType = if (TextUtils.isEmpty(ids)) IMElemType.Call else IMElemType.GroupCall;
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }


    /**
     * Same text for one-to-one and group calls and for every status.
     */
    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_voice_call)
    }

    /**
     * Parses msg afresh on each read, so each read gives a new object whose changes reach msg only
     * when serialized back, as the click handler does. A null or empty msg, or any exception while
     * parsing, yields null.
     */
    private val call: BeanRtcMsg?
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
     * Inflates a new call view on every bind and adds it to bubbleView; ivStatus comes from the
     * row holder, not from that view. When parsing gives null, no label, icon or click listener is
     * set, but the background is still applied and the empty view still added.
     */
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_msg_call, null)
        val ivStatus: ImageView? = holder.getView(R.id.iv_status)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val callMessage: BeanRtcMsg? = call
        Mloger.d("Rtc callMessage = $callMessage");
        if (null != callMessage) {

            // Status text alone, except for RTC_END_AFTER_CONNECTED, which appends a space and the
            // time formatted by TimeUtils.getTimeByDate.
            tvName.text =
                RtcMsgCons.getRtcMsgByStatus(
                    callMessage.status,
                    isSelf()
                ) +
                        if (callMessage.status == RtcMsgCons.RTC_END_AFTER_CONNECTED) " " + TimeUtils.getTimeByDate(
                    callMessage.time

                ) else ""

            // Own records put the icon on the right with padding 20 left and 12 right, mirroring
            // incoming ones, which have the icon on the left with 12 left and 20 right.
            if (isSelf()) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.chat_icon_voicecall,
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
                    R.drawable.chat_icon_voicecall_tip,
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
                    R.drawable.chat_icon_voicecall,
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

            // The listener keeps the object parsed at bind time, so after the first click its
            // needCallBack is false and later clicks skip the write until the row is bound again.
            bubbleView.setOnClickListener {
                // Clear the call-back marker and store it before calling again
                if (callMessage.needCallBack) {
                    callMessage.needCallBack = false
                    ivStatus?.visibility = View.GONE
                    message?.msg = JsonUtils.getJsonStr(callMessage)
                    IMManagerExt.getInstance().messageManager.apply {
                        // Needs the message to have a database id here, and a chat id below; both
                        // are forced with !!.
                        updateMessageInfo(
                            this@CallMessage.message?.dbId!!,
                            msg = JsonUtils.getJsonStr(callMessage)
                        )
                    }
                }
                // A group call's record calls the group's members again, as the chat's call button
                // does; any other redials one-to-one.
                if (message?.contentType == IMElemType.GroupCall) mVideoCall.goRtcGroupVoice(
                    context,
                    message?.chatId!!,
                    "session",
                    IMGroupManager.getInstance().groupManager.getGroupDBById(message?.chatId!!)?.memberIds ?: arrayListOf(),
                ) else mVideoCall.goRtcSingleVoice(
                    context,
                    message?.chatId!!,
                    "session",
                    IMElemType.Call,
                )

            }

            Mloger.d("Rtc ivStatus = ${ivStatus?.visibility} ${ivStatus} isSelf = ${message?.isSelf}");
        }
        bubbleView.setBackgroundResource(if (isSelf()) R.drawable.rect_chat_bubble_self
        else R.drawable.rect_chat_bubble_friend)

        bubbleView.addView(view)
        initTimerClear(holder)
    }


    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }
}
