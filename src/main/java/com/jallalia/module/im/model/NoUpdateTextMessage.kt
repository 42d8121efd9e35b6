package com.jallalia.module.im.model

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * A message of a type this version cannot show. MessageFactory has already replaced its text with
 * the "please update to view" hint, which is shown like a plain text message.
 */
class NoUpdateTextMessage(message: IMBeanMessage) : TextMessage(message)
