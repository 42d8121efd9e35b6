/*
 * Uploads files or byte arrays to an OSS bucket through the OSS Android SDK, behind the
 * BaseSDKLogic contract. init must run first: it stores the bucket config and either creates the
 * one OSSClient or swaps fresh STS credentials into the existing one. upload checks the builder
 * and starts an asynchronous put, and progress goes to build.progressBack while the outcome goes
 * through backSuss or backFail. syncUpload does a blocking put inside a suspend function and
 * returns a BeanUploadRes instead. The async path takes its bucket and URL from ossConfig and its
 * key from domain.folder, while the sync and resumable paths use domain.bucket, the bare name and
 * UploadUtils for the URL.
 */
package com.jallalia.lib.upload.utils

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.utils.DateUtil
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

class OssSDKLogic : BaseSDKLogic {
    /**
     * Set once on the first init and reused afterwards, so timeouts and endpoint stay as first
     * configured.
     */
    private var mOss: OSSClient? = null
    /**
     * normalUpload reads this for the bucket and the public URL. It is always set by the time that
     * method runs, because init assigns it before mOss and upload stops while mOss is null.
     */
    private var ossConfig: OssConfig? = null //保存阿里云bucket配置

    /**
     * The STS key ID, secret and token form the credential. Repeated calls, for example after a
     * token refresh, only replace credentials on the existing client.
     */
    override fun init(ossConfig: OssConfig, ossToken: OssToken) {
        this.ossConfig = ossConfig
        val credentialProvider: OSSCredentialProvider =
            OSSStsTokenCredentialProvider(ossToken.accessKeyID, ossToken.accessKeySecret, ossToken.token)
        mOss?.let {
            credentialProvider.let {
                mOss?.updateCredentialProvider(credentialProvider)
            }
        } ?: let {
            val conf = ClientConfiguration()
            // Both timeouts are 30 * 1000 = 30000 ms.
            conf.socketTimeout = (30 * 1000).toInt()
            conf.connectionTimeout = (30 * 1000).toInt()
            // With zero retries a failed request goes straight to onFailure instead of being
            // resent by the SDK.
            conf.maxErrorRetry = 0 // retry

            // Built with the application context, so the client is not tied to any Activity.
            mOss = OSSClient(Utils.getApp(), ossConfig.endpoint, credentialProvider, conf)
        }
    }

    override fun upload(build: UpLoadBuilder, domain: BeanDoMain) {
        // Nothing further runs when the base check rejects the builder.
        if (!super.checkBuilder(build, true)) {
            return
        }

        // A null client means init was never called, so the caller gets the init-failed message
        // instead of an upload.
        if (mOss == null) {
            backFail(build, StringUtils.getString(R.string.upload_oss_init_failed))
            return
        }

        normalUpload(build, domain)
    }

    private fun normalUpload(build: UpLoadBuilder, domain: BeanDoMain) {
        val metadata = ObjectMetadata()
        // The Date header is taken from the server-adjusted clock and formatted as RFC 822, so the
        // request carries server time rather than the device's own clock.
        metadata.setHeader(
            "Date",
            DateUtil.formatRfc822Date(
                com.blankj.utilcode.util.TimeUtils.millis2Date(
                    TimeUtils.getServerMillis()
                )
            )
        )
        // The object key is folder plus name. For example, folder "img" and name "a.jpg" give
        // "img/a.jpg", and the same string is appended to bucketUrl on success.
        val objectDir = "${domain.folder}/${build.name}"
        // A file path takes precedence, and the byte array is used only when path is null.
        val put = if (build.path != null) {
            PutObjectRequest(ossConfig?.bucket, objectDir, build.path, metadata)
        } else {
            PutObjectRequest(ossConfig?.bucket, objectDir, build.fileByte, metadata)
        }

        // 开启CRC校验。
        put.crC64 = OSSRequest.CRC64Config.YES
        put.callbackParam = NormalUploadCallbackParam()

        put.progressCallback =
            OSSProgressCallback { _, currentSize, totalSize ->
                Mloger.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
                // Progress is a fraction of the total. For example, 512 of 2048 bytes gives 0.25.
                val p = currentSize * 1.0 / totalSize
                Mloger.d("-------------------------(${p})")
                build.progressBack?.invoke(p)
            }

        // The call returns at once, and the result arrives later in one of the two callbacks
        // below.
        mOss?.asyncPutObject(put, object :
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                Mloger.d("UploadSuccess")
                Mloger.d(result.eTag)
                Mloger.d(result.requestId)
                Mloger.e(
                    "Bucket: " + domain.bucket + "\n" +
                            "Object: " + request.objectKey + "\n" +
                            "ETag: " + result.eTag + "\n" +
                            "RequestId: " + result.requestId + "\n" +
                            "Callback: " + result.serverCallbackReturnBody
                )
                // Success URL is bucketUrl, a slash, then the key built above.
                val url = "${ossConfig?.bucketUrl}/$objectDir"
                backSuss(build, BeanUploadRes(true, url))
            }

            override fun onFailure(
                request: PutObjectRequest,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                // 请求异常。
                clientExcepion?.let {
                    it.printStackTrace()
                    Mloger.e("clientException:${clientExcepion.message}")
                }

                serviceException?.let {
                    // 服务异常。
                    Mloger.e("ErrorCode", serviceException.errorCode)
                    Mloger.e("RequestId", serviceException.requestId)
                    Mloger.e("HostId", serviceException.hostId)
                    Mloger.e("RawMessage", serviceException.rawMessage)
                    Mloger.printErrStackTrace(serviceException, "OSS上传异常")
                }
                // Client and service errors are only logged, and the caller receives the same
                // generic failure text for both.
                backFail(build, StringUtils.getString(R.string.upload_upload_failed))
            }
        })
    }

    /**
     * Uploads in a launched job while keeping progress records on disk, so an interrupted upload
     * of the same file can continue from its recorded point.
     */
    private fun resumableUpload(build: UpLoadBuilder, domain: BeanDoMain) {
        mDefault.mLaunchJob {
            // 设置断点续传时本地记录的保存路径。
            val recordDirectory = "${PathUtils.getExternalAppDataPath()}/oss_record/"

            FileUtils.createOrExistsDir(recordDirectory)
            // Resumable upload needs a file on disk, so a byte-array-only builder fails here.
            if (build.path == null) {
                Mloger.d("断点续传文件地址不存在")
                backFail(build, StringUtils.getString(R.string.upload_upload_failed))
                return@mLaunchJob
            }

            // 创建断点上传请求。
            val resumableUpload =
                ResumableUploadRequest(domain.bucket, build.name, build.path, recordDirectory)
            // 设置上传进度回调。
            resumableUpload.progressCallback =
                OSSProgressCallback<ResumableUploadRequest> { request, currentSize, totalSize ->
                    val p = currentSize * 1.0 / totalSize
                    Mloger.d("断点续传-------------------------(${p})")
                    build.progressBack?.invoke(p)
                }
            // 进行断点续传。
            val resumableTask =
                mOss?.asyncResumableUpload(resumableUpload, object :
                    OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
                    override fun onSuccess(
                        request: ResumableUploadRequest,
                        result: ResumableUploadResult
                    ) {
                        Mloger.d("UploadSuccess")
                        Mloger.d(result.eTag)
                        Mloger.d(result.requestId)
                        val now = System.currentTimeMillis()
                        Mloger.e(
                            "Bucket: " + domain.bucket + "\n" +
                                    "Object: " + request.objectKey + "\n" +
                                    "ETag: " + result.eTag + "\n" +
                                    "RequestId: " + result.requestId + "\n" +
                                    "Callback: " + result.serverCallbackReturnBody
                        )
                        // The URL is built from domain.domain and the name. The `!!` throws if
                        // name is null.
                        val fileUrl = UploadUtils.getUpLoadFileUrl(domain.domain, build.name!!)
                        backSuss(build, BeanUploadRes(true, fileUrl))
                    }

                    override fun onFailure(
                        request: ResumableUploadRequest,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // 请求异常。
                        if (clientException != null) {
                            // 本地异常如网络异常等。
                            clientException.printStackTrace()
                        }
                        if (serviceException != null) {
                            // 服务异常。
                            Mloger.e(
                                "ErrorCode:" + serviceException.errorCode
                                        + "\nRequestId: " + serviceException.requestId
                                        + "\nHostId: " + serviceException.hostId
                                        + "\nRawMessage: " + serviceException.rawMessage
                            )
                        }
                        Mloger.e("断点上传失败")
                        backFail(build, StringUtils.getString(R.string.upload_upload_failed))
                    }
                })

            // Blocks the launched job until the task completes, so the job lives as long as the
            // upload.
            resumableTask?.waitUntilFinished()
        }

    }

    /**
     * Blocking counterpart of upload. It returns its result instead of calling backSuss or
     * backFail.
     */
    override suspend fun syncUpload(build: UpLoadBuilder, domain: BeanDoMain): BeanUploadRes {
        var res = BeanUploadRes()
        // When the check fails, a default BeanUploadRes is returned.
        if (!super.checkBuilder(build, isAsync = false)) {
            return res
        }

        val put = if (build.path != null) {
            PutObjectRequest(domain.bucket, build.name, build.path)
        } else {
            PutObjectRequest(domain.bucket, build.name, build.fileByte)
        }
        // 开启CRC校验。
        put.crC64 = OSSRequest.CRC64Config.YES

        put.progressCallback =
            OSSProgressCallback { _, currentSize, totalSize ->
                Mloger.v(
                    "PutObject",
                    "currentSize: $currentSize totalSize: $totalSize"
                )
                val p = currentSize * 1.0 / totalSize
                Mloger.v("非异步上传-------------------------(${p})")
                build.progressBack?.invoke(p)
            }

        try {
            // putObject blocks until the upload ends. A null client returns a failed result
            // immediately.
            mOss?.putObject(put) ?: return BeanUploadRes(false)
            val now = System.currentTimeMillis()
            res = BeanUploadRes()
            res.suss = true
            // The URL is built the same way as in resumableUpload, so name must be non-null.
            res.url = UploadUtils.getUpLoadFileUrl(domain.domain, build.name!!)
            return res
        } catch (clientException: ClientException) {
            // 本地异常，如网络异常等。
            clientException.printStackTrace()
        } catch (serviceException: ServiceException) {
            // 服务异常。
            serviceException.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached after any caught exception, which has only been printed.
        return BeanUploadRes(false)
    }

    override fun clear() {

    }

}
