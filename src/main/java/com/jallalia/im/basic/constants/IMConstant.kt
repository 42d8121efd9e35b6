/*
 * Groups the app's shared constants: status codes for messages, voice, red packets, calls,
 * applications and incoming-message handling, invite and share types, key strings, and fixed text
 * and URLs. Every member sits on a singleton object, so callers compare against them directly
 * without creating an instance.
 */
package com.jallalia.im.basic.constants

object IMConstant {

    const val SEND_MSG_MAX = 1000

    const val MSG_READ_STATUS_HAVE = 0 //已读
    const val MSG_READ_STATUS_UN = 1 //未读
    const val MSG_READ_STATUS_UN_AT = 2 //@之前的消息
    const val SEND_MSG_SHOW = 50

    const val VOICE_READ_STATUS_HAVE = 0 //已读
    const val VOICE_READ_STATUS_UN = 1 //未读


    const val RED_STATUS_CAN = 1

    const val RED_STATUS_NO = 2 //已抢完

    /**
     * RED_STATUS_END and RED_STATUS_OUTTIME share the value 3, so a status of 3 matches both and
     * code cannot tell them apart.
     */
    const val RED_STATUS_END = 3 //已过期
    const val RED_STATUS_OUTTIME = 3 //已过期

    const val RED_STATUS_NO_PERMISSION = 4 //无权限领取

    const val RED_STATUS_PROHIBITED = 5 //禁止红包

    const val MSG_CALL_WAITING = 0 //呼叫中
    const val MSG_CALL_CANCEL = 1 // 已取消
    const val MSG_CALL_REFUSE = 2 //已拒绝
    const val MSG_CALL_END = 3 //已结束
    const val MSG_CALL_BUSY_LINE = 4 //忙线中
    const val MSG_CALL_OUTTIME = 5 //对方无应答

    const val MSG_DEL_STATUS_FALSE = 2



    const val APPLY_STATUS_ING = 1 //申请中

    const val APPLY_STATUS_AGREE = 2 //已同意

    const val APPLY_STATUS_EXPIRED = 3 //已过期


    /**
     * Invite type codes are neither consecutive nor in declaration order: H5 is 6, while the
     * group-number type declared before it is 7.
     */
    const val GROUP_INVITE_TYPE_NORMAL = 0 //正常入群
    const val GROUP_INVITE_TYPE_SCAN = 2 //扫码入群
    const val GROUP_INVITE_TYPE_KEY = 4 //口令入群
    const val GROUP_INVITE_TYPE_ID = 7 //群号入群
    const val GROUP_INVITE_TYPE_H5 = 6 //H5入群



    const val GROUP_NOTICE = "90989"





    const val LIPSTICK_AK = "YOUR_LIPSTICK_AK"

    const val LIPSTICK_MACHINE_URL = "http://game.chat.example/mobile.php"

    const val LIPSTICK_TITLE = "我在参加闯关赢豪礼活动，快来一起闯关吧！"

    const val LIPSTICK_CONTENT = "闯关赢豪礼，闯三关即可有机会获得品牌口红、品牌手机等豪礼"

    const val LIPSTICK_IMAGE_URL = "http://img.chat.example/rouge/game_share.jpg"

    const val LIPSTICK_ICON_URL = "http://img.chat.example/rouge/game_logo.png"

    const val LIPSTICK_APP_NAME = "闯关活动"

    /**
     * These key strings are plain vals rather than const, so they are not inlined at compile time
     * and are read as properties of the object.
     */
    val SP_IM = "im"
    val SP_USER_ID= "userId"
    val SP_USER_TOKENID= "tokent"
    val SP_HEART_BEAT = "heart"
    val SP_SOCKET = "soc"
    val SP_OFFLINE = "offline"
    val SP_OFFLINE_SINGLE = "offline_single_err"
    val SP_DB_DATA = "db_data"

    const val HEARTBEAT_REQUEST = "com.jallalia.im.HeartBeat.ACTION"

    const val RECEIVE_MSG_STATUS_SUSS = 0 //正常消息

    const val RECEIVE_MSG_STATUS_IGNORE = 1 //直接进行下一条操作

    const val RECEIVE_MSG_STATUS_REPEAT = 2 //重复消息，不做处理

    const val RECEIVE_MSG_STATUS_EXCEPTION = 3 //消息异常，做重连处理

    /**
     * This id is a Long literal, so comparisons need Long ids, and Kotlin rejects == against an
     * Int.
     */
    const val CONCACT_CUSTOMER_SEV_ID= 10001L //联系客服的id

    val WS_AUTH_FAIL_OTHER = 3

    const val SHARE_WEB_HTML5 = 1 //网页类型

    const val SHARE_WEB_APP = 2 //应用下载类型

    const val SHARE_WEB_HTML5ANDAPP = 3 //网页和下载都有的类型

}
