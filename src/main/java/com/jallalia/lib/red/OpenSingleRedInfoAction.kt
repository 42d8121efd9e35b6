package com.jallalia.lib.red

import android.app.Activity

import com.jallalia.lib.red.bean.BeanSxRedInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.utils.RedUtils

internal class OpenSingleRedInfoAction(
    private val client: WalletClient,
    private val listener: PacketRedStatusBack,
    private val redNo: String,
    private val context: Activity,
    private val senderId: Long,
    private val redTitle: String,
    private val isNew: Boolean
) : ((BeanSxRedInfo?, String) -> Unit) {
    /**
     * A null bean counts as a failure and shows msg. Otherwise only bean.status is forwarded, as
     * RedUtils.getRedStatus reads its name.
     */
    override fun invoke(bean: BeanSxRedInfo?, msg: String) {
        if (bean != null) {
            client.nextOpenSingleRed(
                RedUtils.getRedStatus(bean.status),
                listener,
                redNo,
                context,
                senderId,
                redTitle,
                isNew
            )
        } else {
            client.getRedFail(msg)
        }
    }
}
