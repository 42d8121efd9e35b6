/*
 * Handles a wallet-info result: when info is present, it sets the wallet status to 200, records
 * the info through JxWalletInfoUtils and passes true, converted by toInt, to the optional res.
 */
package com.jallalia.lib.red

import com.jallalia.lib.extend.toInt
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.tencent.mars.xlog.Mloger

class InitMoWalletCallback(private val res: ((Int) -> Unit)?) : (BeanWalletInfo?, String) -> Unit {
    override fun invoke(info: BeanWalletInfo?, msg: String) {
        // When info is null, nothing happens and res is not invoked, whatever msg says.
        if (info != null) {
            WalletInfoUtils.getInstance().walletStatus = 200
            Mloger.d("recordWalletData $info")
            JxWalletInfoUtils.getInstance().recordWalletData(info)
            res?.invoke(true.toInt())
        }
    }
}
