/*
 * Reports a failed upload to the task's callback, if set, with the localized upload-failed text.
 */
package com.jallalia.lib.upload.utils.file

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.upload.R

/**
 * 文件失败回调
 */
internal fun UpFileTask.notifyUploadFailure() {
    mCallBack?.onFail(
        StringUtils.getString(R.string.upload_upload_failed)
    )
}
