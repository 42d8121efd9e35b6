package com.jallalia.lib.upload.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.upload.bean.BeanFileService
import com.jallalia.lib.upload.bean.OssInfo
import io.reactivex.Observable

/**
 * The tenant's storage settings from the REST gateway: the storage and its temporary credentials,
 * and the service domains per kind of upload.
 */
class UpLoadApi : BaseApi<UpLoadService>() {

    companion object {
        private val instance = lazy { UpLoadApi() }
        fun getInstance(): UpLoadApi = instance.value
    }

    fun getTencentStsDomain(retry: Boolean): Observable<BeanResponse<OssInfo>> {
        return provideAppService().getSts(SassCons.serverId ?: "", if (retry) 1 else 0).compose(RxUtils.compose())
    }

    fun getStsDomain(): Observable<BeanResponse<BeanFileService>> {
        return provideAppService().getDomain(SassCons.serverId ?: "").compose(RxUtils.compose())
    }

    override fun getService(): Class<UpLoadService> {
        return UpLoadService::class.java
    }
}
