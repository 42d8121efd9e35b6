/*
 * Hands the uploaded result's url to the task's success callback when one is set.
 */
package com.jallalia.lib.upload.utils.file

import com.jallalia.lib.upload.bean.BeanUploadRes

/**
 * 文件上传成功回调
 */
internal fun UpFileTask.notifyUploadSuccess(res: BeanUploadRes) {
    mCallBack?.onSuss(res.url)
}
