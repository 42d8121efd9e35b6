package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * Its sender withdrew msg (as it was stored before it became the notice).
 */
class EventWithDrawMsg(val msg: IMBeanMessage?)
