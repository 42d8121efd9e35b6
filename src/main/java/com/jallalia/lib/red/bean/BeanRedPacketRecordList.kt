package com.jallalia.lib.red.bean

/**
 * A page of the user's red packet records (taken or sent) with the count and sum (fen) of all of them.
 */
class BeanRedPacketRecordList(
    val totalCount: Int = 0,
    val totalAmount: Long = 0,
    val recordList: List<BeanRedPacketRecord>? = null,
)

/** A red packet record: the sender, its kind (typeTitle, packetType), amount in fen, time (ms), status text. */
class BeanRedPacketRecord(
    val orderNo: String = "",
    val sender: String = "",
    val typeTitle: String = "",
    val packetType: Int = 0,
    val amount: Long = 0,
    val opTime: Long = 0,
    val status: String = "",
)
