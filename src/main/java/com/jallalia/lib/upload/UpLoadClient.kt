package com.jallalia.lib.upload

import com.jallalia.lib.upload.bean.BeanUploadRes
import com.jallalia.lib.upload.config.UpLoadBuilder

/**
 * Builds one upload (what it is for, the file or bytes, the object name and the callbacks) and hands
 * it to UpLoadManager: UpLoadClient.with().asUpEnum(type).path(p).name(n).suss { }.start().
 */
class UpLoadClient private constructor() {
    private val builder = UpLoadBuilder()

    companion object {
        @JvmStatic
        fun with() = UpLoadClient()
    }

    fun asUpEnum(type: UpEnum) = apply { builder.type = type }

    fun asTransFile() = asUpEnum(UpEnum.TRANSFILE)

    fun asGroupAlbum() = asUpEnum(UpEnum.GROUP_ALBUM)

    fun asChatImg() = asUpEnum(UpEnum.CHATIMG)

    fun path(path: String?) = apply { builder.path = path }

    fun fileByte(bytes: ByteArray?) = apply { builder.fileByte = bytes }

    fun name(name: String?) = apply { builder.name = name }

    fun suss(back: (BeanUploadRes) -> Unit) = apply { builder.sussBack = back }

    fun fail(back: (String) -> Unit) = apply { builder.failBack = back }

    fun progress(back: (Double) -> Unit) = apply { builder.progressBack = back }

    fun end(back: () -> Unit) = apply { builder.endBack = back }

    fun start() = UpLoadManager.instance.upload(builder)
}
