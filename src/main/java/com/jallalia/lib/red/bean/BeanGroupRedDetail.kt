package com.jallalia.lib.red.bean

/**
 * A group red packet's detail: the single packet's fields, how many of its totalCount parts were
 * taken (receiveCount, receiveAmount in fen), whether this user took one and how much, and the
 * first page of its takers.
 */
class BeanGroupRedDetail(
    val receiveCount: Int = 0,
    val totalCount: Int = 0,
    val receiveAmount: Long = 0,
    val receiveStatus: Boolean = false,
    val selfAmount: Long = 0,
    val groupReceiveInfo: GroupReceiveInfo? = null,
) : BeanSingleRedDetail()
