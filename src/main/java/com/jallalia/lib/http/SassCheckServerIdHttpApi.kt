/*
 * Wraps the entrance service: each public call stamps its request with a time string from the
 * server clock and a signature from AESHelper, encrypts a JSON body where one is sent, and hands
 * it to provideSassJsonService from the BaseApi parent. All callers share one lazily created
 * instance, whose overrides supply this class's address, service type, interceptor and a timeout
 * of 3000. The interceptor first sends the request unchanged, then retries it against each
 * entrance in HttpCons.entranceServices, and finally, for domestic users with no VPN or proxy,
 * against the default ServerEndpoint URL. A fallback that succeeds is recorded through
 * HttpCons.updateEntranceAdd; if every attempt fails, an IOException carries the masked failure
 * trail.
 */
package com.jallalia.lib.http

import android.text.TextUtils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSassEntrance
import com.jallalia.lib.bean.BeanServerInfo
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.cons.ServerEndpoint
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

import cons.BHttpCons

import io.reactivex.Observable

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

/**
 * 检查ServerId
 */
class SassCheckServerIdHttpApi private constructor() : BaseApi<EntranceService>() {
    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first calls still build a
         * single instance.
         */
        private val instance = lazy { SassCheckServerIdHttpApi() }
        fun getInstance(): SassCheckServerIdHttpApi = instance.value
    }

    override fun getHttpAddr(): String {
        return BHttpCons.HTTP_GET_ENTRANCE_ADD
    }

    override fun getService(): Class<EntranceService> {
        return EntranceService::class.java
    }

    override fun getInterceptor(): Interceptor {
        return getEntranceInterceptor()
    }

    override fun getOutTime(): Long {
        return 3000
    }


    /**
     * The same datetime string is sent as an argument and also fed into the signature, so the two
     * must stay together. The map becomes JSON, is encrypted with encryptV2, and the encrypted
     * text is what gets signed.
     */
    fun checkServerId(id: String, retry: Boolean = false): Observable<BeanResponse<BeanServerInfo>> {
        val datetime = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        val map = hashMapOf<String, Any>()
        map["appId"] = id
        map["ip"] = SassCons.shortIp
        // The flag key is present only on a retry, with the value -1; a first attempt sends just
        // appId and ip.
        if (retry) {
            map["flag"] = -1
        }
        Mloger.d("checkServerId:$map")
        // If encryption yields null, an empty body is still signed and sent rather than failing
        // here.
        val body = AESHelper.encryptV2(GsonUtils.toJson(map)) ?: ""
        val sign = AESHelper.sign(body, datetime)
        return provideSassJsonService().checkServerId(datetime, sign, body).compose(RxUtils.compose())
    }

    /**
     * checkServerId answered on the calling thread, for callers already off the main thread. A
     * failed request answers HttpCons.ERROR_CODE with the network error text.
     */
    fun getProCorrentAddr(id: String): BeanResponse<BeanServerInfo> {
        return try {
            // blockingFirst waits for the first emission; an error from the stream, or an empty
            // stream, is thrown and ends up in the catch below.
            checkServerId(id).blockingFirst()
        } catch (e: Exception) {
            Mloger.e("getProCorrentAddr error:$e")
            BeanResponse(HttpCons.ERROR_CODE, HttpCons.ERROR_NET)
        }
    }

    /**
     * 获取 sass 地址
     */
    fun getSassEntrance(): Observable<BeanResponse<BeanSassEntrance>> {
        val datetime = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        // There is no body here, so the signature is computed over null plus the datetime.
        // getTestPing signs the same way.
        return provideSassJsonService().getSassEntrance(datetime, AESHelper.sign(null, datetime)).compose(RxUtils.compose())
    }

    fun getTestPing(): Observable<BeanResponse<String>> {
        val datetime = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        return provideSassJsonService().testPingRx(datetime, AESHelper.sign(null, datetime)).compose(RxUtils.compose())
    }

    fun getTestConfig(serviceId: String): Observable<BeanResponse<String>> {
        val datetime = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        val data = hashMapOf<String, Any>()
        data["service_id"] = serviceId
        // service_id is sent encrypted, the same way as checkServerId's body.
        val body = AESHelper.encryptV2(GsonUtils.toJson(data)) ?: ""
        Mloger.d("[getTestConfig][body]$body")
        val sign = AESHelper.sign(body, datetime)

        return provideSassJsonService().getTestConfig(datetime, sign, body)
                .compose(RxUtils.compose())
    }


    /**
     * 入口拦截器：原始请求失败时，依次用入口列表（HttpCons）里的备用地址重试
     */
    private fun getEntranceInterceptor(): Interceptor {
        return Interceptor { chain ->
            val msg = StringBuilder()
            val originalRequest = chain.request()
            val originalUrl = originalRequest.url.toString()
            Mloger.d("entranceInterceptor originalRequest: $originalUrl")
            try {
                val response = chain.proceed(originalRequest)
                if (response.isSuccessful) return@Interceptor response
                else {
                    msg.append("原始请求失败->url:${originalRequest.url.toString().maskUrl()} code:${response.code}")
                    Mloger.d("entranceInterceptor 原始请求失败->url:${originalRequest.url} code:${response.code}")
                    // A failed response is closed before the next attempt so that its connection
                    // is released.
                    response.close()
                }
            } catch (e: Exception) {
                msg.append("原始请求异常->${originalRequest.url.toString().maskUrl()}-${e.maskExceptionMessage()}")
                Mloger.d("entranceInterceptor 原始请求异常->${originalRequest.url}-$e")
            }
            // 原始请求不可用，准备使用备用域名重试
            val urlTailJoiner = HttpCons.entranceServices
            Mloger.d("开始重试entranceServices:${urlTailJoiner.toList()}")

            // Stay empty when the original URL starts with none of the entrances; the retry loop
            // then skips nothing.
            var domain = ""
            var requestPath = ""
            // 找出原始URL对应的入口地址并截取请求路径
            for (url in urlTailJoiner) {
                if (url.endsWith("/") && originalUrl.startsWith(url)) {
                    domain = url
                    requestPath = originalUrl.substring(url.length)
                    break
                } else if (!url.endsWith("/") && originalUrl.startsWith("$url/")) {
                    domain = url
                    requestPath = originalUrl.substring("$url/".length)
                    break
                }
            }

            // 如果没找到匹配的基础URL，则从请求路径中提取
            if (domain.isEmpty()) {
                // Example: an encodedPath of "/short/api/x" is trimmed to "short/api/x" and then
                // cut to "api/x". encodedPath carries no query string.
                requestPath = originalRequest.url.encodedPath.trimStart('/')

                // 去掉short前缀
                if (requestPath.startsWith("short/")) {
                    requestPath = requestPath.substring(6)
                } else if (requestPath == "short") {
                    requestPath = ""
                }
            }

            // 依次尝试每个域名
            for (url in urlTailJoiner) {
                // The entrance the original request already used is not tried again.
                if (url == domain) {
                    Mloger.d("entranceInterceptor尝试备用域名为原始域名: $url 跳过")
                    continue
                }
                try {
                    val fullUrl = if (requestPath.isNotEmpty()) {
                        if (url.endsWith("/")) "$url$requestPath" else "$url/$requestPath"
                    } else {
                        url
                    }

                    // 解析失败则视为域名无效
                    val httpUrl = fullUrl.toHttpUrlOrNull()
                    // An entrance that does not parse is logged and skipped, and it adds nothing
                    // to msg.
                    if (httpUrl != null) {
                        Mloger.d("entranceInterceptor 构建新请求URL: $fullUrl")

                        val newRequest = originalRequest.newBuilder()
                                .url(httpUrl)
                                .build()

                        val response = chain.proceed(newRequest)
                        if (response.isSuccessful) {
                            // The address update is posted to the UI thread; the response is
                            // returned without waiting for it to run.
                            ThreadUtils.runOnUiThread {
                                HttpCons.updateEntranceAdd(url)
                            }
                            Mloger.d("entranceInterceptor切换地址：$url 请求成功")
                            return@Interceptor response
                        } else {
                            msg.append("\n")
                            msg.append("重试请求失败->${url.maskUrl()} code:${response.code}")
                            Mloger.d("entranceInterceptor切换地址：$url 请求失败，状态码: ${response.code}")
                            response.close()
                        }
                    } else {
                        Mloger.d("entranceInterceptor切换地址：$url 域名无效")
                    }
                } catch (e: Exception) {
                    msg.append("\n")
                    msg.append("重试请求异常->${url.maskUrl()}-${e.maskExceptionMessage()}")
                    Mloger.d("entranceInterceptor切换地址：$url 发生异常: ${e.message}")
                    Exception(e)
                    continue
                }
            }

            // 添加额外的备用域名尝试
            val additionalDomains = arrayOf(
                    ServerEndpoint.getDefaultUrl()
            )
            // A VPN reported by NetworkUtils or JVM proxy properties both count as a proxy.
            val isProxy = NetworkUtils.isUsingVPN() || isProxy()
            val isIntOversea = SassCons.isInternational

            Mloger.d("entranceInterceptor 所有备用域名尝试失败，用户VPN状态: $isProxy 是否海外服务器:$isIntOversea")
            // The extra default domain is tried only for domestic users with no proxy; its
            // failures are logged but not added to msg.
            if (!isIntOversea && !isProxy) {
                for (url in additionalDomains) {
                    Mloger.d("entranceInterceptor尝试额外域名: $url")
                    try {
                        val fullUrl = if (requestPath.isNotEmpty()) {
                            if (url.endsWith("/")) "$url$requestPath" else "$url/$requestPath"
                        } else {
                            url
                        }

                        val httpUrl = fullUrl.toHttpUrlOrNull()
                        if (httpUrl != null) {
                            Mloger.d("entranceInterceptor 构建额外域名请求URL: $fullUrl")

                            val newRequest = originalRequest.newBuilder()
                                    .url(httpUrl)
                                    .build()

                            val response = chain.proceed(newRequest)
                            if (response.isSuccessful) {
                                ThreadUtils.runOnUiThread {
                                    HttpCons.updateEntranceAdd(url)
                                }
                                Mloger.d("entranceInterceptor额外域名尝试成功: $url")
                                return@Interceptor response
                            } else {
                                Mloger.d("entranceInterceptor额外域名请求失败: $url, 状态码: ${response.code}")
                                response.close()
                            }
                        } else {
                            Mloger.d("entranceInterceptor额外域名无效: $url")
                        }
                    } catch (e: Exception) {
                        Mloger.d("entranceInterceptor额外域名请求异常: $url, 异常: ${e.message}")
                        Exception(e)
                    }
                }
            }

            Mloger.d("entranceInterceptor所有域名尝试均失败")
            // Reached only after every phase has failed; the message holds masked hosts and error
            // texts.
            throw java.io.IOException(msg.toString())
        }
    }

    private fun isProxy(): Boolean {
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")?.let {
            // A missing, empty or non-numeric port all become 0.
            if (it.isEmpty()) 0 else it.toIntOrNull() ?: 0
        } ?: 0
        Mloger.d("代理地址:$host 端口：$port")
        // A proxy is reported only when the host is non-empty and the port is non-zero.
        if (!TextUtils.isEmpty(host) && port != 0) {
            return true
        }
        return false
    }

    /**
     * 脱敏URL中的主机名
     */
    private fun String.maskUrl(): String {
        return try {
            // 尝试解析为URL并获取host部分
            val httpUrl = this.toHttpUrlOrNull()
            // A string that does not parse as a URL is returned unchanged; one that parses returns
            // only its masked host, not the whole URL.
            val host = httpUrl?.host ?: return this

            // IP脱敏正则
            val ipRegex = Regex("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})")
            val ipMatch = ipRegex.find(host)

            if (ipMatch != null) {
                // IP脱敏，保留第一个和最后一个octet
                val (first, second, third, fourth) = ipMatch.destructured
                "$first.*.*.$fourth"
            } else {
                // 域名脱敏 - 保留首尾部分
                val parts = host.split(".")
                // Example: "api.foo.com" becomes "api.*.com"; a two-label host such as "foo.com"
                // keeps only its first and last characters, giving "f*m". Any exception thrown
                // here returns "***".
                if (parts.size > 2) {
                    "${parts[0]}.*.${parts.last()}"
                } else {
                    host.replaceRange(1, host.length - 1, "*")
                }
            }
        } catch (e: Exception) {
            "***" // 安全起见返回固定字符串
        }
    }

    /**
     * 脱敏异常信息中的IP和主机名
     */
    private fun Exception.maskExceptionMessage(): String {
        return try {
            val message = this.toString()
            // IP脱敏正则
            val ipRegex = Regex("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d+)?")
            val maskedIP = message.replace(ipRegex, "*")

            // 也处理主机名模式
            val hostnameRegex = Regex("[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)+(\\:\\d+)?")
            // Any dotted name matches, including the exception class in toString, so
            // "java.net.ConnectException: x" becomes "*: x".
            maskedIP.replace(hostnameRegex, "*")
        } catch (e: Exception) {
            "网络连接异常"
        }
    }

}
