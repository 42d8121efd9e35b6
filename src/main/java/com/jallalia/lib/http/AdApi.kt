/*
 * Exposes the ad-switch fetch and the drama-click report as observables that request on the IO
 * pool and deliver on the main thread.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.PangolinAdInfo
import com.jallalia.lib.framework.rxjava.RxUtils
import io.reactivex.Observable

/**
 * Ad switches and the drama-tab click report, on the short address.
 */
class AdApi : BaseApi<AdService>() {

    companion object {
        /**
         * One shared instance, built on first use.
         */
        val instance by lazy { AdApi() }
    }

    override fun getService(): Class<AdService> = AdService::class.java

    /**
     * A getter, so each read builds a new request.
     */
    val adInfo: Observable<BeanResponse<PangolinAdInfo>>
        get() = provideAppJsonService().adInfo().compose(RxUtils.compose())

    fun reportDramaClick(): Observable<BeanBase> {
        return provideAppJsonService().reportDramaClick().compose(RxUtils.compose())
    }
}
