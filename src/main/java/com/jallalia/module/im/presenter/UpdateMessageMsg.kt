/*
 * Writes a message's current text to the local store, finding the stored row by the message's
 * database id.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.dbsel.IMManagerExt

/**
 * 更新消息内容
 */
internal fun ChatPresenter.updateMessageMsg(bean: IMBeanMessage) {
    val imDbViewModel = IMManagerExt.getInstance().messageManager
    imDbViewModel.updateMessageInfo(bean.dbId, msg = bean.msg);
}
