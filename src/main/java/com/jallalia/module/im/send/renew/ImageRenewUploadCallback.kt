/*
 * Handles the result of re-uploading an image message. On success it replaces the image's url with
 * the uploaded path, re-serializes the MsgImage into the renew holder's newMsg and reports true
 * through back. On failure it reports false.
 */
package com.jallalia.module.im.send.renew

import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.localf.LocalWithUrl
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.tencent.mars.xlog.Mloger

class ImageRenewUploadCallback(
    private val data: MsgImage,
    private val renew: IImageRenew
) : FileUpLoadUtils.OnUpCallBack {
    override fun onSuss(vararg path: String) {
        val url = data.url
        // The earlier url is captured before data.url is overwritten below. The Glide download
        // runs in a job on mDefault, and only that job blocks on get(), so back fires without
        // waiting for it.
        mLaunchJob(mDefault) {
            val file = GlideApp.with(BaseApp.instance())
                .downloadOnly()
                .load(LocalWithUrl(url, path[0]))
                .submit()
                .get()
            Mloger.e("-----------上传onSuss1     ${file.absolutePath}   ")
        }
        data.url = path[0]
        val msg = JsonUtils.getJsonStr(data)
        renew.newMsg = msg
        renew.back?.invoke(true)
    }

    override fun onFail(errMsg: String) {
        Mloger.e("-----------上传失败")
        renew.back?.invoke(false)
    }

    override fun onStartReturnKey(vararg path: String): Long {
        return 0
    }
}
