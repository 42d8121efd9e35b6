package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanResponse
import retrofit2.http.GET
import retrofit2.http.Header

/**
 * The entrance ping that SpeedTest times; same path and headers as EntranceService.testPingRx.
 */
interface PingService {

    @GET("entrance/ping")
    suspend fun testPing(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String
    ): BeanResponse<String>
}
