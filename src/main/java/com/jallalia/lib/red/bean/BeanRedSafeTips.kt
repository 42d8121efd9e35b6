package com.jallalia.lib.red.bean

/**
 * The safety tips shown before the first red packet or transfer to a friend.
 */
class BeanRedSafeTips(
    var safeTips: String = ""
)
