package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * A message's body changed (a red packet opened, a transfer taken ...): the chat redraws its row.
 */
class EventChatRefreshData(val message: IMBeanMessage?)
