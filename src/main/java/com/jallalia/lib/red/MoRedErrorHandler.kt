/*
 * Turns an error callback into WalletClient.getRedFail. It passes only errMsg and ignores code and
 * data.
 */
package com.jallalia.lib.red

import com.google.gson.JsonElement

class MoRedErrorHandler(private val client: WalletClient) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(code: Int, errMsg: String, data: JsonElement?) {
        client.getRedFail(errMsg)
    }
}
