package com.jallalia.lib.red.bean

/**
 * The first wallet as /wallet/query answers it: status 401 not opened (real name needed), 201 or 1
 * to be upgraded, 200 in use; balance in fen; userName / idCardNo the real name it was opened with.
 * The top-up limits (rechargeLow, rechargeHeight) and the withdrawal's are in fen: its fee is
 * amount * rate plus sAmount below boundary, bAmount from it; tip is shown on the withdrawal screen.
 */
class BeanSXWalletInfo(
    var noCreateWallet: Boolean = true,
    var walletId: String = "",
    var balance: Long = 0,
    var userName: String? = null,
    var idCardNo: String? = null,
    var status: Int = 0,
    var rechargeLow: Long? = null,
    var rechargeHeight: Long? = null,
    var tip: String? = null,
    var rate: String = "",
    var sAmount: Int = 0,
    var bAmount: Int = 0,
    var boundary: Int = 0,
    var lowest: Int = 0,
    var tallest: Int = 0
)
