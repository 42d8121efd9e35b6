package com.jallalia.lib.red.presenter

import com.jallalia.lib.red.bean.BeanSxTransferInfo

/**
 * The receipt of a transfer and what NewReceiptDetailPresenter tells it.
 */
interface NewReceiptDetailContract {
    interface View {
        fun renderReceiptDetail(data: BeanSxTransferInfo)
        fun renderReceiptFail(msg: String)
        /** The transfer was received. */
        fun renderReceiptSuss()
        /** The transfer was returned to its sender. */
        fun renderReturnSuss()
        /** A receive or return was refused. */
        fun renderSubFail(msg: String)
    }
}
