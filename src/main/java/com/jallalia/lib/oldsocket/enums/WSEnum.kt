package com.jallalia.lib.oldsocket.enums

/**
 * The ops of the IM websocket's frame header. The client sends heartbeats, chat and request bodies
 * (WsSendBody), the auth, the signed-in-here notice and chat keyword reports; the server answers
 * each with the frame's seq, and pushes the messages for this user as opMsgReceive.
 */
enum class WSEnum(val op: Long) {
    opHeartbeat(2),
    opHeartbeatReply(3),
    opMsgSend(4),
    opMsgSendReply(5),
    opAuthSend(7),
    opAuthReply(8),
    opMsgReceive(9),
    opWebLoginSend(10),
    reportChatKeyword(11),
    /** Signs this user's web client out; the server answers opWebOutLoginReply (code 200: signed out). */
    opWebOutLoginSend(12),
    opWebOutLoginReply(13);

    companion object {
        fun convert(op: Long): WSEnum? = values().firstOrNull { it.op == op }
    }
}
