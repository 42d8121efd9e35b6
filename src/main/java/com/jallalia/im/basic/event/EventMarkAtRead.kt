package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * The @ message msg was read in its chat: the @-me list marks it read.
 */
class EventMarkAtRead(val msg: IMBeanMessage?)
