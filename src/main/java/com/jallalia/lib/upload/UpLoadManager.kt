/*
 * Uploads files to object storage through a single shared manager. It fetches a temporary storage
 * config and token (OssInfo) from the server, picks a provider-specific SDK logic from its
 * storageProvider, and for MinIO picks a reachable domain and installs a URL rewrite rule.
 * Separately, it loads per-module service domains from the server, or from a gzip-compressed
 * preferences cache that is kept for 24 hours and only for the same app version. upload and
 * syncUpload refresh the token when needed, re-init the logic with the first config and token, and
 * delegate to it. init must have created the logic before upload can succeed.
 */
package com.jallalia.lib.upload

import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.imageload.rewrite.DomainRewriteRule
import com.jallalia.lib.imageload.rewrite.DomainRewriter
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanFileService
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssInfo
import com.jallalia.lib.upload.bean.OssType
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.lib.upload.http.UpLoadApi
import com.jallalia.lib.upload.utils.BaseSDKLogic
import com.jallalia.lib.upload.utils.MinIOSDKLogic
import com.jallalia.lib.upload.utils.ObsSDKLogic
import com.jallalia.lib.upload.utils.OssSDKLogic
import com.jallalia.lib.upload.utils.UploadUtils
import com.jallalia.lib.upload.utils.oss.tencent.TencentOssLogic
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The constructor is private, so all state lives in the one companion instance.
 */
class UpLoadManager private constructor() {
    //上次获取服务域名的时间
    private var mNowGetServiceTime: Long = 0
    /**
     * Keyed by UpEnum name and filled only by analyDomain.
     */
    private var map: HashMap<String?, BeanDoMain?> = hashMapOf() //当前模块对应的域名信息

   //Oss信息
    private var mOssInfo: OssInfo? = null
    //当前使用的logic
    private var mOssSDkLogic: BaseSDKLogic? = null
    //当前重试次数
    private val mRetryTimes = AtomicInteger(0)

    //缓存的MinIO域名
    private var loadDomain: String
        get() {
            // An empty string means no cached MinIO domain. The value is stored through the
            // two-argument SPUtils calls rather than under SP_NAME, so clear() resets it
            // explicitly.
            val domain = SPUtils.get("ossDomain", "") ?: ""
            Mloger.d("获取 ossDomain：$domain")
            return domain
        }
        set(value) {
            Mloger.d("缓存ossDomain:$value")
            SPUtils.put("ossDomain", value)
        }

    /**
     * A client with default settings, used for the MinIO health probes and shared through
     * getOkhttpClient.
     */
    private val okhttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }

    internal fun getOkhttpClient(): OkHttpClient {
        return okhttpClient
    }

    companion object {
        /**
         * This store holds the gzip-compressed service JSON (SP_DATA), its fetch time (SP_TIME)
         * and the app version code it was saved under (SP_VERSION).
         */
        private const val SP_NAME = "mw_upsf"
        private const val SP_DATA = "data"
        private const val SP_TIME = "time"
        private const val SP_VERSION = "version"

        @JvmField
        val instance: UpLoadManager = UpLoadManager()

        fun getInstance() = instance

    }
    /**
    * 检查密钥是否有效
     * forceUpdate：强制更新密钥
    * */
    private suspend fun checkCredentials(forceUpdate: Boolean=false,retry: Boolean = false): Boolean {
        //检查精钥是否有效
        return if (forceUpdate) {
            // 强制从服务器获取新配置
            Mloger.d("强制更新OssInfo")
            // forceUpdate skips the expiry check entirely, so a new config is always fetched.
            update(retry)                           //返回更新后的结果
        } else if(!isValid()) {
            Mloger.d("密钥已失效")
            update(retry)                                  // 尝试从服务器更新精钥
        }else true                                      //密钥有效
    }
    /**
     * 检查当前密钥是否有效
     * 逻辑：当前时间需早于过期时间至少60秒
      * */
    private fun isValid(): Boolean {
        // Example: with expireTimeIn = 1,000,000, the token counts as valid only while server time
        // ≤ 940,000. A missing token or expiry becomes 0, which is always invalid.
        val currentTime = TimeUtils.getServerMillis()
        val bufferTime = 60 * 1000L // 1分钟的缓冲时间
        val expireTime = mOssInfo?.token?.expireTimeIn?:0L
        return expireTime > 0L && currentTime <= (expireTime- bufferTime)
    }
    /**
    * 尝试从服务器更新密钥
     * 逻辑：如果update从服务器获取到OssInfo，则返回true
     * 如果密钥更新失败，update将尝试五次重试，如果五次重试都失败则返回false
    * */
    private suspend fun update(retry: Boolean = false): Boolean {
        val currTime = mRetryTimes.get()
        Mloger.d("[update currTime]$currTime")
        // The counter allows attempts at 0 through 5: each failure increments it and recurses with
        // no delay, so six fetches fail before false is returned and the counter is reset. The
        // counter is atomic and shared, so concurrent callers draw on the same budget.
        if (currTime > 5) {
            mRetryTimes.set(0)
            return false
        }else {
            val bean = getOssConfig(retry)       //尝试获取密钥
            Mloger.d("getOssConfig:$bean")
            if (bean != null) {
                mRetryTimes.set(0)
                mOssInfo = bean
                Mloger.d("更新OssInfo mOssInfo:${mOssInfo.toString()}")
                return true
            }else {
                Mloger.d("[update getOssConfig is null]$currTime")
                mRetryTimes.incrementAndGet()
                return update(retry)
            }
        }
    }
    //从服务器获取Oss密钥相关参数
    private suspend fun getOssConfig(retry:Boolean=false): OssInfo? {
        // Bridges the callback API: the error callback resumes with null and success resumes with
        // the bean. If neither callback fires, this suspends until the caller is cancelled.
        return suspendCancellableCoroutine { continuation ->
            subscribeRes(
                UpLoadApi.getInstance().getTencentStsDomain(retry),
                { _, _, _ -> continuation.resume(null) },
                { continuation.resume(it) }
            )
        }
    }

    /**
     * Both steps run asynchronously, so this returns before the credentials or the domains are
     * ready.
     */
    @Synchronized
    fun init() {
        initOssConfig()         //检查密钥是否有效
        getServiceFile {}
    }

    private fun initOssConfig(retry: Boolean = false) {
        // Always forces a credential fetch. The provider logic is created only once, and any
        // unknown provider falls back to Tencent. The logic is then re-inited with the first
        // config and the token. The MinIO domain check runs only for MinIO.
        mLaunchJob {
            //先检查密钥是否有效
            if (checkCredentials(forceUpdate = true,retry = retry)) {         //强制从服务器更新密钥，并返回
                if (mOssSDkLogic == null) {
                    Mloger.d("初始化OssSDkLogic mOssInfo:${mOssInfo.toString()}")
                    //初始化相应的logic
                    mOssSDkLogic = when (mOssInfo?.storageProvider) {
                        OssType.TENCENT.type -> {
                            Mloger.d("init OssType.TENCENT")
                            TencentOssLogic()
                        }

                        OssType.HUAWEI.type -> {
                            Mloger.d("init OssType.HUAWEI")
                            ObsSDKLogic()
                        }

                        OssType.ALI.type -> {
                            Mloger.d("init OssType.ALI")
                            OssSDKLogic()
                        }
                        OssType.MINIO.type -> {
                            Mloger.d("init OssType.MINIO")
                            MinIOSDKLogic()
                        }
                        else -> TencentOssLogic()
                    }
                }
                //初始化
                val ossInfo = mOssInfo ?: run {
                    Mloger.e("初始化失败: OSS配置为空")
                    return@mLaunchJob
                }
                
                val config = ossInfo.config?.firstOrNull() ?: run {
                    Mloger.e("初始化失败: OSS配置为空")
                    return@mLaunchJob
                }

                SassCons.saveOssEndPoint(config.endpoint)

                // 安全获取token
                val token = mOssInfo?.token ?: run {
                    Mloger.e("初始化失败: token为空")
                    return@mLaunchJob
                }

                mOssSDkLogic?.init(config, token)

                // For non-MinIO providers, the cached domain and any rewrite rule are dropped so
                // that URLs stay unchanged.
                if (mOssInfo?.storageProvider != OssType.MINIO.type){
                    loadDomain = ""
                    DomainRewriter.setRule(null)
                    return@mLaunchJob
                }
                //如果本地缓存中有,检查该域名是否在domains域名集合中
                if (loadDomain.isNotEmpty() && mOssInfo?.domains?.contains(loadDomain)?.not() == true) {
                    loadDomain = ""
                }
                val minioUrl = getAvailableMinIODomain()
                if (minioUrl != null) {
                    Mloger.d("使用可用的MinIO域名: $minioUrl")
                    domainRewriter(minioUrl)
                    // On the first pass, a healthy domain that differs from the configured one
                    // triggers one more run with retry = true. That run also forces a new
                    // credential fetch, and since retry is set it cannot chain further.
                    if(!retry && config.domain!=minioUrl){
                        retryMinIO()
                    }
                } else {
                    Mloger.e("未找到可用的MinIO域名，使用原始配置")
                    DomainRewriter.setRule(null)
                }
            } else {
                Mloger.e("初始化失败: 获取OSS配置信息失败")
            }
        }
    }
    fun retryMinIO(){
        initOssConfig(true)
    }

    //将链接的域名替换为可用的MinIO域名
    private fun domainRewriter(domain: String) {
        if (domain.isNotEmpty()) {
            DomainRewriter.setRule(object : DomainRewriteRule {
                override fun rewrite(url: String): String {
                    val target = Uri.parse(domain)
                    val source = Uri.parse(url)
                    if (target.authority.isNullOrEmpty() || source.authority.isNullOrEmpty()) return url
                    return source.buildUpon()
                        .scheme(target.scheme)
                        .encodedAuthority(target.encodedAuthority)
                        .build()
                        .toString()
                }
            })
        }
    }

    /**
     * Sends a GET to the domain as given, on the IO dispatcher. Only a 2xx response counts as
     * healthy. Any exception, such as a malformed URL or a network error, yields false. use closes
     * the response.
     */
    internal suspend fun checkMinioHealth(domain: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(domain).build()
            okhttpClient.newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * All domains are probed at once. The first probe to succeed completes winner, and later
     * complete calls are ignored, so the result is whichever domain answers first, not the first
     * in the list. The watcher completes null only after every probe has finished without success.
     * cancelChildren then stops any probes still running.
     */
    private suspend fun findHealthyDomain(domains: List<String>): String? {
        if (domains.isEmpty()) return null
        
        Mloger.d("开始并发竞争检测 ${domains.size} 个域名: $domains")
        return coroutineScope {
            // 最先检测通过的域名胜出，其余检测取消
            val winner = CompletableDeferred<String?>()
            val checks = domains.map { domain ->
                launch {
                    if (checkMinioHealth(domain)) {
                        winner.complete(domain)
                    }
                }
            }
            launch {
                checks.joinAll()
                winner.complete(null)
            }
            val result = winner.await()
            coroutineContext.cancelChildren()
            result
        }
    }

    /**
     * The cached domain is tried on its own first; if it is healthy it is returned without being
     * saved again. Only a domain won in the race is written back to the cache.
     */
    private suspend fun getAvailableMinIODomain(): String? {
        // 获取配置的域名列表
        val availableDomains = mOssInfo?.domains ?: emptyList()
        // 优先检查缓存的域名
        val cachedDomain = loadDomain
        Mloger.d("获取可用MinIO域名 - 缓存域名: $cachedDomain, 配置域名列表: $availableDomains")
        if (cachedDomain.isNotEmpty()) {
            Mloger.d("检测缓存域名: $cachedDomain")
            val isHealthy = checkMinioHealth(cachedDomain)
            if (isHealthy) {
                Mloger.d("缓存域名可用: $cachedDomain")
                return cachedDomain
            } else {
                Mloger.d("缓存域名不可用: $cachedDomain")
            }
        }
        
        // 如果缓存域名无效，检测配置的域名列表
        if (availableDomains.isEmpty()) {
            Mloger.d("未找到任何可用的MinIO域名")
            return null
        }
        
        // 并发竞争检测每个域名，返回最先可用的
        Mloger.d("缓存域名不可用，开始并发检测域名列表")
        val selectedDomain = findHealthyDomain(availableDomains)

        return if (selectedDomain != null) {
            Mloger.d("找到可用域名，更新缓存: $selectedDomain")
            loadDomain = selectedDomain
            selectedDomain
        } else {
            Mloger.d("未找到任何可用的MinIO域名")
            null
        }
    }

    /**
     * Runs asynchronously on mDefault. After it runs, the logic is null, so upload fails until
     * init is called again.
     */
    fun clear(){
        mLaunch(mDefault) {
            mNowGetServiceTime = 0L
            map.clear()
            mOssSDkLogic?.clear()
            mOssSDkLogic=null
            mOssInfo = null
            loadDomain = ""
            SPUtils.clear(SP_NAME)
        }
    }
    //获取服务域名，完成后回调
    private fun getServiceFile(b:()->Unit) {
        //检查变量中是否有域名
        if (map.isNotEmpty() && !isOutTime()) {
            // Fresh in-memory data answers at once; otherwise the persisted copy or the network is
            // used.
            b()
            return
        }

        // The persisted fetch time is loaded before the checks below, so isOutTime judges the age
        // of the cached copy. It stays loaded even when the cache is rejected.
        val localDomain = getLocalDomain()

        //检查有无时间
        mNowGetServiceTime = SPUtils.get(SP_NAME, SP_TIME, 0L)
        //如果缓存的版本与当前应用版本相同,检查是否过期，未过期直接赋值
        if (localDomain != null
            && !isOutTime()
            && SPUtils.get(SP_NAME, SP_VERSION, 0) == AppUtils.getAppVersionCode()
        ) {
            // The cache is used only if it parses, is under 24 hours old and was saved under the
            // current version code; otherwise the server is asked.
            analyDomain(localDomain)
            b()
        } else {
            getStsDomain(b)
        }
    }

    private fun getLocalDomain():BeanFileService? {
        // Missing or empty data gives null. A parse failure is printed and also gives null.
        val localDomain = SPUtils.get(SP_NAME, SP_DATA, "")
                ?.let { GzipUtil.uncompress(it) }

        var result:BeanFileService ? = null

        if (!TextUtils.isEmpty(localDomain)) {
            try {
                result = Gson().fromJson(
                    localDomain,
                    BeanFileService::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    private fun analyDomain(data: BeanFileService) {
        // A fixed mapping from the services fields to UpEnum names; any other type has no entry
        // here. Existing entries are overwritten.
        map[UpEnum.ALBUM.name] = data.services.album
        map[UpEnum.GROUP_ALBUM.name] = data.services.groupAlbum
        map[UpEnum.CHATIMG.name] = data.services.img
        map[UpEnum.CHATVIDEO.name] = data.services.video
        map[UpEnum.CHATVOICE.name] = data.services.audio
        map[UpEnum.SDK.name] = data.services.sdkImg
        map[UpEnum.TRANSFILE.name] = data.services.file
        map[UpEnum.MOMENTS.name] = data.services.moments
    }
    //从服务器获取域名信息
    private fun getStsDomain(b:()->Unit) {
        // On failure, any cached data is loaded regardless of its age or version, the stored time
        // is restored, and the callback still runs. On success, the data is applied, stamped with
        // the current server time and persisted together with the version code.
        subscribeRes(
            UpLoadApi.getInstance().getStsDomain(),
            { _, _, _ ->
                val localDomain:BeanFileService? = getLocalDomain()
                if (localDomain != null) {
                    analyDomain(localDomain)
                }

                mNowGetServiceTime = SPUtils.get(SP_NAME, SP_TIME, 0L)

                b()
            }, {
                //保存域名信息
                analyDomain(it)

                mNowGetServiceTime = TimeUtils.getServerMillis()

                val s = GzipUtil.compress(JsonUtils.toJsonData(it))

                SPUtils.put(SP_NAME, SP_DATA, s)
                SPUtils.put(SP_NAME, SP_TIME, mNowGetServiceTime)
                SPUtils.put(SP_NAME, SP_VERSION, AppUtils.getAppVersionCode())
                b()
            }
        )
    }

    private fun isOutTime(): Boolean {
        // 86,400,000 ms is 24 hours. Example: data fetched at t = 0 is stale from t = 86,400,001.
        return TimeUtils.getServerMillis() - mNowGetServiceTime > 86_400_000L
        //超过24小时则过期
    }

    /**
     * Starts a domain refresh, which may finish asynchronously, and tags any map entry for this
     * type with the isDomainAlipay result. The value returned is a new BeanDoMain that carries
     * only the bucket name chosen below; for example, CHATIMG gives "imgsingle", and null or any
     * unlisted type gives "file".
     */
    private fun getBucketAndDomain(type: UpEnum?): BeanDoMain? {
        //检查变量中是否有域名
        getServiceFile {}

        map[type?.name]?.apply {
            //检查是否是支付宝的域名
            this.type = UploadUtils.isDomainAlipay(domain)
        }

        //回去bucket的名称
        val bucket =
            if (type == UpEnum.SDK) "SDK"
            else if (type == UpEnum.CHATIMG) "imgsingle"
            else if (type == UpEnum.CHATVIDEO) "videosingle"
            else if (type == UpEnum.CHATVOICE) "voicesingle"
            else if (type == UpEnum.CHAT_FILE) "file_single"
            else if (type == UpEnum.GROUP_ALBUM) "albumgroup"
            else if (type == UpEnum.REMARK_AVATAR || type == UpEnum.AVATAR) "usericon"
            else if (type == UpEnum.GROUP_CHAT_FILE) "file_group"
            else if (type == UpEnum.COLLECTION) "collection"
            else if (type == UpEnum.GROUP_AVATAR) "usericongroup"
            else if (type == UpEnum.GROUP_CHATIMG) "imggroup"
            else if (type == UpEnum.GROUP_CHATVIDEO) "videogroup"
            else if (type ==UpEnum.GROUP_CHATVOICE) "voicegroup"
            else if (type == UpEnum.ERROR_LOG) "errorlog"
            else if (type == UpEnum.COMPLAIN) "complain"
            else "file"
        return BeanDoMain(null, null, null, false, bucket)
    }

    /**
     * Every failure goes to failBack with the same message. Inside the coroutine, the token is
     * refreshed when it is within 60 s of expiry. The logic is re-inited on each call. If the
     * config list is empty, init is skipped and the upload still proceeds.
     */
    fun upload(build: UpLoadBuilder) {
        //获取bucket与domain
        val domain = getBucketAndDomain(build.type)
        Mloger.d("upload [build]($build) [domain]($domain))")
        if (domain == null) {
            build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
            return
        }
        if (mOssSDkLogic == null) {
            build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
            return
        }
        mLaunchJob {
            if (!checkCredentials()) {
                build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
                return@mLaunchJob
            } //检查密钥是否有效

            Mloger.d("upload-----($build)||||($domain))")
            // 安全获取config
            val config = mOssInfo?.config?.firstOrNull()
            if (config != null) {
                // 安全获取token
                val token = mOssInfo?.token
                if (token != null) {
                    mOssSDkLogic?.init(config, token)
                } else {
                    build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
                    return@mLaunchJob
                }
            }

            mOssSDkLogic?.upload(build, domain)

        }
    }

    /**
     * Suspends in the caller and reports failures through the returned BeanUploadRes. failBack is
     * also invoked, but only for credential or token failures. A null logic is not checked up
     * front; it falls through to the failure result at the end.
     */
    suspend fun syncUpload(build: UpLoadBuilder): BeanUploadRes {
        val domain = getBucketAndDomain(build.type) ?: run {
            return BeanUploadRes(
                false,
                StringUtils.getString(R.string.upload_request_failed)
            )
        }
        if (!checkCredentials()) {
            build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
            return BeanUploadRes(
                false,
                StringUtils.getString(R.string.upload_request_failed)
            )
        }
        // 安全获取config
        val config = mOssInfo?.config?.firstOrNull()
        if (config != null) {
            // 安全获取token
            val token = mOssInfo?.token
            if (token != null) {
                mOssSDkLogic?.init(config, token)
            } else {
                build.failBack?.invoke(StringUtils.getString(R.string.upload_domain_request_failed))
                return BeanUploadRes(
                    false,
                    StringUtils.getString(R.string.upload_request_failed)
                )
            }
        }

        Mloger.d("syncUpload upload-----($build)||||($domain))")

        return mOssSDkLogic?.syncUpload(build, domain)?:run {
            return BeanUploadRes(
                false,
                StringUtils.getString(R.string.upload_request_failed)
            )
        }
    }
}
