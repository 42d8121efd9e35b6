/*
 * Fetches the search safety tips over HTTP: BaseApi builds the Retrofit service named by
 * getService(), and getSearchSecurityTips() runs its Observable through the shared compose()
 * transformer.
 */
package com.jallalia.module.im.http

import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils.compose
import com.jallalia.module.im.dapter.search.SearchSecurityTip
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * 搜索: the safety tips shown for search keywords.
 */
class SearchApi : BaseApi<SearchApi.SearchService>() {

    interface SearchService {
        @GET("search/tips")
        fun getSearchSecurityTips(): Observable<BeanResponse<List<SearchSecurityTip>>>
    }

    override fun getService(): Class<SearchService> = SearchService::class.java

    fun getSearchSecurityTips() = provideAppService().getSearchSecurityTips().compose(compose())

    companion object {
        // Kotlin's default lazy is synchronized, so concurrent first calls still share one
        // SearchApi.
        private val instance = lazy { SearchApi() }
        fun getInstance(): SearchApi = instance.value
    }
}
