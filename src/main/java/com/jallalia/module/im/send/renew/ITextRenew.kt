package com.jallalia.module.im.send.renew

import com.google.gson.JsonParser
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.utlis.GzipUtil

/**
 * The renewer of long text bodies (TextNew with bigUrl): the whole text is uploaded again (gzip, as
 * FileUpLoadUtils.uploadBigTxt keeps it), the body then carries its new bigUrl. A short text goes
 * again as it is.
 */
class ITextRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        val body = try {
            JsonParser.parseString(msg).asJsonObject
        } catch (e: Exception) {
            null
        }
        val content = body?.get("content")?.asString
        if (body?.get("bigUrl")?.asString.isNullOrEmpty() || content == null) {
            back?.invoke(true)
            return
        }
        FileUpLoadUtils.getInstance().uploadBigTxt(GzipUtil.compress(content), object : FileUpLoadUtils.OnUpCallBack {
            override fun onSuss(vararg path: String) {
                body.addProperty("bigUrl", path[0])
                newMsg = body.toString()
                back?.invoke(true)
            }

            override fun onFail(errMsg: String) {
                back?.invoke(false)
            }
        })
    }
}
