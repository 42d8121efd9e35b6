/*
 * Declares the Retrofit endpoints used by CommonApi; every method posts its map as form-encoded
 * fields to a user/ path and returns an Observable of the parsed response.
 */
package com.jallalia.lib.common.http

import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanWxPayBody
import com.jallalia.lib.common.bean.BeanUserCoin
import com.jallalia.lib.common.bean.CoinsNote
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Keeps Map<String, Any> as Map<String, Object> in the Java signatures, so Retrofit's reflection
 * sees no wildcard parameter types.
 */
@JvmSuppressWildcards
interface CommonService {

    @FormUrlEncoded
    @POST("user/deductCoin")
    fun consumeCoins(@FieldMap map: Map<String, Any>): Observable<BeanBase>
    @FormUrlEncoded
    @POST("user/rechargeCoin")
    fun rechargeCoins(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanWxPayBody>>

    @FormUrlEncoded
    @POST("user/coin")
    fun getCoins(@FieldMap map: Map<String, Any>): Observable<BeanResponse<BeanUserCoin>>

    @FormUrlEncoded
    @POST("user/shareCoin")
    fun shareCoins(@FieldMap map: Map<String, Any>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("user/coinRecord")
    fun consumeCoinsRecord(@FieldMap map: Map<String, Any>): Observable<BeanResponse<List<CoinsNote>>>

    @FormUrlEncoded
    @POST("user/orderQuery")
    fun queryCoinOrder(@FieldMap map: Map<String, Any>): Observable<BeanResponse<String>>
}
