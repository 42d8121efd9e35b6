/*
 * Each call to send builds a body for contactId from the optional fields, registers this object on
 * EventBus, writes the frame with seq msgId and starts a sequence timer for it. The server's
 * answer, or the timer's own EventWsResponse with code 313 after SendOutTimerManager.OUT_TIME,
 * comes back to onMessageEvent and is matched by seq, which unregisters the object and calls the
 * callback once.
 */
package com.jallalia.lib.im.websocket.send

import android.content.Context
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.mo.EventWsResponse
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.Utils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One friend request sent over the IM websocket, msgType type (10 asks contactId to be a friend,
 * 20 agrees to contactId's request): the answer goes to the callback with the friend's new status
 * (code 200), or its code and text; an agreed request is marked in the local requests and the
 * friend list is pulled again (the contact lists reload).
 */
class FriendsManager(
    private val contactId: Long,
    private val remark: String?,
    private val type: Int,
    private val way: String?,
    private val whoShare: String? = null,
    private val requestType: String? = null,
    private val greet: String? = null,
    private val groupId: Long? = null,
    private val inviteCode: String? = null,
) : BaseManager() {

    private var callBack: IMDataCallBack<Int>? = null

    /**
     * Returns this so it can be chained before a send; the callback is read only when the answer,
     * a timeout or a failed write comes.
     */
    fun setIMDataCallBack(callBack: IMDataCallBack<Int>): FriendsManager {
        this.callBack = callBack
        return this
    }

    fun sendFriendsApply(context: Context) = send()

    /**
     * Sends the same frame as sendFriendsApply; the constructor's type alone decides whether it
     * applies or agrees.
     */
    fun sendFriendsAgree() = send()

    /**
     * The mask keeps the low 30 bits of the clock, so the seq is never negative and stays below
     * 2^30.
     */
    private fun send() {
        // the frame header carries the seq in 4 bytes
        msgId = System.currentTimeMillis() and 0x3fffffff
        val body = WsSendBody<Any>().apply {
            id = "$contactId"
            token = UserInfoUtils.getInstance().getTokenId()
            msgType = IMConversationType.convert(type)
            // Only the fields given are sent; e.g. with just a remark, data is a map holding
            // "remark" alone.
            data = mapOf(
                "remark" to remark, "way" to way, "who_share" to whoShare, "method" to requestType,
                "greet" to greet, "group_id" to groupId, "invite_code" to inviteCode
            ).filterValues { it != null }
        }
        // Registering before the write means an answer that comes at once still finds this
        // listener; a failed write undoes it.
        EventBusUtils.register(this)
        val sent = IMWebSocket.getInstance().sendMsg(WSEnum.opMsgSend, JsonUtils.sendGson.toJson(body), msgId)
        if (sent) {
            SendOutTimerManager.getInstance().startSequenceTimer(msgId)
        } else {
            EventBusUtils.unregister(this)
            callBack?.onError(-1, Utils.getContext().getString(com.jallalia.lib.im.R.string.im_friend_request_not_sent))
        }
    }

    /**
     * The callback and the database update run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWsResponse) {
        // Every registered manager sees every answer, so frames with another seq are left alone.
        if (event.seq != msgId) return
        EventBusUtils.unregister(this)
        if (event.code == 200) {
            // With no JSON object in data, the request's own type stands in, e.g. 20 for an agreed
            // request.
            val status = event.data?.takeIf { it.isJsonObject }?.asJsonObject?.get("status")?.asInt ?: type
            if (type == AGREE) {
                IMManagerExt.getInstance().getFriendsManager().updateFriendApply(contactId, status = 2, redStatus = 0, method = null, lastTime = null, way = null, whoShare = null, bubbleId = null)
                IMFriendsManager.getInstance().updateSessionFriendsList()
            }
            callBack?.onSuccess(status)
        } else {
            callBack?.onError(event.code, event.msg)
        }
    }

    override fun outTimer(dbId: Long) {
        EventBusUtils.unregister(this)
        // Uses -1000, apart from the -1 given when the frame could not be written.
        callBack?.onError(-1000, Utils.getContext().getString(com.jallalia.lib.im.R.string.im_friend_request_not_sent))
    }

    companion object {
        private const val AGREE = 20
    }
}
