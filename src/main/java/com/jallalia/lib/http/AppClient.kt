/*
 * Builds and caches Retrofit service proxies per interface class on top of BaseClient, in three
 * flavors. One uses QueryParameterInterceptor, one adds a bearer token header, and one also
 * decrypts response bodies with AESHelper. All three go through provideService. It reuses a cached
 * proxy unless none exists or the base URL recorded for that class differs.
 */
package com.jallalia.lib.http

import android.net.Uri
import android.text.TextUtils
import com.jallalia.lib.framework.http.BaseClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AESHelper
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody

class AppClient : BaseClient() {

    companion object {
        private val instance = lazy { AppClient() }
        fun getInstance(): AppClient = instance.value
    }

    /**
     * Proxies by interface class, paired with mUrl, which records the base URL each proxy was
     * built for.
     */
    private val mService = ConcurrentHashMap<Class<*>, Any?>()
    private val mUrl = ConcurrentHashMap<Class<*>, String>()
    /**
     * Shared by provideJsonService and provideSassJsonService, so a class first built through one
     * is returned unchanged by the other while the base URL matches.
     */
    private val mJsonService = ConcurrentHashMap<Class<*>, Any?>()
    private val mJsonUrl = ConcurrentHashMap<Class<*>, String>()

    @Synchronized
    fun <T> provideXFromService(
        baseUrl: String,
        cls: Class<T>,
        outTime: Long,
        customInterceptor: Interceptor? = null
    ): T {
        return provideService(
            mService, mUrl, baseUrl, cls, outTime, QueryParameterInterceptor(),
            customInterceptor
        )
    }

    @Synchronized
    fun <T> provideJsonService(
        baseUrl: String,
        cls: Class<T>,
        outTime: Long,
        customInterceptor: Interceptor? = null
    ): T {
        // The token is read on every request rather than when the service is built, so a later
        // login or logout affects cached proxies too; Content-Type is only added when a token
        // exists.
        val headInterceptor = okhttp3.Interceptor { chain ->
            val request = chain.request()
            val builder = request.newBuilder()
            if (!TextUtils.isEmpty(UserInfoUtils.instance.getTokenId())) {
                builder.addHeader("Authorization", "Bearer ${UserInfoUtils.instance.getTokenId()}")
                builder.addHeader("Content-Type", "application/json; charset=utf-8")
            }
            return@Interceptor chain.proceed(builder.build())
        }
        return provideService(
            mJsonService, mJsonUrl, baseUrl, cls, outTime, headInterceptor, customInterceptor
        )
    }

    /**
     * 加解密
     */
    @Synchronized
    fun <T> provideSassJsonService(
        baseUrl: String,
        cls: Class<T>,
        outTime: Long,
        customInterceptor: Interceptor? = null
    ): T {
        return provideService(
            mJsonService,
            mJsonUrl,
            baseUrl,
            cls,
            outTime,
            { chain ->
                val request = chain.request()
                val builder = request.newBuilder()
                if (!TextUtils.isEmpty(UserInfoUtils.instance.getTokenId())) {
                    builder.addHeader("Authorization", "Bearer ${UserInfoUtils.instance.getTokenId()}")
                }
                // Unlike provideJsonService, Content-Type is added whether or not a token is
                // present.
                builder.addHeader("Content-Type", "application/json; charset=UTF-8")
                Mloger.d("[baseUrl] ${request.url}")

                val response = chain.proceed(builder.build())
                try {
                    val responseBody = response.body!!
                    // string() consumes the body stream, so each normal path returns a response
                    // rebuilt with a fresh body instead of the original.
                    val encryptedResponse = responseBody.string()
                    Mloger.d("解密前的数据 [encryptedResponse]$encryptedResponse")
                    // An empty body skips decryption and is passed on as an empty body with the
                    // original content type.
                    if (encryptedResponse.isEmpty()) return@provideService response.newBuilder()
                        .body(ResponseBody.create(responseBody.contentType(), encryptedResponse)).build()
                    val decryptedResponse = AESHelper.decryptV2(encryptedResponse) ?: ""
                    // If decryptV2 yields null or an empty string, the raw encrypted text is
                    // passed on unchanged.
                    if (decryptedResponse.isEmpty()) return@provideService response.newBuilder()
                        .body(ResponseBody.create(responseBody.contentType(), encryptedResponse)).build()
                    Mloger.d("解密后的数据 [decryptedResponse]$decryptedResponse")
                    val decryptedBody =
                        ResponseBody.create("application/json; charset=UTF-8".toMediaTypeOrNull(), decryptedResponse)
                    // The decrypted text replaces the body and is labelled UTF-8 JSON whatever
                    // content type the server sent.
                    response.newBuilder().body(decryptedBody).build()
                } catch (e: Exception) {
                    e.printStackTrace()
                    response
                }
            },
            customInterceptor
        )
    }

    @Synchronized
    private  fun <T> provideService(
        service: ConcurrentHashMap<Class<*>, Any?>,
        url: ConcurrentHashMap<Class<*>, String>,
        baseUrl: String,
        cls: Class<*>,
        outTime: Long,
        interceptor: okhttp3.Interceptor,
        customInterceptor: okhttp3.Interceptor? = null
    ): T {
        var retrofit = service[cls]
        Mloger.d("初始化Service [service]$cls [baseUrl]$baseUrl [retrofit]$retrofit")
        // Rebuild when no proxy is cached or the class was last built for another base URL; the
        // interceptors, base URL and timeout are set on BaseClient before createService runs.
        if (retrofit == null || url[cls] != baseUrl) {
            addInterceptor(interceptor)
            addDomainSwitchingInterceptor(customInterceptor)
            attachBaseUrl(baseUrl, false, outTime)
            retrofit = createService(cls)
            service[cls] = retrofit
            url[cls] = baseUrl
        }
        return retrofit as T
    }

    override fun logHttp(message: String) {
        Mloger.d(message)
    }

    override fun errHttp(errorUrl: String, t: Throwable?, code: Int?) {
        Mloger.d("请求失败 错误地址 $errorUrl || $code ||  $t ")
    }

    fun getHostWithPort(url: String): String {
        val uri = Uri.parse(url)
        val host: String = uri.host ?: ""
        val port: Int = uri.port
        // Uri.port is -1 when the URL names no port, so a URL with explicit port 8080 yields
        // host:8080 and one without yields only the host.
        return if (port != -1) {
            "$host:$port"
        } else {
            host
        }
    }
}
