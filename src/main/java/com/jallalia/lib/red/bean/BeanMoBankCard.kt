package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * A bank card bound to the mo wallet (/mo_wallet/bankList): the bank's name, the card number and
 * the record it is kept under (unbinding names it). The add-card screen's bank picker uses it
 * with the name alone.
 */
class BeanMoBankCard(
    var bank: String? = null,
    var card: String? = null,
    var recordId: Long = 0
) : Serializable
