package com.jallalia.im.group_assistant.bean

/**
 * The user's mass-send cards: how many were bought, how many used, and time, the sends left.
 */
class BeanCardTime(var total: Int = 0, var used: Int = 0, var time: Long = 0)
