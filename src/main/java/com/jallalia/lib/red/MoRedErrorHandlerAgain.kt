package com.jallalia.lib.red

import com.google.gson.JsonElement

class MoRedErrorHandlerAgain(private val client: WalletClient) : (Int, String, JsonElement?) -> Unit {
    /**
     * Same as MoRedErrorHandler: code and data are dropped, only errMsg is forwarded.
     */
    override fun invoke(code: Int, errMsg: String, data: JsonElement?) {
        client.getRedFail(errMsg)
    }
}
