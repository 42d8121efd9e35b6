package com.jallalia.lib.red.presenter

import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.utlis.TimeUtils

/**
 * The wallets' bills over the long socket: pages of a tab's bills, one bill in full, a transfer,
 * deleting a bill, and the balance history between two days.
 */
class NewBillPresenter : SocketLiveData<NewBillContract.View>() {

    /**
     * A page of the bills of tab type (1 income, 2 expense, 3 withdrawals) of the last three months.
     */
    fun getSxBillList(type: Int, page: Int, size: Int) {
        val direction = when (type) {
            1 -> "INCREASE"
            else -> "DECREASE"
        }
        addSubscribe(RedSocketApi.sxRecordList(if (type == 3) "WITHDRAW" else null, null, direction,
            RedUtils.getThreeMonthsBe(), TimeUtils.millis2String(TimeUtils.getServerMillis()), page, size))
            .setOnSuss { list, _ -> view?.renderSxBillList(list ?: emptyList()) }
            .setOnFail { _, msg, _ -> view?.renderBillFail(msg) }
    }

    /** The bill read in full (its record), for its detail screen. */
    fun getSxRecordDetail(walletType: Int, bill: BeanSxBill) {
        addSubscribe(RedSocketApi.sxRecordDetail(bill.tradeRecordId))
            .setOnSuss { data, _ -> view?.renderSxBill(data ?: bill) }
            .setOnFail { _, msg, _ -> view?.renderSxBillFail(msg) }
    }

    /** The order's details: childType 2 a transfer, 4 a top-up, 5 a withdrawal. */
    fun getSXBillData(orderId: String, childType: Int?, walletType: Int) {
        when (childType) {
            2 -> addSubscribe(RedSocketApi.sxTransferQuery(orderId))
                .setOnSuss { data, _ -> data?.let { view?.renderSxTransfer(it) } }
                .setOnFail { _, msg, _ -> view?.renderSxBillFail(msg) }
            4 -> addSubscribe(RedSocketApi.sxReChangeQuery(orderId))
                .setOnSuss { data, _ -> data?.let { view?.renderSxBill(it) } }
                .setOnFail { _, msg, _ -> view?.renderSxBillFail(msg) }
            else -> addSubscribe(RedSocketApi.sxWithdrawQuery(orderId.toLongOrNull() ?: 0))
                .setOnSuss { data, _ -> data?.let { view?.renderSxBill(it) } }
                .setOnFail { _, msg, _ -> view?.renderSxBillFail(msg) }
        }
    }

    /** The balance's changes between two days (yyyy-MM-dd), page by page. */
    fun getSxWalletHistory(start: String, end: String, page: Int, size: Int) {
        addSubscribe(RedSocketApi.sxWalletHistory(start, end, page, size))
            .setOnSuss { list, _ -> view?.renderSxBillList(list ?: emptyList()) }
            .setOnFail { _, msg, _ -> view?.renderBillFail(msg) }
    }

    fun delSxBill(id: String) = deleted(id, RedSocketApi.sxRecordWithDel(id))

    fun deleteWithdrawRecord(id: String) = deleted(id, RedSocketApi.deleteWithdrawRecord(id))

    fun deleteIncomeOrExpendRecord(id: String, type: Int) = deleted(id, RedSocketApi.deleteIncomeOrExpendRecord(id, type))

    private fun deleted(id: String, task: com.jallalia.lib.http.SocketDataBack<*>) {
        addSubscribe(task).setOnSuss { _, _ -> view?.renderSxBillDel(id) }
            .setOnFail { _, msg, _ -> view?.renderSxDelFail(msg) }
    }
}
