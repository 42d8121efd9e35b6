package com.jallalia.lib.framework.http

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services: set the interceptors and the base URL, then createService. Every
 * service gets its own OkHttp client, derived from one shared client (one connection pool), with the
 * domain-switching interceptor first, then the other one, then the logging of each call.
 */
open class BaseClient {

    private val rootClient = OkHttpClient()

    private var interceptor: Interceptor? = null
    private var domainSwitchingInterceptor: Interceptor? = null
    private var baseUrl = ""
    private var logBody = false
    private var outTime = 10000L

    fun addInterceptor(interceptor: Interceptor) {
        this.interceptor = interceptor
    }

    fun addDomainSwitchingInterceptor(interceptor: Interceptor?) {
        domainSwitchingInterceptor = interceptor
    }

    /**
     * logBody also logs the text of each answer; outTime is the connect, read and write timeout in
     * milliseconds. Retrofit wants a base URL that ends in "/", so one is added where missing.
     */
    fun attachBaseUrl(url: String, logBody: Boolean, outTime: Long) {
        baseUrl = if (url.endsWith("/")) url else "$url/"
        this.logBody = logBody
        this.outTime = outTime
    }

    fun <T> createService(cls: Class<T>): T {
        val builder = rootClient.newBuilder()
            .connectTimeout(outTime, TimeUnit.MILLISECONDS)
            .readTimeout(outTime, TimeUnit.MILLISECONDS)
            .writeTimeout(outTime, TimeUnit.MILLISECONDS)
        domainSwitchingInterceptor?.let { builder.addInterceptor(it) }
        interceptor?.let { builder.addInterceptor(it) }
        builder.addInterceptor(if (logBody) bodyLogInterceptor else logInterceptor)
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(cls)
    }

    // 每次请求：记录请求与结果，失败（异常或4xx/5xx）交给errHttp
    private val logInterceptor = Interceptor { chain ->
        val request = chain.request()
        val url = request.url.toString()
        val start = System.currentTimeMillis()
        logHttp("--> ${request.method} $url")
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            errHttp(url, e, null)
            throw e
        }
        logHttp("<-- ${response.code} $url (${System.currentTimeMillis() - start}ms)")
        if (response.code >= 400) {
            errHttp(url, null, response.code)
        }
        response
    }

    private val bodyLogInterceptor = Interceptor { chain ->
        val response = logInterceptor.intercept(chain)
        logHttp(response.peekBody(64 * 1024).string())
        response
    }

    open fun logHttp(message: String) {
    }

    open fun errHttp(errorUrl: String, t: Throwable?, code: Int?) {
    }
}
