package com.jallalia.lib.upload.utils.file

import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.progress.UploadCallbackTask

/**
 * A file uploaded by FileUpLoadUtils: the callback gets its URL.
 */
internal class UploadFileByOssSuss(private val callBack: FileUpLoadUtils.OnUpCallBack?) : (BeanUploadRes) -> Unit {
    override fun invoke(res: BeanUploadRes) {
        callBack?.onSuss(res.url)
    }
}

/**
 * The upload's progress goes to the ProgressBack registered under key (the message's bubble).
 */
internal class UploadFileByOssProgress(private val key: Long?) : (Double) -> Unit {
    override fun invoke(percent: Double) {
        UploadCallbackTask.instance.getBack(key)?.onProgress(key, percent)
    }
}

/**
 * The upload has ended: its ProgressBack is dropped.
 */
internal class UploadFileByOssEnd(private val key: Long?) : () -> Unit {
    override fun invoke() {
        UploadCallbackTask.instance.removerBack(key)
    }
}

/**
 * The video of FileUpLoadUtils.uploadVideoFile, uploaded after its cover: the callback gets the
 * video's URL and the cover's (imageUrl); a failure reaches it as the cover's does.
 */
internal class UploadVideoCallBack(
    private val callBack: FileUpLoadUtils.OnUpCallBack?,
    private val imageUrl: String,
    private val key: Long?,
    private val utils: FileUpLoadUtils,
) : FileUpLoadUtils.OnUpCallBack {
    override fun onSuss(vararg path: String) {
        callBack?.onSuss(path[0], imageUrl)
    }

    override fun onFail(errMsg: String) {
        UploadCallbackTask.instance.removerBack(key)
        utils.onCallBackFail(errMsg, callBack)
    }
}
