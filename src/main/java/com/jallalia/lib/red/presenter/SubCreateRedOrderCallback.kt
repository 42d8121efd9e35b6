/*
 * Maps an order submission result to CoinsPresenter: on success it queries red status with
 * data.requestId, groupId and type.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSX
import com.jallalia.utlis.extend.string

/**
 * 提交订单之后的回调：成功则查询红包状态，失败则通知界面
 */
internal class SubCreateRedOrderCallback(
    val presenter: CoinsPresenter,
    val data: BeanSX,
    val groupId: Long?,
    val type: String?
) : (Boolean, String?) -> Unit {
    /**
     * On failure, a null resp falls back to the red_pay_fail string resource.
     */
    override fun invoke(suss:Boolean, resp: String?) {
        if (suss) {
            presenter.queryRedStatus(data.requestId, groupId, type)
        } else {
            //生成订单失败
            presenter.view?.renderCreateRedOrderFail(resp ?: string(R.string.red_pay_fail))
        }
    }
}
