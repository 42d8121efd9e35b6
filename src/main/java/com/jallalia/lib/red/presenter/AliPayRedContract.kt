/*
 * Defines the view callbacks for Alipay red packet order failure and payment success.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

/**
 * 支付宝红包
 */
interface AliPayRedContract {

    interface View : BaseView {
        fun renderCreateRedOrderFail(errorStr: String)
        fun renderPayRedOrderSuss(orderNo: String)
    }
}
