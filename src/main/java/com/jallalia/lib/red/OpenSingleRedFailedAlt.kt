package com.jallalia.lib.red

import com.google.gson.JsonElement

internal class OpenSingleRedFailedAlt(private val client: WalletClient) :
    ((Int, String, JsonElement?) -> Unit) {
    /**
     * Same as OpenSingleRedFailed: code and data are ignored.
     */
    override fun invoke(code: Int, errMsg: String, data: JsonElement?) {
        client.getRedFail(errMsg)
    }
}
