package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * A message from the customer service (an auto reply or a notice) was stored: the
 * customer-service screen shows it.
 */
class EventReceiveCustomerSevMsg(val msg: IMBeanMessage)
