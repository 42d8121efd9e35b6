package com.jallalia.lib.red.ui.mowallet.bank.adapter

/**
 * A row of the bank card list holding data (a BeanMoBankCard, or the add row's text).
 */
class Item<T>(val data: T, private val type: Int) : IMultiItem {

    override fun getItemType(): Int = type
}
