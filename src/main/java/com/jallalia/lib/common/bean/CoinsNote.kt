package com.jallalia.lib.common.bean

/** One line of the coin record (user/coinRecord): the coins charged or added, the kind and the time. */
data class CoinsNote(val coin: Int = 0, val t: Int = 0, val time: Long = 0)
