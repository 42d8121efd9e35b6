/*
 * Uploads a file or a byte array to a MinIO-compatible S3 endpoint through the AWS Android
 * TransferUtility and reports the result through the builder's callbacks. init must run first: it
 * stores the config and token and builds the AmazonS3 client that ossUpload reads, and clear drops
 * all three. upload works on the IO dispatcher and awaits ossUpload, which turns the transfer
 * listener into a suspending call. It then delivers success or failure on the main dispatcher and
 * asks UpLoadManager to retry MinIO after a failure. syncUpload turns that callback flow into a
 * suspend call by replacing the builder's callbacks.
 */
package com.jallalia.lib.upload.utils

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.ObjectMetadata
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.UpLoadManager
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Holds one client, config and token at a time, and each init replaces them, so uploads started
 * afterwards use the newest credentials.
 */
class MinIOSDKLogic : BaseSDKLogic {
    companion object {
        // 设置超时时间 (毫秒)
        const val CONNECT_TIMEOUT = 15000
        /**
         * Both values are milliseconds and feed clientConfig, so a stalled connect or read fails
         * after 15 seconds.
         */
        const val SOCKET_TIMEOUT = 15000
    }

    /**
     * Null until init and again after clear; while this or ossConfig is null, ossUpload returns
     * null.
     */
    private var mAmazonS3: AmazonS3? = null
    private var ossConfig: OssConfig? = null
    private var mOssToken: OssToken? = null

    /**
     * Built lazily once per instance and reused by every client that init creates.
     */
    private val clientConfig by lazy {
        ClientConfiguration().apply {
            connectionTimeout = CONNECT_TIMEOUT
            socketTimeout = SOCKET_TIMEOUT
        }
    }
    private val s3ClientOptions by lazy {
        // Path-style access puts the bucket in the URL path rather than in the host name, which
        // matches the domain/bucket/key form of the completed URL.
        S3ClientOptions.builder().setPathStyleAccess(true).build()
    }

    override fun init(
        ossConfig: OssConfig,
        ossToken: OssToken
    ) {
        Mloger.d("更新MinIO oss，ossConfig: $ossConfig, ossToken: $ossToken")
        this.ossConfig = ossConfig
        this.mOssToken = ossToken
        val credentials = BasicSessionCredentials(
            ossToken.accessKeyID,
            ossToken.accessKeySecret,
            ossToken.token
        )
        // The region given here is only a starting value: the endpoint is replaced right after,
        // and the reflection below tries to overwrite the region field.
        mAmazonS3 = AmazonS3Client(
            credentials,
            Region.getRegion(Regions.AP_SOUTH_1),
            clientConfig
        ).apply {
            setEndpoint(ossConfig.endpoint)
            setS3ClientOptions(s3ClientOptions)
            // 反射破解 clientRegion 校验
            try {
                // getDeclaredField looks only at fields declared on the runtime class itself; if
                // the lookup or set throws, the error is logged and the client is kept as built.
                val field = javaClass.getDeclaredField("clientRegion")
                field.isAccessible = true
                field.set(this, ossConfig.region)
                Mloger.d("成功通过反射设置 clientRegion 为: ${ossConfig.region}")
            } catch (e: Exception) {
                Mloger.e("反射设置 clientRegion 失败: ${e.message}", e)
            }
        }
    }

    /**
     * After this, upload still launches, but ossUpload finds no client and returns null, which
     * takes the failure and retry path.
     */
    override fun clear() {
        mAmazonS3 = null
        ossConfig = null
        mOssToken = null
    }

    override fun upload(
        build: UpLoadBuilder,
        domain: BeanDoMain
    ) {
        if (!checkBuilder(build)) {
            return
        }
        mLaunchJob(Dispatchers.IO) {
            try {
                // A non-empty path wins and the bytes are ignored; only without a path is
                // build.fileByte used.
                val fileBytes: ByteArray? = if (!build.path.isNullOrEmpty()) null else build.fileByte
                // Object key, e.g. folder "avatar" and name "a.jpg" give "avatar/a.jpg".
                val fileName = "${domain.folder}/${build.name}"
                // The percent is a fraction, not 0 to 100: 512 of 2048 bytes gives 0.25, which is
                // posted to the main dispatcher before progressBack runs.
                val progressCallback: (Long, Long) -> Unit = { current, total ->
                    val percent = current.toDouble() / total
                    Mloger.d("progressCallback percent: $percent current: $current total: $total")
                    mLaunchJob(Dispatchers.Main) {
                        build.progressBack?.invoke(percent)
                    }
                }
                val uploadedUrl = ossUpload(
                    filepath = build.path,
                    byteArray = fileBytes,
                    cosPath = fileName,
                    progressCallback = progressCallback
                )
                // A null or empty URL counts as failure, so the failure callback fires first and
                // then a MinIO retry is requested.
                withContext(Dispatchers.Main) {
                    if (!uploadedUrl.isNullOrEmpty()) {
                        backSuss(build, BeanUploadRes(true, uploadedUrl))
                    } else {
                        // 上传失败并重试
                        // 上传失败通知OSS上传token已经过期，OSS上传token将重新更新
                        val msg = StringUtils.getString(R.string.upload_upload_failed)
                        backFail(build, msg)
                        Mloger.d("miniO上传失败，强制更新 token")
                        UpLoadManager.getInstance().retryMinIO()
                    }
                }
            } catch (e: Exception) {
                // 失败回调
                Mloger.e("[upload error]", e)
                // Same failure handling as the empty-URL branch, launched on main because this
                // catch lies outside withContext.
                mLaunchJob(Dispatchers.Main) {
                    val msg = StringUtils.getString(R.string.upload_upload_failed)
                    backFail(build, msg)
                    // 上传失败并重试
                    // 上传失败通知OSS上传token已经过期，OSS上传token将重新更新
                    Mloger.d("miniO上传失败，强制更新 token")
                    UpLoadManager.getInstance().retryMinIO()
                }
            }
        }
    }

    /**
     * Returns an empty BeanUploadRes without uploading when checkBuilder, called with false,
     * rejects the builder.
     */
    override suspend fun syncUpload(build: UpLoadBuilder, domain: BeanDoMain): BeanUploadRes {
        val res = BeanUploadRes()
        if (!checkBuilder(build, false)) {
            return res
        }
        // Suspends until one of the builder callbacks fires; any sussBack or failBack already set
        // on build is replaced.
        return suspendCancellableCoroutine { continuation ->
            // 成功回调
            build.sussBack = { res: BeanUploadRes ->
                continuation.resume(res)
            }
            // 失败回调
            build.failBack = { _: String ->
                continuation.resume(BeanUploadRes(false))
            }
            upload(build, domain)
        }
    }

    /**
     * 上传文件到 MinIO
     * @param filepath 文件路径
     * @param byteArray 文件 ByteArray
     * @param cosPath cos path
     */
    private suspend fun ossUpload(
        filepath: String? = null,
        byteArray: ByteArray? = null,
        cosPath: String,
        progressCallback: ((Long, Long) -> Unit)? = null,// 进度回调 (current, total)
        attemptRetry: Boolean = true,//是否尝试重试
        customS3Client: AmazonS3? = null
    ): String? {
        // A supplied customS3Client takes precedence, but ossConfig is still required for the
        // bucket and domain.
        val s3Client: AmazonS3? = customS3Client ?: mAmazonS3
        if (s3Client == null || ossConfig == null) {
            Mloger.d("初始化异常：AmazonS3 或 ossConfig 为空")
            return null
        }
        return suspendCancellableCoroutine { continuation ->
            try {
                val metadata = ObjectMetadata().apply {
                    // Only the byte-array branch passes this metadata; the file branch uploads
                    // without it.
                    lastModified = Date(TimeUtils.getServerMillis())
                }
                // A new TransferUtility is built around the chosen client on every call.
                val transferUtility = TransferUtility.builder()
                    .context(BaseApp.instance())
                    .s3Client(s3Client)
                    .build()

                val observer: TransferObserver = if (filepath != null) {
                    val file = File(filepath)
                    if (!file.exists() || file.length() <= 0) {
                        // Thrown inside the try, so it ends as a null result rather than an
                        // exception to the caller.
                        throw Exception("文件不存在或者文件大小为0 路径 $filepath")
                    }
                    transferUtility.upload(ossConfig?.bucket, cosPath, file)
                } else if (byteArray != null) {
                    // The content length is set because the data is uploaded from an in-memory
                    // stream.
                    metadata.contentLength = byteArray.size.toLong()
                    val options = UploadOptions.builder()
                        .bucket(ossConfig?.bucket)
                        .objectMetadata(metadata)
                        .build()
                    transferUtility.upload(
                        cosPath,
                        ByteArrayInputStream(byteArray),
                        options
                    )
                } else {
                    throw Exception("filepath和byteArray不能同时为空")
                }

                observer.setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState?) {
                        state?.let {
                            Mloger.d("state:$it")
                            when (it) {
                                TransferState.COMPLETED -> {
                                    val downloadUrl =
                                        "${ossConfig?.domain}/${ossConfig?.bucket}/$cosPath"
                                    Mloger.d("COMPLETED url:$downloadUrl")
                                    continuation.resume(downloadUrl)
                                }

                                // These states are only logged here; the continuation is resumed
                                // only on COMPLETED, in onError or in the catch below.
                                TransferState.FAILED, TransferState.CANCELED -> Mloger.e("上传失败或被取消: $it")
                                else -> {}
                            }
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        // Skipped when the total is zero or unknown, so the percent division in
                        // the callback always has a positive divisor.
                        if (bytesTotal > 0) {// 避免除以0
                            progressCallback?.invoke(bytesCurrent, bytesTotal)
                        }
                    }

                    override fun onError(id: Int, ex: Exception?) {
                        ex?.let {
                            Mloger.e("上传错误: ${it.message}")
                        }
                        // Resumes with null whether or not an exception object was given, and
                        // upload treats that as a failure.
                        continuation.resume(null)
                    }
                })
            } catch (e: Exception) {
                Mloger.e("Upload failed: ${e.message}")
                // Setup errors, including a missing or empty file or no input at all, end the
                // coroutine with null instead of propagating.
                continuation.resume(null)
            }
        }
    }

}
