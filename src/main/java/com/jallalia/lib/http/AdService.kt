/*
 * Retrofit declarations behind AdApi: a GET for the ad switches and a body-less POST reporting a
 * drama click.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.PangolinAdInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST

interface AdService {

    @GET("ad/switch")
    fun adInfo(): Observable<BeanResponse<PangolinAdInfo>>

    @POST("ad/drama_click")
    fun reportDramaClick(): Observable<BeanBase>
}
