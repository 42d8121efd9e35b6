package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * The user's own message to the customer service was stored: the customer-service screen shows it.
 */
class CustomerSevReceiveMsg(val message: IMBeanMessage)
