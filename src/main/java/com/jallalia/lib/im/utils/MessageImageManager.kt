package com.jallalia.lib.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * Marks used in image-bearing system texts, and the bodies of image messages.
 */
object MessageImageManager {
    /** Stands in a "messages are cleared regularly" text where the clear icon is drawn. */
    const val THUMBNAIL_CLEAR = " [clear]"

    /** Whether the image body json (MsgImage) names an uploaded image (an http address). */
    @JvmStatic
    fun checkIsUpLoad(json: String?): Boolean = getMsgImage(json)?.url?.startsWith("http") == true

    /**
     * The body of an image message as ImageNew keeps it (MsgImage JSON): the old Image type's body
     * is the picture's address alone.
     */
    fun getMsgImageDataStr(type: IMElemType?, msg: String?): String =
        if (type == IMElemType.Image) getMsgImageDataStr(MsgImage(msg ?: "")) else msg ?: ""

    /** image as an ImageNew body; "" for none. */
    fun getMsgImageDataStr(image: MsgImage?): String = image?.let { JsonUtils.getJsonStr(it) } ?: ""

    /** An ImageNew body of the picture at url (w x h, size bytes, o 1 for the original). */
    fun getMsgImageJson(url: String, w: Int, h: Int, size: Long, o: Int): String =
        getMsgImageDataStr(MsgImage(url, w, h, size, o))

    /** The image of an ImageNew body; null when it is not one. */
    fun getMsgImage(msg: String?): MsgImage? = try {
        JsonUtils.defaultGson.fromJson(msg, MsgImage::class.java)
    } catch (e: Exception) {
        null
    }

    /** The picture's address in an ImageNew body; null for none. */
    fun getMsgImageUrl(msg: String?): String? = getMsgImage(msg)?.url

    /** Who sent the picture or video of msg: its sender; 0 without a message. */
    fun getMsgMediaDataSenderId(msg: IMBeanMessage?): Long = msg?.contactId ?: 0
}
