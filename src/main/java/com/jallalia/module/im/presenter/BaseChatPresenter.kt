package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.http.SocketLiveData

/**
 * A chat's presenter: sends the messages typed, picked or resent on its screen (BaseChatContract)
 * and loads the conversation's pages; its requests go over the long socket.
 */
abstract class BaseChatPresenter : SocketLiveData<BaseChatContract.View>() {

    abstract fun sendMessage(message: IMBeanMessage)

    abstract fun sendImageMess(message: IMBeanMessage)

    abstract fun sendVideoMessage(oldVideoPath: String, time: Int)

    /** The page of messages before time; the newest when time is null. */
    abstract fun getMessage(time: Long?)

    /** Sends a failed message again. */
    abstract fun sendMessageRenew(oldMsg: IMBeanMessage)
}
