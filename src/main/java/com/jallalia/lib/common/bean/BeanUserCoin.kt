package com.jallalia.lib.common.bean

/** The user's coin balance (user/coin). */
data class BeanUserCoin(val currentCoin: Int = 0)
