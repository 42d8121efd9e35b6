package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * A record of the wallet's bill: tradeType the kind of trade in the first wallet (WEBOX_REDPACKET,
 * WEBOX_RECHARGE, WEBOX_TRANSFER ...) with its sub type and payment object, changeType the kind of
 * change in the second (a code); direction INCREASE or DECREASE; amounts in fen; times as
 * "yyyy-MM-dd HH:mm:ss"; the order's state (orderStatus, statusCode); for withdrawals the bank card
 * and what arrived (arrivalAmount) and was charged (coverAmount).
 */
class BeanSxBill(
    var tradeType: String = "",
    var changeType: Int = 0,
    var tradeSubType: String = "",
    var paymentObject: String = "",
    var paymentType: String = "",
    var direction: String = "",
    var amount: Long = 0,
    var balance: Long = 0,
    var typetitle: String = "",
    var orderStatus: String = "",
    var statusCode: Int = 0,
    var tradeRecordId: String = "",
    var viewType: Int = 0,
    var remark: String = "",
    var bankName: String = "",
    var bankCardNumber: String = "",
    var arrivalAmount: Long = 0,
    var coverAmount: Long = 0,
    var requestId: Long? = null,
    var newRequestId: String? = null,
    var createTime: String = "",
    var completeTime: String = ""
) : Serializable
