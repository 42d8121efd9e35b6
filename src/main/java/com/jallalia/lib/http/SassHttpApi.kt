/*
 * A singleton client for SAAS endpoints that gives BaseApi its service interface, base address,
 * interceptor and timeout. Most request methods format the server-adjusted time as a timestamp,
 * serialize a request to JSON, encrypt it with AESHelper.encryptV2 (using an empty string if that
 * returns null), sign the body together with the timestamp, and call SassService through
 * RxUtils.compose(). When a request fails, the interceptor retries it against each address from
 * HttpCons.getSassServices(). It first splits the original URL into a base address and an API
 * path, and it reports the first working address back through HttpCons.updateSassAdd.
 */
package com.jallalia.lib.http

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.jallalia.lib.bean.BbCheck
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanErrorReportReq
import com.jallalia.lib.bean.BeanLogAutoReportList
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSaasConfig
import com.jallalia.lib.bean.BeanSaasConfigReq
import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.bean.BeanVersionReq
import com.jallalia.lib.bean.BeanVersionReviewStatus
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AESHelper
import com.tencent.mars.xlog.Mloger

import cons.BHttpCons

import io.reactivex.Observable

import java.io.IOException

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

/**
 * The private constructor means the only instance comes from getInstance().
 */
class SassHttpApi private constructor() : BaseApi<SassService>() {

    // 延迟初始化的单例实例
    companion object {
        /**
         * With SYNCHRONIZED, concurrent first calls to getInstance() still create exactly one
         * instance.
         */
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SassHttpApi() }
        fun getInstance(): SassHttpApi = instance.value
    }

    override fun getService(): Class<SassService> = SassService::class.java

    override fun getHttpAddr(): String = BHttpCons.HTTP_GET_SASS_ADD

    /**
     * sassInterceptor is a getter, so each call here builds a new Interceptor lambda.
     */
    override fun getInterceptor(): Interceptor = sassInterceptor

    override fun getOutTime(): Long = 3000L

    /**
     * 网络拦截器：SAAS服务请求失败时依次切换备用地址重试
     */
    private val sassInterceptor: Interceptor
        get() = Interceptor { chain ->
            val originalRequest = chain.request()
            Mloger.d("sassInterceptor originalRequest: ${originalRequest.url}")
            // Only thrown exceptions are recorded here. A non-2xx response leaves this null.
            var lastException: Exception? = null

            // 首先尝试使用原始URL发起请求
            try {
                val originalResponse = chain.proceed(originalRequest)
                if (originalResponse.isSuccessful) {
                    return@Interceptor originalResponse
                } else {
                    Mloger.d("sassInterceptor原始请求失败，状态码: ${originalResponse.code}")
                    // The failed response is closed before other addresses are tried, so its body
                    // is not left open while new requests run on the same chain.
                    originalResponse.close() // 关闭失败的响应，释放资源
                }
            } catch (e: Exception) {
                lastException = e
                Mloger.d("sassInterceptor原始请求异常: ${e.message}")
            }

            // 获取所有配置的sass服务地址
            val sassServices = HttpCons.getSassServices()
            // The order of this list decides both which base address matches the URL and the order
            // in which fallbacks are tried.
            Mloger.d("开始重试sassServices:" + sassServices.toList().toString())

            // 从url中分割出地址和路径：按配置顺序查找匹配的基础地址
            var originUrl = ""
            var apiPath = ""
            val originalUrlStr = originalRequest.url.toString()

            val allDomains = sassServices
            for (domain in allDomains) {
                if (domain.endsWith("/") && originalUrlStr.startsWith(domain)) {
                    originUrl = domain
                    apiPath = originalUrlStr.substring(domain.length)
                    Mloger.d("sassInterceptor 匹配到带路径基础地址: $originUrl, 分割出的API路径: $apiPath")
                    break
                } else if (!domain.endsWith("/") && originalUrlStr.startsWith("$domain/")) {
                    // 域名不带斜杠结尾的情况
                    originUrl = domain
                    apiPath = originalUrlStr.substring(domain.length + 1) // +1 因为添加了斜杠
                    Mloger.d("sassInterceptor 匹配到无路径基础地址: $originUrl, 分割出的API路径: $apiPath")
                    break
                }
            }

            // 如果没有匹配到域名，使用原有逻辑分割路径
            if (originUrl.isEmpty()) {
                Mloger.d("sassInterceptor 未找到匹配的基础地址")
                Mloger.d("sassInterceptor 原始URL: $originalUrlStr")
                Mloger.d("sassInterceptor 可用基础地址列表: ${sassServices.joinToString()}")

                // 作为最后的后备方案，使用原有的从encodedPath分割的逻辑
                val path = originalRequest.url.encodedPath.trimStart('/')
                Mloger.d("sassInterceptor 使用原有逻辑分割的路径: $path")

                // 如果路径以short开头，去掉short，否则直接使用完整路径
                apiPath = if (path.startsWith("short/")) {
                    val newPath = path.substring(6) // 去掉"short/"
                    Mloger.d("sassInterceptor 检测到路径以short/开头，去掉后的路径: $newPath")
                    newPath
                } else if (path == "short") {
                    // Because the path is exactly "short", rebuilt URLs are just the bare domain.
                    Mloger.d("sassInterceptor 检测到路径为short，设置为空路径")
                    "" // 特殊情况：路径就是short
                } else {
                    path
                }
            }
            val path = apiPath

            for (domain in sassServices) {
                Mloger.d("sassInterceptor尝试备用域名: $domain")
                // 跳过已经尝试过的域名（原始域名与路径分割基础地址）
                if (domain == originUrl) {
                    Mloger.d("sassInterceptor尝试备用域名为原始域名: $domain 跳过")
                    continue
                }
                try {
                    // 构造新的URL（确保域名与路径之间有正确的分隔符）
                    val newUrl = if (path.isNotEmpty()) {
                        if (domain.endsWith("/")) {
                            "$domain$path"
                        } else {
                            "$domain/$path"
                        }
                    } else {
                        // path为空时，只使用domain
                        domain
                    }
                    val httpUrl = newUrl.toHttpUrlOrNull()

                    // A string that cannot be parsed as an HttpUrl is skipped without changing
                    // lastException.
                    if (httpUrl != null) {
                        Mloger.d("sassInterceptor 构建新请求URL: $newUrl")
                        // newBuilder() keeps the original method, headers and body and changes
                        // only the URL.
                        val newRequest = originalRequest.newBuilder().url(httpUrl).build()
                        val response = chain.proceed(newRequest)

                        // 如果请求成功，更新基础地址并返回响应
                        if (response.isSuccessful) {
                            // 在主线程中更新基础地址
                            ThreadUtils.runOnUiThread {
                                // The update is posted to the UI thread, so the response may be
                                // returned before the new address is stored.
                                HttpCons.updateSassAdd(domain)
                            }
                            Mloger.d("sassInterceptor切换地址：$domain" + " 请求成功")
                            return@Interceptor response
                        }else {
                            Mloger.d("sassInterceptor切换地址：$domain" + " 请求失败，状态码: ${response.code}")
                        }

                        // 关闭当前响应，准备尝试下一个地址
                        response.close()
                    } else {
                        Mloger.d("sassInterceptor无效的备用域名: $domain")
                    }
                } catch (e: Exception) {
                    // Only the latest failure is kept, wrapped in a new IOException. Addresses that
                    // answer with a non-2xx status do not replace it.
                    lastException = IOException(e)
                    Mloger.d("sassInterceptor切换地址：$domain 发生异常: ${e.message}")
                }
            }
            // If no retry threw, this rethrows the original request's exception unwrapped. If
            // every attempt only returned non-2xx, lastException is null and a generic IOException
            // is thrown.
            throw lastException ?: IOException("sassInterceptor All domain attempts failed")
        }

    fun getConfig(): Observable<BeanResponse<BeanSaasConfig>> {
        // The same timestamp string is both signed and sent with the sign, so the two values match
        // the same moment in server time.
        val timestamp = TimeUtils.millis2String(com.jallalia.utlis.TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        // A missing serverId is sent as an empty appId rather than failing.
        var body = AESHelper.encryptV2(GsonUtils.toJson(BeanSaasConfigReq(SassCons.serverId ?: "")))?: ""
        val sign = AESHelper.sign(body, timestamp)
        val observable: Observable<BeanResponse<BeanSaasConfig>> =
            provideSassJsonService().getConfig(timestamp, sign, body).compose(RxUtils.compose())
        return observable
    }

    /**
     * 崩溃异常上报
     */
    fun errorReport(url: String, date: String, recordId: Long =0): Observable<BeanBase> {
        val timestamp = TimeUtils.millis2String(com.jallalia.utlis.TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        // With no logged-in user, phone and account are sent as empty strings.
        val user = UserInfoUtils.instance.getUserInfo()
        var body = AESHelper.encryptV2(
            GsonUtils.toJson(
                BeanErrorReportReq(
                    url = url, date = date,
                    phone = user?.cellphone ?: "",
                    appId = SassCons.serverId ?: "",
                    account = user?.account ?: "",
                    recordId = recordId
                )
            )
        )?: ""
        // Signing runs on the encrypted body, including the empty-string case.
        val sign = AESHelper.sign(body, timestamp)

        val observable: Observable<BeanBase> =provideSassJsonService().errorReport(timestamp, sign, body)
            .compose(RxUtils.compose())
        return observable
    }

    /**
     * 查询当前账号的自动上报列表
     */
    fun checkAutoReport(): Observable<BeanResponse<BeanLogAutoReportList>> {
        val timestamp = TimeUtils.millis2String(com.jallalia.utlis.TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        val user = UserInfoUtils.instance.getUserInfo()
        // This request is built from a plain map, so its JSON field names come from these keys,
        // for example "appid", instead of from a bean.
        val map = hashMapOf(
            "appid" to (SassCons.serverId ?: ""),
            "phone" to (user?.cellphone ?: ""),
            "account" to (user?.account ?: ""),
        )
        var body = AESHelper.encryptV2(GsonUtils.toJson(map)) ?: ""
        val sign = AESHelper.sign(body, timestamp)
        val observable: Observable<BeanResponse<BeanLogAutoReportList>> =
            provideSassJsonService().checkAutoReport(timestamp, sign, body).compose(RxUtils.compose())
        return observable
    }
    /**
     * 获取版本列表
     */
    fun versionList(
        page: Int,
        size: Int,
        inner: Int? = 0
    ): Observable<BeanResponse<List<BeanVersion>>> {
        val timestamp =
            TimeUtils.millis2String(com.jallalia.utlis.TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        // A null inner is normalized to 0 before it is serialized.
        var body = AESHelper.encryptV2(
            GsonUtils.toJson(
                BeanVersionReq(
                    inner ?: 0, page, size,
                    phone = UserInfoUtils.instance.userPhone ?: "",
                    appId = SassCons.serverId ?: "")
            )
        )?: ""
        // Only the encrypted body is logged, not the plaintext request.
        Mloger.d("[getTestConfig][body]$body")

        val sign = AESHelper.sign(body, timestamp)
        val observable: Observable<BeanResponse<List<BeanVersion>>> =
            provideSassJsonService().getVersionList(timestamp, sign, body).compose(RxUtils.compose())
        return observable
    }

    /**
     * 检测黑白名单客户端使用状态
     */
    fun bbCheck(account: String): Observable<BeanResponse<BbCheck>>{
        val timestamp = TimeUtils.millis2String(com.jallalia.utlis.TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        // The given account is the only field sent; no stored user data is read.
        val map = hashMapOf(
            "account" to account,
        )
        var body = AESHelper.encryptV2(GsonUtils.toJson(map)) ?: ""
        Mloger.d("[bbCheck][body]$body")
        val sign = AESHelper.sign(body, timestamp)
        val observable: Observable<BeanResponse<BbCheck>> =
            provideSassJsonService().bbCheck(timestamp, sign, body).compose(RxUtils.compose())
        return observable
    }

    fun getVersionStatus(): Observable<BeanResponse<BeanVersionReviewStatus>> {
        val timestamp =
            TimeUtils.millis2String(com.jallalia.utlis.TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
        // No body is sent here, so the sign is computed over null and the timestamp only.
        val sign = AESHelper.sign(null, timestamp)
        val observable: Observable<BeanResponse<BeanVersionReviewStatus>> =
            provideSassJsonService().getVersionStatus(timestamp, sign).compose(RxUtils.compose())
        return observable
    }

}
