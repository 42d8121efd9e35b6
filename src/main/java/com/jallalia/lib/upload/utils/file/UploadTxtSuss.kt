package com.jallalia.lib.upload.utils.file

import com.jallalia.lib.upload.bean.BeanUploadRes

/**
 * A text uploaded by FileUpLoadUtils.uploadTxt: the callback gets its URL.
 */
internal class UploadTxtSuss(private val callBack: FileUpLoadUtils.OnUpCallBack?) : (BeanUploadRes) -> Unit {
    override fun invoke(res: BeanUploadRes) {
        callBack?.onSuss(res.url)
    }
}

/**
 * A long text uploaded by FileUpLoadUtils.uploadBigTxt: the callback gets its URL.
 */
internal class UploadBigTxtSuss(private val callBack: FileUpLoadUtils.OnUpCallBack?) : (BeanUploadRes) -> Unit {
    override fun invoke(res: BeanUploadRes) {
        callBack?.onSuss(res.url)
    }
}
