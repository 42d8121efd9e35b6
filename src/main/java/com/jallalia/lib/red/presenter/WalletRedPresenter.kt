package com.jallalia.lib.red.presenter

import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.bean.BeanMyReceiveRed
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

/**
 * The first wallet's red packet records over the long socket: pages of the packets taken and sent,
 * with their sum and number, and deleting one record or all of them.
 */
class WalletRedPresenter : SocketLiveData<WalletRedContract.View>() {

    fun getWalletRedIncome(page: Int) = render(addSubscribe(RedSocketApi.getMyReceiveRed(page)))

    fun getWalletRedPay(page: Int) = render(addSubscribe(RedSocketApi.getMySendRed(page)))

    private fun render(task: com.jallalia.lib.http.SocketDataBack<BeanMyReceiveRed>) {
        task.setOnSuss { data, _ ->
            view?.renderMoneyCount(data?.total ?: 0, data?.count ?: 0)
            view?.renderWalletRedList(data?.list ?: emptyList())
        }.setOnFail { _, msg, _ -> view?.renderWalletRedFail(msg) }
    }

    /** Deletes record redId of list type (1 sent, 2 taken), or all of them (allDel). */
    fun delRedRecord(type: Int? = null, redId: Long? = null, allDel: Boolean = false) {
        addSubscribe(RedSocketApi.delRedRecord(type, redId, allDel))
            .setOnSuss { _, _ -> view?.renderRedRecordDeleted(redId, allDel) }
            .setOnFail { _, msg, _ -> ToastUtil.showShort(msg) }
    }
}
