/*
 * Wraps the coin endpoints of CommonService: each method puts its arguments into a fresh
 * form-field map, calls the matching service method from provideAppService(), and returns the
 * Observable after RxUtils.compose(). No state is shared between calls other than the singleton.
 */
package com.jallalia.lib.common.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanWxPayBody
import com.jallalia.lib.common.bean.BeanUserCoin
import com.jallalia.lib.common.bean.CoinsNote
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import io.reactivex.Observable

class CommonApi: BaseApi<CommonService>() {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance() still
         * share one CommonApi.
         */
        private val instance = lazy { CommonApi() }
        fun getInstance(): CommonApi = instance.value
    }

    /**
     * No check is made on a zero or negative coin.
     */
    fun consumeCoins(coin: Int, t: Int): Observable<BeanBase> {
        val map = hashMapOf<String, Any>()
        map["coin"] = coin
        map["t"] = t
        return provideAppService().consumeCoins(map)
                .compose(RxUtils.compose())
    }

    fun rechargeCoins(money: Int): Observable<BeanResponse<BeanWxPayBody>> {
        val map = hashMapOf<String, Any>()
        // The amount goes out under the field name total_fee, in whatever unit the caller passes.
        map["total_fee"] = money
        return provideAppService().rechargeCoins(map)
                .compose(RxUtils.compose())
    }

    /**
     * A getter, not a cached value: every read builds a new request with no form fields.
     */
    val coins: Observable<BeanResponse<BeanUserCoin>> get() {
        val map = hashMapOf<String, Any>()
        return provideAppService().getCoins(map)
                .compose(RxUtils.compose())
    }

    fun shareCoins(): Observable<BeanBase> {
        val map = hashMapOf<String, Any>()
        return provideAppService().shareCoins(map)
                .compose(RxUtils.compose())
    }

    fun consumeCoinsRecord(page: Int): Observable<BeanResponse<List<CoinsNote>>> {
        val map = hashMapOf<String, Any>()
        map["page"] = page
        // Page size is fixed at 20 records per request.
        map["size"] = 20
        return provideAppService().consumeCoinsRecord(map)
                .compose(RxUtils.compose())
    }

    fun queryCoinOrder(on: String): Observable<BeanResponse<String>> {
        val map = hashMapOf<String, Any>()
        map["out_trade_no"] = on
        return provideAppService().queryCoinOrder(map)
                .compose(RxUtils.compose())
    }

    /**
     * Supplies the service interface class to BaseApi.
     */
    override fun getService(): Class<CommonService> {
        return CommonService::class.java
    }
}
