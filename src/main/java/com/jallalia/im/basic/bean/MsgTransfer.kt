package com.jallalia.im.basic.bean

/**
 * The body of a transfer message (TransferNew, JxWalletTransfer): status 0 waiting to be taken,
 * orderNo the transfer's number, amount in fen.
 */
class MsgTransfer(
    var status: Int = 0,
    var orderNo: String = "",
    var amount: Int = 0
)
