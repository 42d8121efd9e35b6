package com.jallalia.lib.red.bean

/**
 * A page of the first wallet's red packet records (RedSocketApi.getMyReceiveRed/getMySendRed): the
 * sum (fen) and number of all of them, and the page's records.
 */
class BeanMyReceiveRed(
    val total: Int = 0,
    val count: Int = 0,
    val list: List<BeanWalletRed>? = null
)
