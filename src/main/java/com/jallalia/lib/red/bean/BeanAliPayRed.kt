package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * A red packet sent: code 200 when sent, its order number, title, chat and amount (fen).
 */
class BeanAliPayRed(
    var code: Int = 0,
    var orderNo: String = "",
    var title: String = "",
    var chatId: Long = 0,
    var amount: Int = 0
) : Serializable
