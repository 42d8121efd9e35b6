package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSassEntrance
import com.jallalia.lib.bean.BeanServerInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The entrance interface. Every call carries the server-time datetime and its sign as headers;
 * a body is the AES text of the JSON request (AESHelper.encryptV2), and answers come back AES
 * encrypted too (AppClient decrypts them).
 */
interface EntranceService {

    /**
     * The tenant's server info for body {appId, ip[, flag]}.
     */
    @POST("entrance/checkServerId")
    fun checkServerId(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String,
        @Body body: String
    ): Observable<BeanResponse<BeanServerInfo>>

    @GET("entrance/sassEntrance")
    fun getSassEntrance(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String
    ): Observable<BeanResponse<BeanSassEntrance>>

    @GET("entrance/ping")
    fun testPingRx(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String
    ): Observable<BeanResponse<String>>

    /**
     * The test config of body {service_id}.
     */
    @POST("entrance/testConfig")
    fun getTestConfig(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String,
        @Body body: String
    ): Observable<BeanResponse<String>>
}
