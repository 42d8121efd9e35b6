package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task

/**
 * 长连接接口: 私密会话 (secret conversations, opened by the user's code). The callbacks are answered on
 * the main thread.
 */
object SecretConversationApi {

    /** The time the friends were made (or stopped being) secret. */
    class BeanPrivateTime(@SerializedName("private_time") var privateTime: Long = 0)

    class BeanPrivateCode(var code: String = "")

    /** add: the friends ids become secret conversations; else they stop being ones. */
    fun secretConversation(add: Boolean, ids: List<Long>): SocketDataBack<BeanPrivateTime> =
        sendBase64Task("/relation/private/set", hashMapOf("ids" to ids, "status" to if (add) 1 else 0),
            BeanPrivateTime::class.java, true)

    /** Answers 1 when kl is the user's secret-conversation code. */
    fun checkPrivateKouling(kl: String): SocketDataBack<Int> =
        sendBase64Task("/relation/private/check", hashMapOf("kouling" to kl), Int::class.java, true)

    /** Counts an entry to the secret conversations. */
    fun analysisEnter(): SocketDataBack<JsonElement> =
        sendBase64Task("/relation/private/enter", hashMapOf(), JsonElement::class.java, true)

    /** A code that shares the secret conversations. */
    fun sharePrivateCode(): SocketDataBack<BeanPrivateCode> =
        sendBase64Task("/relation/private/share", hashMapOf(), BeanPrivateCode::class.java, true)
}
