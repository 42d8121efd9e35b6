package com.jallalia.im.group_assistant.bean

/**
 * A package of mass-send cards for sale: its name, price (fen) and how many sends it holds; check
 * marks the one picked.
 */
class BeanBuyCard(var id: Int = 0, var name: String = "", var price: Long = 0, var time: Int = 0) {
    @Transient
    var check: Boolean = false
}
