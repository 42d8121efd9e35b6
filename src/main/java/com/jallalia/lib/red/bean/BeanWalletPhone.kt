package com.jallalia.lib.red.bean

/**
 * A top-up order whose SMS code was sent (/mo_wallet/recharge/smsSend): its number, the amount in
 * fen and the card's phone the code went to.
 */
class BeanWalletPhone(
    var orderNo: String = "",
    var amount: Int = 0,
    var phone: String = ""
)
