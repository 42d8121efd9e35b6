package com.jallalia.lib.red.bean

/**
 * The first wallet as /wallet/query answers it: status 401 not opened (real name needed), 201 or 1
 * to be upgraded, 200 in use; balance in fen; userName / idCardNo the real name it was opened with.
 */
class BeanSXWalletInfo(
    var noCreateWallet: Boolean = true,
    var walletId: String = "",
    var balance: Long = 0,
    var userName: String? = null,
    var idCardNo: String? = null,
    var status: Int = 0
)
