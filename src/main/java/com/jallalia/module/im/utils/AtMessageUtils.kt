package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.utlis.TimeUtils

/**
 * The @-me list's checks: a message's status (1 system, 2 deleted or burnt, 0 usable) and where its
 * seven days start.
 */
object AtMessageUtils {

    fun getAtMsgStatus(message: IMBeanMessage): Int = IMManagerExt.getInstance().getIMAtMessageExt().getAtMsgStatus(message)

    /** The server time seven days ago, in milliseconds. */
    fun getSevenDayAgo(): Long = TimeUtils.getServerMillis() - 7 * 86400000L
}
