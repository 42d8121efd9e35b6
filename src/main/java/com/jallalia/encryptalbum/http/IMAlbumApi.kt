package com.jallalia.encryptalbum.http

import com.google.gson.reflect.TypeToken
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumCate
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task

/**
 * 长连接接口: 加密相册. Every answer comes on the main thread.
 */
object IMAlbumApi {

    private fun <T> send(host: String, map: HashMap<String, Any>, type: TypeToken<T>): SocketDataBack<T> =
        sendBase64Task(host, map, type.type, true)

    /** Creates the album name: data.album is the new album. */
    fun albumAdd(name: String): SocketDataBack<AlbumParentBean> =
        send("/album/add", hashMapOf("name" to name), object : TypeToken<AlbumParentBean>() {})

    /** A page of the user's albums, newest upload first. */
    fun albumList(page: Int, size: Int): SocketDataBack<AlbumListBean<AlbumParentBean>> =
        send("/album/list", hashMapOf("page" to page, "size" to size), object : TypeToken<AlbumListBean<AlbumParentBean>>() {})

    fun albumInfo(): SocketDataBack<AlbumCate> = send("/album/info", hashMapOf(), object : TypeToken<AlbumCate>() {})

    fun albumUpdate(id: Long, name: String): SocketDataBack<AlbumBean> =
        send("/album/update", hashMapOf("id" to id, "name" to name), object : TypeToken<AlbumBean>() {})

    fun albumDelete(id: Long): SocketDataBack<Any> = send("/album/delete", hashMapOf("id" to id), object : TypeToken<Any>() {})

    /** A page of the album's files, newest first. */
    fun albumItemList(page: Int, size: Int, albumId: Long): SocketDataBack<AlbumListBean<AlbumDetailBean>> =
        send("/album/item/list", hashMapOf("page" to page, "size" to size, "album_id" to albumId),
            object : TypeToken<AlbumListBean<AlbumDetailBean>>() {})

    /** Records an uploaded file in the album; the answer is the stored file. */
    fun albumItemAdd(file: AlbumDetailBean, isFirst: Boolean): SocketDataBack<AlbumDetailBean> =
        send("/album/item/add", hashMapOf("album_id" to file.album_id, "type" to file.type, "src" to file.src,
            "cover_src" to file.cover_src, "size" to file.size, "width" to file.width, "height" to file.height,
            "video_len" to file.video_len, "is_first" to isFirst), object : TypeToken<AlbumDetailBean>() {})

    fun albumItemMove(from: Long, to: Long, ids: List<Long>): SocketDataBack<Any> =
        send("/album/item/move", hashMapOf("from" to from, "to" to to, "ids" to ids), object : TypeToken<Any>() {})

    fun albumItemDelete(albumId: Long, ids: List<Long>): SocketDataBack<Any> =
        send("/album/item/delete", hashMapOf("album_id" to albumId, "ids" to ids), object : TypeToken<Any>() {})

    /** Sends an SMS code to the user's phone; code 2333: one was sent within the last minute. */
    fun albumSendSMSCode(): SocketDataBack<Any> = send("/album/sms/send", hashMapOf(), object : TypeToken<Any>() {})

    /** Checks code against the SMS code last sent. */
    fun albumValidateSMSCode(code: String): SocketDataBack<Any> =
        send("/album/sms/check", hashMapOf("code" to code), object : TypeToken<Any>() {})

    /** A page of the pictures and videos of the user's moments, newest first. */
    fun momentMediaList(page: Int, size: Int): SocketDataBack<List<BeanMomentMedia>> =
        send("/album/moment/media", hashMapOf("page" to page, "size" to size), object : TypeToken<List<BeanMomentMedia>>() {})
}
