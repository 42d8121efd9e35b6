package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

/**
 * 从本地获取消息，本地没有时从网络同步后再读取
 * @param paramTime 查询时间
 * @param senderId 发送者ID
 * @return 消息列表
 */
internal suspend fun ChatPresenter.getMessageFromLocal(paramTime: Long?, senderId: Long?): List<IMBeanMessage> {
    var list: List<IMBeanMessage>
    var lastMessageTime = paramTime
    var getMessageFromNet = false
    Mloger.e("单聊:$id loadMessageFromNetworkSync local [paramTime]$paramTime [lastMessageTime]${lastMessageTime}")
    // id and type are force-unwrapped, so a null id or type throws before any network sync is
    // tried.
    list = IMManagerExt.getInstance().messageManager.getMessage(id!!, type!!, lastMessageTime, senderId)
    // 过滤后仍有消息则直接返回
    if (list.isNotEmpty()) {
        val filtered = filterMessages(list)
        if (filtered.isNotEmpty()) {
            return filtered
        }
    }
    // Repeats sync and re-read while the filtered list stays empty; any exception from either step,
    // or a sync that stored nothing new (the re-read would be the same), ends the loop.
    var storedCount = list.size
    do {
        // Reset on every pass, so only a failure in the current pass stops the loop.
        var error: Exception? = null
        try {
            loadMessageFromNetworkSync(lastMessageTime)
            try {
                list = IMManagerExt.getInstance().messageManager.getMessage(
                    id!!,
                    type!!,
                    lastMessageTime,
                    senderId
                )
                if (list.size == storedCount) getMessageFromNet = true
                storedCount = list.size
                list = filterMessages(list)
                Mloger.e("单聊:$id loadMessageFromNetworkSync local count: ${list.size} ${list.map { it.createTime }} [lastMessageTime]$lastMessageTime [paramTime]$paramTime")
            } catch (e: Exception) {
                error = e
            }
        } catch (e: Exception) {
            error = e
        }
        error?.let {
            getMessageFromNet = true
            Mloger.e("单聊:$id loadMessageFromNetworkSync error: ${it.message}")
        }
    } while (list.isEmpty() && !getMessageFromNet)
    // Only the network path waits 200 ms; a local hit above returns at once.
    delay(200)
    return list
}
