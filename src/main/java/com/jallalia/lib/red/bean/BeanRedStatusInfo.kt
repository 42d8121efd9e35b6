package com.jallalia.lib.red.bean

/**
 * What opening a red packet found: the packet's number, its status (1 open, 2 all taken, 3 expired)
 * and whether this user took from it.
 */
class BeanRedStatusInfo(
    var redNo: String = "",
    var status: Int = 0,
    var hadGrabRp: Boolean = false
)
