/*
 * Fetches at-mention messages from a given time and routes the result to an AtMsgPresent. A Long
 * goes to getAtMsgThing. A non-empty list is wrapped as BeanImportant items for renderLaterList,
 * and an empty list triggers renderLaterFail.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.model.MessageFactory

internal suspend fun fetchAtMsgThing(time: Long, present: AtMsgPresent) {

    val result  = IMManagerExt.instance.getIMAtMessageExt().getAllAtMsg(time)
    // A result that is neither a Long nor a MutableList produces no callback.
    when(result){
        is Long -> {
            present.getAtMsgThing(result)
        }

        is MutableList<*> -> {
            if (!result.isEmpty()) {
                val temp = mutableListOf<BeanImportant>()
                result.forEach {
                    // Each element must be an IMBeanMessage that MessageFactory maps to a non-null
                    // message, or the cast or !! throws.
                    temp.add(BeanImportant(MessageFactory.getMessage(it as IMBeanMessage)!!))

                }
                present.mView.renderLaterList(temp)
            } else {
                present.mView.renderLaterFail()
            }
        }
    }
}
