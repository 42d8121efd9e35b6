package com.jallalia.lib.red.bean

/**
 * What taking a part of a red packet answered: the packet's status after it (1 some left, 2 all
 * taken, 3 expired) and the parts left.
 */
class BeanOpenMoRed(
    val status: Int = 0,
    val leftCount: Int = 0,
) {
    fun toRedStatus() = status
}
