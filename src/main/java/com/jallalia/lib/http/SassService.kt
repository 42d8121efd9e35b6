/*
 * Retrofit declarations for the SaaS calls. Each takes the datetime and sign headers, and the POST
 * calls also take an already-encoded body string. Every reply is a BeanResponse wrapper except
 * errorReport, which returns a plain BeanBase.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BbCheck
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanLogAutoReportList
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSaasConfig
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.bean.BeanVersionReviewStatus
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The SaaS interface; signed and encrypted like EntranceService.
 */
interface SassService {

    @POST("saas/config")
    fun getConfig(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String,
        @Body body: String
    ): Observable<BeanResponse<BeanSaasConfig>>

    /**
     * Returns BeanBase with no typed data, so the caller gets only the base reply.
     */
    @POST("saas/errorReport")
    fun errorReport(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String,
        @Body body: String
    ): Observable<BeanBase>

    @POST("saas/autoReport")
    fun checkAutoReport(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String,
        @Body body: String
    ): Observable<BeanResponse<BeanLogAutoReportList>>

    /**
     * The data is a list of versions rather than one object.
     */
    @POST("saas/versionList")
    fun getVersionList(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String,
        @Body body: String
    ): Observable<BeanResponse<List<BeanVersion>>>

    @POST("saas/bbCheck")
    fun bbCheck(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String,
        @Body body: String
    ): Observable<BeanResponse<BbCheck>>

    /**
     * The only GET here, so it takes no body; only the two headers are sent.
     */
    @GET("saas/versionStatus")
    fun getVersionStatus(
        @Header("datetime") datetime: String,
        @Header("sign") sign: String
    ): Observable<BeanResponse<BeanVersionReviewStatus>>
}
