package com.jallalia.lib.red.bean

/**
 * An item of the wallet's columns (/index/money_column): its title, advertType (7: icon is the
 * address of a picture, with the "new" badge when isShowNew; else icon is a drawable resource id).
 */
class BeanWalletItem(
    val title: String = "",
    val advertType: Int = 0,
    val isShowNew: Boolean = false,
    val icon: String? = null,
)
