/*
 * Failure callback that ignores the code and data and forwards only errMsg to client.getRedFail.
 */
package com.jallalia.lib.red

import com.google.gson.JsonElement

internal class OpenSingleRedFailed(private val client: WalletClient) :
    ((Int, String, JsonElement?) -> Unit) {
    override fun invoke(code: Int, errMsg: String, data: JsonElement?) {
        client.getRedFail(errMsg)
    }
}
