/*
 * Retrofit endpoints that UpLoadApi calls with SassCons.serverId as appid: upload/sts for the
 * storage and its credentials, and upload/domain for the domains per kind.
 */
package com.jallalia.lib.upload.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.upload.bean.BeanFileService
import com.jallalia.lib.upload.bean.OssInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface UpLoadService {

    /**
     * retry asks again after the storage's own domain failed.
     */
    @GET("upload/sts")
    fun getSts(@Query("appid") appId: String, @Query("retry") retry: Int): Observable<BeanResponse<OssInfo>>

    @GET("upload/domain")
    fun getDomain(@Query("appid") appId: String): Observable<BeanResponse<BeanFileService>>
}
