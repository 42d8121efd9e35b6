/*
 * Uploads a file or byte array to Tencent COS object storage through the COS transfer manager,
 * using the bucket, domain and credentials that init supplies. init must run before any upload: it
 * stores the OssConfig and pushes temporary credentials into one StaticCredentialProvider shared
 * by every service built here. The suspend upload wraps the callback-based transfer task in a
 * cancellable coroutine and builds the result URL from the configured domain. On host-lookup or
 * timeout failures it retries once through a service aimed at the custom domain. The builder-based
 * upload runs this on IO and reports progress and results on the main thread, and syncUpload turns
 * those callbacks back into a suspending result.
 */
package com.jallalia.lib.upload.utils.oss.tencent

import android.net.Uri
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.bean.BeanDoMain
import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.bean.OssConfig
import com.jallalia.lib.upload.bean.OssToken
import com.jallalia.lib.upload.config.UpLoadBuilder
import com.jallalia.lib.upload.utils.BaseSDKLogic
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.TimeUtils
import com.tencent.cos.xml.CIService
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.mars.xlog.Mloger
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.auth.StaticCredentialProvider
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class TencentOssLogic : BaseSDKLogic {
	/**
	 * Set by init and cleared by clear; while it is null, every upload fails with CONFIG_ERROR.
	 */
	private var mOssInfo: OssConfig? = null
	private val config: CosXmlServiceConfig =
		CosXmlServiceConfig.Builder()
			.setRegion(REGION)
			.isHttps(true)
			.setConnectionTimeout(CONNECT_TIMEOUT)
			.setSocketTimeout(SOCKET_TIMEOUT)
			.setDebuggable(AppUtils.isAppDebug())
			.builder()
	/**
	 * One provider instance is shared by ossObj, ciService and each retry service, so a later init
	 * also refreshes credentials for services that already exist.
	 */
	private val mCredentialProvider = StaticCredentialProvider()
	private var mCredentials: TencentOssCredentials = TencentOssCredentials.default
	/**
	 * Built on the first upload that is not given a replacement service, and released only by
	 * dispose.
	 */
	private val ossObj by lazy { CosXmlService(Utils.getApp(), config, mCredentialProvider) }
	private val ciService by lazy(LazyThreadSafetyMode.NONE) { CIService(Utils.getApp(), config, mCredentialProvider) }

	companion object {
		const val TAG = "TencentOss"
		val REGION: String = "accelerate"
		const val CONNECT_TIMEOUT: Int = 10000
		const val SOCKET_TIMEOUT: Int = 10000

		const val CONFIG_ERROR = "oss配置错误"
		const val FILE_ERROR = "文件错误"
		const val COMMON_ERROR = "上传失败"
	}

	/**
	 * Credentials are replaced only when the token, key ID or secret is non-empty. When all three
	 * are empty, the config is still swapped but the previous credentials stay. The start time
	 * comes from TimeUtils.getServerMillis.
	 */
	override fun init(ossConfig: OssConfig, ossToken: OssToken) {
		Mloger.d("更新腾讯云oss，ossConfig$ossConfig,ossToken:$ossToken")
		mOssInfo = ossConfig
		ossToken.run {
			if (this.token.isNotEmpty() ||
				this.accessKeyID.isNotEmpty() ||
				this.accessKeySecret.isNotEmpty()
			) {
				mCredentials = TencentOssCredentials(
					this.accessKeyID,
					this.accessKeySecret,
					this.token,
					this.expireTimeIn,
					TimeUtils.getServerMillis()
				)
				// A failed provider update is only logged, so mCredentials may then hold values
				// that the provider never took.
				try {
					mCredentialProvider.update(
						SessionQCloudCredentials(
							mCredentials.secretId,
							mCredentials.secretKey,
							mCredentials.token,
							mCredentials.startTime,
							mCredentials.expiredTime
						)
					)
				} catch (e: Exception) {
					Mloger.e(e.message ?: "")
				}
			}
		}
	}

	/**
	 * Every failure path of the suspend upload ends the continuation with this type, and the
	 * builder-based upload catches exactly this type.
	 */
	class UploadError(msg: String) : Throwable(msg)

	/**
	 * A non-empty filepath takes priority over byteArray. attemptRetry and newOssObj are set to
	 * non-defaults only by the internal retry call.
	 */
	@Throws(UploadError::class)
	suspend fun upload(
		filepath: String? = null,
		byteArray: ByteArray? = null,
		cosPath: String,
		attemptRetry: Boolean = true,
		newOssObj: CosXmlService? = null,
		progressCallback: ((Long, Long) -> Unit)? = null,
	): String? =
		suspendCancellableCoroutine { continuation ->
			var task: COSXMLUploadTask? = null
			var retryJob: Job? = null
			/**
			 * The task and retryJob variables are read when cancellation happens, so a task or
			 * retry created after registration is still cancelled.
			 */
			continuation.invokeOnCancellation {
				Mloger.d("cancel upload task:$filepath")
				task?.cancel()
				retryJob?.cancel()
			}
			/**
			 * The checks run in this order: network, config, domain, bucket, then payload. The
			 * first one that fails ends the call with an UploadError.
			 */
			if (!NetworkUtil.isNetworkAvailable()) {
				continuation.resumeWithException(UploadError(StringUtils.getString(R.string.txt_net_error)))
			} else if (mOssInfo == null) {
				continuation.resumeWithException(UploadError(CONFIG_ERROR))
			} else {
				val transferConfig: TransferConfig = TransferConfig.Builder().build()
				// The retry passes its own service that uses the custom host format; otherwise the
				// shared ossObj is used.
				val transferManager =
					if (newOssObj != null) TransferManager(newOssObj, transferConfig) else TransferManager(ossObj, transferConfig)
				val domain = mOssInfo?.domain
				if (domain.isNullOrEmpty()) {
					continuation.resumeWithException(UploadError(CONFIG_ERROR))
					return@suspendCancellableCoroutine
				}
				val bucket = mOssInfo?.bucket
				if (bucket.isNullOrEmpty()) {
					continuation.resumeWithException(UploadError(CONFIG_ERROR))
					return@suspendCancellableCoroutine
				}
				val uri: Uri? = try {
					Uri.parse(domain)
				} catch (e: Exception) {
					Mloger.d("解析Domain出错[domain]【$domain】${Log.getStackTraceString(e)}")
					null
				}
				// the object key is prefixed with the path part of the domain, if any
				val uploadPath: String = if (uri != null && uri.path.isNullOrEmpty().not()) {
					uri.path + "/" + cosPath
				} else cosPath
				if (filepath.isNullOrEmpty().not())
					task = transferManager.upload(bucket, uploadPath, filepath, null)
				else if (byteArray != null) {
					task = transferManager.upload(bucket, uploadPath, byteArray)
				}
				// Reached when filepath is empty and byteArray is null.
				if (task == null) {
					continuation.resumeWithException(UploadError(FILE_ERROR))
					return@suspendCancellableCoroutine
				}

				// The caller's callback is invoked straight from the SDK progress listener, with
				// no thread switch here.
				progressCallback?.let {
					task.setCosXmlProgressListener { complete: Long, target: Long ->
						progressCallback(
							complete,
							target
						)
					}
				}

				task.setCosXmlResultListener(object : CosXmlResultListener {
					override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
						val uploadTaskResult = result as? COSXMLUploadTask.COSXMLUploadTaskResult
						// This guard stops a late result from resuming a continuation that was
						// already cancelled or resumed.
						if (continuation.isActive) {
							val url = if (domain.isEmpty()) {
								uploadTaskResult?.accessUrl
							} else {
								domain + "/" + cosPath
							}
							Mloger.d(
								"[upload onSuccess]$url domain:$domain [accessUrl]${uploadTaskResult?.accessUrl} [domainWithPath]$domain/$cosPath"
							)
							continuation.resume(url)
						}
					}

					override fun onFail(request: CosXmlRequest?, clientError: CosXmlClientException?, serviceError: CosXmlServiceException?) {
						Mloger.e(
							"""上传失败requestId：${serviceError?.requestId} [clientError]${Log.getStackTraceString(clientError)} [errorCode]${clientError?.errorCode} [message]${clientError?.message} [serviceError]$serviceError [printStackTrace]${Log.getStackTraceString(serviceError)}"""
						)
						val customDomain = mOssInfo?.customDomain
						Mloger.d("上传失败requestId onFail attemptRetry:$attemptRetry customDomain:$customDomain")
						// on network errors, retry once through the custom domain
						if ((clientError?.cause?.cause is UnknownHostException || clientError?.cause?.cause is SocketTimeoutException) && attemptRetry && !customDomain.isNullOrEmpty()) {
							val newOss = CosXmlService(
								Utils.getApp(),
								CosXmlServiceConfig.Builder()
									.setRegion(REGION)
									.isHttps(true)
									.setConnectionTimeout(CONNECT_TIMEOUT)
									.setSocketTimeout(SOCKET_TIMEOUT)
									.setDebuggable(AppUtils.isAppDebug())
									.setHostFormat(customDomain)
									.builder(), mCredentialProvider
							)
							val newManager = TransferManager(newOss, transferConfig)
							// onFail is not a suspend function, so the retry runs in a new
							// coroutine. Its Job is recorded so that cancelling the outer upload
							// also stops the retry. newOss is released in finally whether the
							// retry succeeds or fails.
							mLaunchJob {
								retryJob = currentCoroutineContext()[Job]
								try {
									if (!continuation.isActive) return@mLaunchJob
									// The nested call reuses the original cosPath and domain, so a
									// successful retry returns the same style of URL.
									val newPath = upload(filepath, byteArray, cosPath, false, newOss, progressCallback)
									if (continuation.isActive) {
										continuation.resume(newPath)
									}
								} catch (e: UploadError) {
									if (continuation.isActive) {
										continuation.resumeWithException(e)
									}
								} finally {
									newOss.release()
								}
							}
						} else if (continuation.isActive) {
							continuation.resumeWithException(UploadError(COMMON_ERROR))
						}
					}
				})
			}
		}

	/**
	 * Only the shared service is released here; retry services release themselves.
	 */
	fun dispose() {
		ossObj.release()
	}

	/**
	 * mCredentialProvider is not reset, so it keeps the last credentials. Uploads fail with
	 * CONFIG_ERROR until init runs again.
	 */
	override fun clear() {
		mCredentials = TencentOssCredentials.default
		mOssInfo = null
	}

	override fun upload(build: UpLoadBuilder, domain: BeanDoMain) {
		if (checkBuilder(build) == false) {
			return
		}
		mLaunchJob(Dispatchers.IO) {
			try {
				// When a path is present, the byte array is dropped rather than sent as well.
				val fileByte = if (build.path.isNullOrEmpty().not()) null else build.fileByte
				// For example, folder docs and name a.png give the key docs/a.png, before any
				// prefix from the domain path.
				val cosPath = domain.folder + "/" + build.name
				val upload1 =
					upload(build.path, fileByte, cosPath) { process, total ->
						val progress = process * 1.0 / total * 1.0
						Mloger.d("[uploadLog] upload $progress $process $total")
						// Each progress event launches its own main-thread job.
						mLaunchJob(Dispatchers.Main) { build.progressBack?.invoke(progress) }
					}
				withContext(Dispatchers.Main) {
					// A null or empty URL is reported as a failure.
					if (!upload1.isNullOrEmpty()) {
						backSuss(build, BeanUploadRes(true, upload1))
					} else {
						backFail(build, StringUtils.getString(R.string.upload_upload_failed))
					}
				}
			} catch (e: UploadError) {
				Mloger.e(
					"[upload error]", e
				)
				mLaunchJob(Dispatchers.Main) {
					backFail(
						build,
						StringUtils.getString(R.string.upload_upload_failed)
					)
				}
			}
		}
	}

	/**
	 * This overwrites the builder's sussBack and failBack, replacing any callbacks the caller set.
	 * Failure resumes with BeanUploadRes(false) rather than throwing. A builder that fails the
	 * check resumes with a default BeanUploadRes.
	 */
	override suspend fun syncUpload(build: UpLoadBuilder, domain: BeanDoMain): BeanUploadRes =
		suspendCancellableCoroutine<BeanUploadRes> {
			val res = BeanUploadRes()
			if (checkBuilder(build, false) == false) {
				it.resume(res)
				return@suspendCancellableCoroutine
			}
			build.sussBack = { res ->
				it.resume(res)
			}
			build.failBack = { _ ->
				it.resume(BeanUploadRes(false))
			}
			this.upload(build, domain)
		}
}
