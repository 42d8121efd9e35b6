package com.jallalia.module.wallet.pay.bean

/**
 * A class of pretty numbers in the pretty-number centre: its name, whether it has more (1) than
 * numberList holds, and the numbers with their price in fen.
 */
class BeanLiangGroup(
    var className: String = "",
    var more: Int = 0,
    var numberList: List<Number>? = null
) {
    class Number(var number: String = "", var price: Long? = null)
}
