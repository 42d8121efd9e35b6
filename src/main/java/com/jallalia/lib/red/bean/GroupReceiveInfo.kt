package com.jallalia.lib.red.bean

/**
 * A page of a group red packet's takers; nextId asks for the page after it.
 */
class GroupReceiveInfo(
    val nextId: Long = 0,
    val hasNext: Boolean = false,
    val groupReceiveDetail: List<GroupReceiveDetail>? = null,
)

/** One taker of a red packet: who, when (ms), how much (fen), and whether it was the largest part. */
class GroupReceiveDetail(
    val receiverId: Long = 0,
    val receiver: String = "",
    val receiverHeadImage: String? = null,
    val receiveTime: Long = 0,
    val amount: Long = 0,
    val isLucky: Boolean = false,
)
