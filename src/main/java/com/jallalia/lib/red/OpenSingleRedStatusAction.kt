/*
 * Status callback that hands the received status, along with the values stored at construction, to
 * client.nextOpenSingleRed.
 */
package com.jallalia.lib.red

import android.app.Activity

import com.jallalia.lib.red.callBack.PacketRedStatusBack

internal class OpenSingleRedStatusAction(
    private val client: WalletClient,
    private val listener: PacketRedStatusBack,
    private val redNo: String,
    private val context: Activity,
    private val senderId: Long,
    private val redTitle: String,
    private val isNew: Boolean
) : ((Int?, String) -> Unit) {
    /**
     * msg is ignored, and a null status is passed on unchanged for nextOpenSingleRed to handle.
     */
    override fun invoke(status:Int?, msg: String) {
        client.nextOpenSingleRed(
            status,
            listener,
            redNo,
            context,
            senderId,
            redTitle,
            isNew
        )
    }
}
