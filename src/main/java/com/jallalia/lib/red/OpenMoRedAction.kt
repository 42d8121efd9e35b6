/*
 * Shows the Mo red detail for redNo, either by calling client.openMoRedDetail directly or by
 * requesting it from RedSocketApi after showing progress on the main dispatcher. Request failures
 * go to MoRedErrorHandler and results go to MoRedDetailCallback.
 */
package com.jallalia.lib.red

import android.app.Activity

import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.utlis.UserInfoUtils

import kotlinx.coroutines.Dispatchers

internal class OpenMoRedAction(
    private val senderId: Long,
    private val redNo: String,
    private val redStatus: Int?,
    private val client: WalletClient,
    private val context: Activity,
    private val isNew: Boolean,
    private val listener: PacketRedStatusBack,
    private val redTitle: String
) : () -> Unit {
    override fun invoke() {
        val userId = UserInfoUtils.instance.userId
        // The sender always triggers a request, whatever redStatus holds; a null userId skips this
        // branch.
        if (userId != null && senderId == userId) {
            mLaunchJob(Dispatchers.Main) { showMoRedProgress(context) }
            RedSocketApi.moRedDetail(redNo)
                .setOnFail(MoRedErrorHandler(client))
                .setOnSuss(MoRedDetailCallback(client, listener, redNo, context, senderId, redTitle))
            return
        }
        // Other users with status 2 open the detail with no network call; a null or any other
        // status falls through to the request below.
        if (redStatus == 2) {
            client.openMoRedDetail(context, redNo, isNew)
            return
        }
        mLaunchJob(Dispatchers.Main) { showMoRedProgress(context) }
        RedSocketApi.moRedDetail(redNo)
            .setOnFail(MoRedErrorHandler(client))
            .setOnSuss(MoRedDetailCallback(client, listener, redNo, context, senderId, redTitle))
    }
}
