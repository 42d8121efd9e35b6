package com.jallalia.module.contacts.viewmodel

import com.google.gson.JsonElement
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.scoket.SocketClient

/**
 * The friend-group requests on the long socket ("/relation/friend_group/..."): ok gets the answer's
 * data, fail the error text.
 */
internal fun friendGroupTask(method: String, param: Map<String, Any>, ok: (JsonElement?) -> Unit, fail: (String) -> Unit) {
    BaseTaskWrapper("/relation/friend_group/$method", param, 15000L, 1, true)
        .setOnSuss { data, _ -> ok(data as? JsonElement) }
        .setOnFail { _, msg, _ -> fail(msg ?: "") }
        .let { SocketClient.sendTask(it) }
}
