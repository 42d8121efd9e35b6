package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * A record of the legacy history (/history/records): its order number, title, time (ms), amount
 * and total in fen, state text (status) and code (statusT), kind (recordT), and the transfer it
 * belongs to (transferId, empty for none).
 */
class BeanBill(
    var orderNo: String = "",
    var title: String = "",
    var time: Long = 0,
    var amount: Long = 0,
    var amountTotal: Long = 0,
    var status: String = "",
    var statusT: Int = 0,
    var recordT: Int = 0,
    var transferId: String = ""
) : Serializable
