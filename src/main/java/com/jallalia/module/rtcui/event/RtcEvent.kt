package com.jallalia.module.rtcui.event

import com.jallalia.lib.api.rtc.BeanRtcMsg

/**
 * Posted on the EventBus for the call services and screens; msg is the call signal behind it.
 */
data class RtcEvent(val event: RtcEventEnum, val msg: BeanRtcMsg? = null)
