package com.jallalia.lib.red.presenter

import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.http.RedSocketApi

/**
 * The mo wallet's income and expense records over the long socket, page by page.
 */
class BillPresenter : SocketLiveData<BillContract.View>() {

    /** Page page of the records of type (1 income, 2 expense). */
    fun getBillList(type: Int, page: Int) {
        addSubscribe(RedSocketApi.getBillListV2(type, page))
            .setOnSuss { list, _ -> view?.renderBillList(list?.toMutableList() ?: mutableListOf()) }
            .setOnFail { _, msg, _ -> view?.renderBillFail(msg) }
    }
}
