package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * The mo wallet as /mo_wallet/index answers it: totalMoney in fen, the tips shown for top-up and
 * withdrawal, whether a pay password is set, status 200 in use.
 */
class BeanWalletInfo(
    var noCreateWallet: Boolean = true,
    var walletId: String = "",
    var token: String = "",
    var totalMoney: Long = 0,
    var rechargeTip: String? = null,
    var withdrawTip: String? = null,
    var hasSetPayPwd: Boolean = false,
    var status: Int = 0
) : Serializable
