package com.jallalia.lib.api.rtc

/**
 * One call signal, carried as the JSON content of a call message (IMElemType Call, CallVideo or
 * GroupCall): the media room and its token, what happened (status, one of RtcMsgCons), the call's
 * length in seconds once it ended (time), the call's id (rtcId), the members of a group call
 * (ids, comma separated), the call's length limit (voiceLen, -1 none), whether the callee's phone
 * is silent (isMute, with RTC_CALLEE_RING_STATUS), and who sent it (selfId).
 */
data class BeanRtcMsg(
    var room: String = "",
    var token: String = "",
    var status: Int = 0,
    var time: Long = 0,
    var rtcId: String = "",
    var ids: String = "",
    var voiceLen: Long = -1,
    var isMute: Boolean = false,
    var selfId: Long = 0,
) {
    // Set on a record of a call that was missed, until it has been called back
    var needCallBack: Boolean = false
}
