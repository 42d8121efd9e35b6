/*
 * Gives API classes a common way to build service instances and an interceptor that retries a
 * request on other base addresses. Subclasses supply the service interface class and may override
 * the address, timeout and interceptor hooks. The three provide methods pass those hook values to
 * matching factory methods on the AppClient singleton. shortInterceptor first tries the request as
 * is. If that fails, it resends the same path to each address in BHttpCons.HTTP_SHORT_SERVICES and
 * records each result through HttpCons or SassCons on the UI thread.
 */
package com.jallalia.lib.http

import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.tencent.mars.xlog.Mloger
import cons.BHttpCons
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

abstract class BaseApi<T> {
    /**
     * The interface class passed to every AppClient factory call below.
     */
    protected abstract fun getService(): Class<T>

    protected open fun getHttpAddr(): String {
        return HttpCons.httpAddr
    }

    protected open fun getOutTime(): Long {
        // Default value passed as the outTime argument to AppClient; override it in a subclass for
        // a different limit.
        return 10000
    }

    /**
     * Null means no extra interceptor is passed to AppClient.
     */
    protected open fun getInterceptor(): Interceptor? {
        return null
    }

    /**
     * Each of these methods reads the hooks when it is called, so a subclass override applies to
     * every service it builds.
     */
    fun provideAppService(): T {
        return AppClient.getInstance().provideXFromService(getHttpAddr(), getService(), getOutTime(), getInterceptor())
    }

    fun provideAppJsonService(): T {
        return AppClient.getInstance().provideJsonService(getHttpAddr(), getService(), getOutTime(), getInterceptor())
    }

    fun provideSassJsonService(): T {
        return AppClient.getInstance().provideSassJsonService(getHttpAddr(), getService(), getOutTime(), getInterceptor())
    }

    /**
     * Request parameter keys for paging: page number under "page", page size under "count".
     */
    val PAGENO = "page"
    val PAGESIZE = "count"

    /**
     * The getter builds a new Interceptor on each access, so two reads give two separate
     * instances.
     */
    val shortInterceptor: Interceptor
        get() = Interceptor { chain ->
            val originalRequest = chain.request()
            val originalUrl = originalRequest.url.toString()
            Mloger.d("shortInterceptor originalRequest: $originalUrl")
            var originalException: Exception? = null


            // --- 第一次尝试：原始请求 ---
            try {
                // A 2xx response is returned at once and no other address is tried.
                val response = chain.proceed(originalRequest)
                if (response.isSuccessful) {
                    return@Interceptor response
                }
                Mloger.d("shortInterceptor原始请求失败，状态码: ${response.code}")
                // Closing the failed response releases its connection before chain.proceed is
                // called again for an alternate.
                response.close()
            } catch (e: Exception) {
                // Kept so it can be rethrown if no alternate produces an exception of its own.
                originalException = e
                Mloger.d("shortInterceptor原始请求异常: $originalException")
            }


            // --- 原请求失败，开始重试备用 Base URL ---
            val shortList = BHttpCons.HTTP_SHORT_SERVICES
            Mloger.d("开始重试shortList:" + shortList.toList().toString())
            var originalBaseUrl: String = "" // 原始请求匹配到的 Base URL
            var relativePath: String = "" // 相对于原始 Base URL 的剩余路径

            for (baseUrl in shortList) {
                if (baseUrl.endsWith("/") && originalUrl.startsWith(baseUrl)) {
                    relativePath = originalUrl.substring(baseUrl.length)
                    originalBaseUrl = baseUrl
                    break
                } else if (!baseUrl.endsWith("/") && originalUrl.startsWith(baseUrl + "/")) {
                    relativePath = originalUrl.substring(baseUrl.length + 1)
                    originalBaseUrl = baseUrl
                    break
                }
            }
            // Used when no configured base matched. The encoded path is taken, leading slashes are
            // trimmed and a leading "short/" is dropped, so "/short/user/info" becomes
            // "user/info".
            if (originalBaseUrl.isEmpty()) {
                val pathSegments = originalRequest.url.encodedPath.trimStart('/')
                // 检查路径是否以 "short/" 开头
                if (pathSegments.startsWith("short/")) {
                    relativePath = pathSegments.substring("short/".length) // 相当于去掉了 "short/"
                } else if (pathSegments == "short") {
                    relativePath = "" // 如果直接请求 /short，相对路径是空
                } else {
                    relativePath = pathSegments
                }
            }
            // Each alternate that throws replaces this value. An alternate that only returns a
            // non-2xx status leaves it unchanged.
            var lastFailedException: Exception? = originalException

            for (altBaseUrlStr in shortList) {
                // The matched base was already tried in the first attempt.
                if (altBaseUrlStr == originalBaseUrl) {
                    Mloger.d("shortInterceptor尝试备用域名为原始域名: $altBaseUrlStr 跳过")
                    continue // 已经用过了，跳过
                }

                try {
                    val newFullUrl = if (relativePath.isNotEmpty()) {
                        // 如果有相对路径，将其拼接到备用 Base URL
                        if (altBaseUrlStr.endsWith("/")) {
                            altBaseUrlStr + relativePath
                        } else {
                            "$altBaseUrlStr/$relativePath"
                        }
                    } else {
                        // 如果相对路径为空，则重试请求直接到备用 Base URL
                        altBaseUrlStr
                    }
                    val newUrlBuilder = newFullUrl.toHttpUrlOrNull()

                    // An address that cannot be parsed is skipped without being passed to
                    // SassCons.
                    if (newUrlBuilder == null) {
                        val errorMessage = "shortInterceptor无效的备用域名: $altBaseUrlStr"
                        Mloger.d(errorMessage)
                        continue // 尝试下一个备用URL
                    }
                    Mloger.d("shortInterceptor 构建新请求URL: $newFullUrl")
                    // newBuilder keeps the original method, headers and body; only the URL is
                    // replaced.
                    val newRequest = originalRequest.newBuilder().url(newUrlBuilder).build()
                    val response = chain.proceed(newRequest)

                    if (response.isSuccessful) {
                        // The interceptor runs off the main thread, so the working address is
                        // handed to HttpCons on the UI thread.
                        ThreadUtils.runOnUiThread(Runnable { HttpCons.updateShortAdd(altBaseUrlStr) })
                        Mloger.d("shortInterceptor切换地址：$altBaseUrlStr 请求成功")
                        return@Interceptor response
                    }
                    // Both non-2xx responses and exceptions report the address to
                    // SassCons.saveShortIp.
                    ThreadUtils.runOnUiThread(Runnable { SassCons.saveShortIp(altBaseUrlStr) })
                    Mloger.d("shortInterceptor切换地址：$altBaseUrlStr 请求失败，状态码: ${response.code}")
                    response.close()
                } catch (e: Exception) {
                    ThreadUtils.runOnUiThread(Runnable { SassCons.saveShortIp(altBaseUrlStr) })
                    lastFailedException = e
                    Mloger.d("shortInterceptor切换地址：$altBaseUrlStr 发生异常: $e")
                }
            }
            // For host, timeout or connect exceptions this branch only logs; the exception is
            // still thrown below.
            if(lastFailedException!=null){
                Mloger.d("retryEndPoint getShortInterceptor请求失败：$lastFailedException")
                if (lastFailedException is UnknownHostException ||
                    lastFailedException is SocketTimeoutException ||
                    lastFailedException is ConnectException
                ) {
                    Mloger.d("retryEndPoint 请求 endPoint")

                }
            }
            // With no exception at all, such as only non-2xx responses, a generic IOException is
            // thrown instead of returning the last response.
            throw lastFailedException ?: java.io.IOException("shortInterceptor All domain attempts failed") // 如果遍历完都失败了
        }

}
