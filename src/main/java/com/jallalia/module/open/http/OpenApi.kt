package com.jallalia.module.open.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils.compose
import com.jallalia.lib.http.BaseApi
import com.jallalia.module.open.bean.BeanAuthAppInfo
import com.jallalia.module.open.bean.BeanAuthCode
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 开放平台: an app's info and the user's authorization of it.
 */
object OpenApi : BaseApi<OpenApi.OpenService>() {

    interface OpenService {
        @FormUrlEncoded
        @POST("open/authorize")
        fun authorize(@Field("app_key") appKey: String, @Field("version") version: String,
                      @Field("state") state: String): Observable<BeanResponse<BeanAuthCode>>

        @FormUrlEncoded
        @POST("open/app_info")
        fun authAppInfo(@Field("app_key") appKey: String, @Field("ts") ts: String): Observable<BeanResponse<BeanAuthAppInfo>>
    }

    override fun getService(): Class<OpenService> = OpenService::class.java

    /** The user authorizes app appKey (the app's version, the page's state): its code. */
    fun authorize(appKey: String, version: String, state: String) =
        provideAppService().authorize(appKey, version, state).compose(compose())

    /** App appKey's info, asked with the time authTs gave. */
    fun authAppInfo(appKey: String, ts: String) = provideAppService().authAppInfo(appKey, ts).compose(compose())
}
