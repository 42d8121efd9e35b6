package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils

/**
 * The sender of location messages (BeanLocation): the map picture at url, a local file, is
 * uploaded as a chat image; then the body carries its address. A body with an address goes as it is.
 */
class ILocationSend(msg: IMBeanMessage) : ISend(msg) {

    override fun startMake() {
        val location = try {
            JsonUtils.defaultGson.fromJson(msg.msg, BeanLocation::class.java)
        } catch (e: Exception) {
            null
        }
        if (location == null || location.url.isEmpty() || location.url.startsWith("http")) {
            back?.invoke(false)
            return
        }
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        val upType = if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATIMG else UpEnum.CHATIMG
        FileUpLoadUtils.getInstance().uploadImageFile(upType, location.url, msg.chatId, false, LocationSendCallback(msg, this, location))
    }
}
