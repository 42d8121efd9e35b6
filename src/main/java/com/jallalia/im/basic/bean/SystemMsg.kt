package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMSystemType

/**
 * The bodies of system messages. A system message's msg is a systemInfo: its type and sysMsg, a
 * plain text or, for most types, one of the beans below as JSON.
 */
class SystemMsg {

    /**
     * The wrapper every system message carries: sysType (null when the code is unknown) and sysMsg.
     */
    class systemInfo(
        var sysType: IMSystemType? = null,
        var sysMsg: String = ""
    )

    /**
     * "X received your red packet" (cloud packets): the other user, end 1 when the packet is now
     * all taken, no the packet's number.
     */
    class systemRed(
        var contactId: Long? = null,
        var end: Int? = null,
        var no: String = ""
    )

    /**
     * "X received your red packet" (wallet packets): who sent the packet, its number and its kind.
     */
    class SystemRedCoin(
        @get:JvmName("senderId")
        var senderId: Long? = null,
        var orderNo: String = "",
        var packetType: Int = 0
    ) {
        fun getSenderId(): Long? = senderId
    }

    /**
     * An announcement: title, content and picture; t 0 a text card, 1 a picture card, 2 a picture
     * card whose content is a link to open; sendTime when it was sent (0 for the message's time).
     */
    class sysNotice(
        var title: String = "",
        var content: String = "",
        var pic: String = "",
        var t: Int = 0,
        var sendTime: Long = 0
    )

    /**
     * An announcement of several pictures: per entry a title, a picture, a content and its kind
     * (ts 2: the content is a link to open).
     */
    class sysMultiImage(
        var titles: List<String> = listOf(),
        var pics: List<String> = listOf(),
        var contents: List<String> = listOf(),
        var ts: List<String> = listOf()
    )

    /**
     * The notice of a sign-in on another device: its title and text.
     */
    class SysLoginNotification(
        var title: String = "",
        var content: String = ""
    )

    /**
     * The version notice: type 1 when a newer version can be installed, the version's name and its
     * release notes (lines separated by a written \n).
     */
    class MsgVersion(
        var type: Int = 0,
        var versionName: String = "",
        var content: String = ""
    )

    /**
     * The notice of a refund: its amount in cents, how it was refunded, why, when it arrived and
     * the remark.
     */
    class SystemRefundDetail(
        var amount: Long = 0,
        var refundWay: String = "",
        var reason: String = "",
        var refundTime: String = "",
        var remark: String = ""
    )

    /**
     * Who let a member join a group: the ids of sysMsg (one id, the member's own: by QR code).
     */
    class systemGroupAuth(
        var idNames: List<String>? = null
    )

    /**
     * A member joined a group: join_type 0 invited by a friend, 2 by QR code, 4 by a group code,
     * 7 by search; user_ids the members who joined.
     */
    class systemGroupAuthNew(
        var join_type: Int = 0,
        var user_ids: List<Long>? = null
    )

    /**
     * A call interrupted by another app: the chat to call back and whether it was a voice call.
     */
    class RtcInterruptedMsg(
        var chatId: Long = 0,
        var voiceRtc: Boolean = false
    )

    /**
     * A screenshot was taken in the chat: when, and whether the user may ask to clear the history.
     */
    class ScreenshotAsk(
        var time: Long = 0,
        var enable: Boolean = false
    )

    /**
     * The answer to a ScreenshotAsk: clear the history, carrying the ask's time.
     */
    class ScreenshotDelete(
        var time: Long = 0
    )

    /**
     * An invitation to turn on clearing read messages: its id, the time (1: at once, otherwise
     * seconds) and its status (0 waiting, 1 accepted, 2 refused).
     */
    class TimerClearInvite(
        var invite_id: Long = 0,
        var time: Int = 0,
        var status: Int = 0
    )

    /**
     * Clearing read messages of a single chat turned on or off: msg the text to show (when given),
     * status 1 on, time the seconds after which read messages disappear.
     */
    class sysSingleTimerClear(
        var msg: String? = null,
        var status: Int? = null,
        var time: Int? = null
    )

    /**
     * The notice of a super group's renewal or expiry. No caller reads a field of it.
     */
    class sysSuperGroup

    /**
     * A withdrawn message: when it was withdrawn.
     */
    class systemRevoke(
        var time: Long = 0
    )
}
