package com.jallalia.lib.red.bean

/**
 * A bank card of the wallet: the bank's name and the card's number.
 */
class BeanBankCard(
    var name: String = "",
    var cardNo: String = ""
)
