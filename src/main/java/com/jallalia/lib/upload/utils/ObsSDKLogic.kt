/*
 * Uploads a file path or byte array to a Huawei OBS bucket and reports the resulting URL through
 * the upload builder's callbacks. init stores the config and token and builds or keeps the
 * ObsClient. upload launches an IO coroutine that calls ossUpload, then hands the result to
 * backSuss or backFail on the main dispatcher. syncUpload wraps upload by replacing the builder's
 * callbacks with ones that resume its own continuation. ossUpload may retry once against the
 * config's custom domain with a throwaway client.
 */
package com.jallalia.lib.upload.utils

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.utlis.TimeUtils
import com.obs.services.ObsClient
import com.obs.services.ObsConfiguration
import com.obs.services.exception.ObsException
import com.obs.services.model.ObjectMetadata
import com.obs.services.model.ProgressListener
import com.obs.services.model.ProgressStatus
import com.obs.services.model.PutObjectRequest
import com.tencent.mars.xlog.Mloger
import java.io.ByteArrayInputStream
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ObsSDKLogic : BaseSDKLogic {

    /**
     * Shared by every client that init builds; init overwrites endPoint before constructing a
     * client, so the placeholder is never used for a real request.
     */
    private val obsConfig: ObsConfiguration by lazy {
        ObsConfiguration().apply {
            socketTimeout = 10000
            connectionTimeout = 10000
            endPoint = "placeholder" // 占位符值
        }
    }
    private var mObs: ObsClient? = null
    private var ossConfig: OssConfig? = null
    private var mOssToken: OssToken? = null

    override fun backSuss(builder: UpLoadBuilder, res: BeanUploadRes) {
        super.backSuss(builder, res)
    }

    override fun backFail(builder: UpLoadBuilder, msg: String) {
        super.backFail(builder, msg)
    }

    override fun checkBuilder(builder: UpLoadBuilder, checkBack: Boolean): Boolean {
        return super.checkBuilder(builder, checkBack)
    }

    /**
     * mOssToken is kept, but the next init still builds a new client because mObs is null, so the
     * "same" check fails.
     */
    override fun clear() {
        mObs?.close()
        mObs = null
        ossConfig = null
    }

    override fun init(ossConfig: OssConfig, ossToken: OssToken) {
        Mloger.d("更新华为云oss，ossConfig${ossConfig}")
        // UpLoadManager calls init before every upload: the client is kept while the credentials
        // and endpoint are unchanged, so an upload still running on it is not closed under it.
        val same = mObs != null && ossToken == mOssToken && ossConfig.endpoint == this.ossConfig?.endpoint
        this.ossConfig = ossConfig
        mOssToken = ossToken
        obsConfig.endPoint = ossConfig.endpoint
        // A new client (the old one closed) is built when the credentials or endpoint changed and
        // any one credential is non-empty. Otherwise mObs keeps whatever it held before, which may be null.
        if (!same && (ossToken.token.isNotEmpty() || ossToken.accessKeyID.isNotEmpty() || ossToken.accessKeySecret.isNotEmpty())) {
            mObs?.close()
            mObs = ObsClient(ossToken.accessKeyID, ossToken.accessKeySecret, ossToken.token, obsConfig)
        }
    }

    /**
     * ossClient overrides mObs and is only passed on the custom-domain retry, together with isTry
     * = false, so a single call retries at most once.
     */
    private suspend fun ossUpload(
        filepath: String?,
        bytes: ByteArray?,
        cosPath: String,
        progressCallback: ((Long, Long) -> Unit)? = null,
        isTry: Boolean = true, ossClient: ObsClient? = null,
    ): String? {
        // A null ossConfig yields null even when ossClient is given, because later steps read the
        // bucket and domain from it.
        val obs: ObsClient = (if (ossConfig == null) {
            null
        } else if (ossClient != null) {
            ossClient
        } else {
            mObs
        }) ?: run {
            Mloger.d("初始化异常：mObs 或 ossConfig 为空")
            return null
        }
        // 使用 suspendCancellableCoroutine 包装异步操作
        return suspendCancellableCoroutine { continuation ->
            try {
                // 构造请求
                val putObjectRequest = PutObjectRequest().apply {
                    bucketName = ossConfig!!.bucket
                    objectKey = cosPath
                    metadata = ObjectMetadata().apply {
                        addUserMetadata("x-obs-date",TimeUtils.formatRfc1123Date(TimeUtils.getServerMillis()))
                    }
                    progressListener = object : ProgressListener {
                        override fun progressChanged(status: ProgressStatus) {
                            // The callback fires only on whole multiples of 5 percent, such as 10
                            // or 15 but not 12. It is posted to the main dispatcher so UI code can
                            // run in it.
                            if (status.transferPercentage%5==0&&progressCallback!=null)
                                mLaunchJob(Dispatchers.Main) {
                                    progressCallback(status.transferredBytes,status.totalBytes)
                                }
                            Mloger.d("Upload progress: ${status.transferPercentage}%, Average speed: ${status.averageSpeed} bytes/s")
                        }
                    }
                    // Asks the SDK for a progress event roughly every 1 MiB transferred.
                    progressInterval = 1 * 1024 * 1024
                    // A file path wins over bytes. A missing or empty file throws a plain
                    // Exception, which the last catch turns into a null result.
                    if (filepath != null) {
                        // 上传方式2：通过文件路径上传
                        val file = File(filepath)
                        if (!file.exists() || file.length() <= 0) {
                            throw Exception("文件不存在或者文件大小为0 路径 $filepath")
                        }
                        this.file = file
                    } else if (bytes != null) {
                            // 上传方式1：通过字节数据上传
                            val byteInputStream = ByteArrayInputStream(bytes)
                            this.input = byteInputStream
                    }
                }

                // 执行上传
                if (obs.putObject(putObjectRequest) != null) {
                    // 构造返回的完整 URL：domain + / + cosPath
                    val fullUrl = "${ossConfig?.domain}/$cosPath"
                    continuation.resume(fullUrl)
                } else {
                    continuation.resume(null)
                }
            } catch (e: ObsException) {
                Mloger.printErrStackTrace(e,"OSS上传异常")
                Mloger.e("""上传失败:
            ResponseCode: ${e.responseCode}
            ErrorCode: ${e.errorCode}
            ErrorMessage: ${e.errorMessage}
            RequestId: ${e.errorRequestId}
            HostId: ${e.errorHostId}""".trimIndent())
                val cosCumstomDomain = ossConfig?.customDomain
                // Retries only for DNS failures or socket timeouts wrapped in the ObsException,
                // and only when a custom domain is set. Other OBS errors resume with null.
                if (isTry && cosCumstomDomain != null && cosCumstomDomain.isNotEmpty() && (e.cause is UnknownHostException || e.cause is SocketTimeoutException)) {
                    Mloger.d("尝试使用自定义域名重新上传: ${ossConfig?.customDomain}")
                    // maxErrorRetry = 0 stops the SDK from retrying on its own. isCname makes the
                    // custom domain act as the bucket host.
                    val config = ObsConfiguration().apply {
                        socketTimeout = 10000
                        connectionTimeout = 10000
                        maxErrorRetry = 0
                        endPoint = ossConfig?.customDomain
                        isCname = true
                    }
                    val newOssClient = ObsClient(
                        mOssToken?.accessKeyID ?: "",
                        mOssToken?.accessKeySecret ?: "",
                        mOssToken?.token?:"",
                        config
                    )
                    // The retry runs in a separate coroutine. It resumes the continuation only
                    // while it is still active, then closes the throwaway client whether the retry
                    // succeeded or threw.
                    mLaunchJob(Dispatchers.IO){
                        try {
                            val result = ossUpload(filepath, bytes, cosPath, progressCallback , false,newOssClient)
                            if(continuation.isActive){
                                continuation.resume(result)
                            }
                            newOssClient.close()
                        }catch (e:Exception){
                            if(continuation.isActive){
                                continuation.resume(null)
                            }
                            newOssClient.close()
                        }
                    }

                } else {
                    continuation.resume(null)
                }
            } catch (e: Exception) {
                Mloger.e("Upload failed: ${e.message}")
                continuation.resume(null)
            }
        }
    }



    /**
     * The upload itself runs on IO, and every outcome (success, null URL or exception) is reported
     * on the main dispatcher.
     */
    override fun upload(build: UpLoadBuilder, domain: BeanDoMain) {
        if (!checkBuilder(build)) return
        mLaunchJob(Dispatchers.IO) {
            try {
                val filePath = build.path
                // Bytes are used only when the path is null or empty, so a non-empty path always
                // takes precedence.
                val byteArray = if (filePath.isNullOrEmpty()) build.fileByte else null
                // For folder "avatar" and name "x.png", the object key is "avatar/x.png".
                val ossPath = "${domain.folder}/${build.name}"
                val fullUrl = ossUpload(filePath, byteArray, ossPath, { current, total ->
                    val percentage = current.toDouble() / total
                    Mloger.d("progressCallback percent:$percentage current:$current total:$total")
                    build.progressBack?.invoke(percentage)

                })
                withContext(Dispatchers.Main) {
                    // An empty URL counts as failure, the same as null.
                    if (fullUrl.isNullOrEmpty()) {
                        backFail(build, StringUtils.getString(R.string.upload_upload_failed))
                    }else{
                        backSuss(build, BeanUploadRes(true, fullUrl))
                    }
                }
            } catch (e: Exception) {
                Mloger.e("[upload error]", e)
                mLaunchJob(Dispatchers.Main) {
                    backFail(build, StringUtils.getString(R.string.upload_upload_failed))
                }
            }
        }
    }

    /**
     * Turns the callback-based upload into a suspend call that returns a BeanUploadRes.
     */
    override suspend fun syncUpload(build: UpLoadBuilder, domain: BeanDoMain): BeanUploadRes {
        return suspendCancellableCoroutine { continuation ->
            val res = BeanUploadRes()
            // With checkBack set to false, a rejected builder resumes with a default BeanUploadRes
            // instead of going through the builder's callbacks.
            if (!checkBuilder(build, false)) {
                continuation.resume(res)
                return@suspendCancellableCoroutine
            }

            // These assignments replace any sussBack or failBack the caller set, so only this
            // continuation hears the outcome.
            build.sussBack = { result ->
                continuation.resume(result)
            }

            build.failBack = {
                continuation.resume(BeanUploadRes(false))
            }

            upload(build, domain)
        }
    }
    companion object{
        /**
         * Both hold 10000, the same millisecond values written literally in the timeout settings
         * above.
         */
        const val CONNECT_TIMEOUT = 10000
        const val SOCKET_TIMEOUT = 10000
    }
}
