package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task

/**
 * 长连接接口: 好友关系. The callbacks are answered on the main thread.
 */
object FriendSocketApi {

    /** The users on this user's black list; code 2333 when it is empty. */
    fun relationBlackList(): SocketDataBack<List<IMBeanFriend>> =
        sendBase64Task("/relation/black_list", hashMapOf(), object : TypeToken<List<IMBeanFriend>>() {}.type, true)

    /** Takes friendId off the black list; the reply has no data. */
    fun removeBlackList(friendId: Long): SocketDataBack<JsonElement> =
        sendBase64Task("/relation/black_remove", hashMapOf("friend_id" to friendId), JsonElement::class.java, true)
}
