package com.jallalia.module.rtcui

import com.jallalia.rtc.core.status.RtcMemberStatus

/**
 * The other side of a call (or one member of a group call): id, name and avatar, and where the
 * member is in the call.
 */
class RtcMemberInfo(
    var id: Long,
    var friendName: String = "",
    var icon: String = "",
    var rtcStatus: RtcMemberStatus = RtcMemberStatus.WAITING,
)
