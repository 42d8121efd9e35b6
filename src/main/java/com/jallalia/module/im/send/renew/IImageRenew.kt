package com.jallalia.module.im.send.renew

import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils

/**
 * The renewer of image bodies (MsgImage): the image at url is uploaded again, the body then carries
 * its new address.
 */
class IImageRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        val data = try {
            JsonUtils.defaultGson.fromJson(msg, MsgImage::class.java)
        } catch (e: Exception) {
            null
        }
        if (data == null) {
            back?.invoke(false)
            return
        }
        FileUpLoadUtils.getInstance().uploadImageFile(UpEnum.CHATIMG, data.url, null, data.o.toBoolean(), ImageRenewUploadCallback(data, this))
    }
}
