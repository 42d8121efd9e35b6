package com.jallalia.module.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task

/**
 * 长连接接口: 群相册 (a group's photo album). The callbacks are answered on the main thread.
 */
object GroupAlbumApi {

    /** The group's uploads, newest first. */
    fun albumList(groupId: Long): SocketDataBack<List<BeanGroupAlbum>> =
        sendBase64Task("/group/album/list", hashMapOf("group_id" to groupId),
            object : TypeToken<List<BeanGroupAlbum>>() {}.type, true)

    /** One upload of images ({image, width, height}) with content. */
    fun albumAdd(groupId: Long, content: String, images: List<Map<String, Any>>): SocketDataBack<JsonElement> =
        sendBase64Task("/group/album/add", hashMapOf("group_id" to groupId, "content" to content, "images" to images),
            JsonElement::class.java, true)

    /** Deletes the photos ids of the uploads albumIds. */
    fun albumDelete(groupId: Long, albumIds: Collection<Long>, ids: List<Long>): SocketDataBack<JsonElement> =
        sendBase64Task("/group/album/delete", hashMapOf("group_id" to groupId, "album_ids" to albumIds.toList(), "ids" to ids),
            JsonElement::class.java, true)

    /** Answers code 402 when one of the photos ids (of the uploads albumIds) is gone. */
    fun albumCheck(groupId: Long, albumIds: Collection<Long>, ids: List<Long>): SocketDataBack<JsonElement> =
        sendBase64Task("/group/album/check", hashMapOf("group_id" to groupId, "album_ids" to albumIds.toList(), "ids" to ids),
            JsonElement::class.java, true)
}
