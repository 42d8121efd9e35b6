package com.jallalia.lib.upload.config

import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.bean.BeanUploadRes

/**
 * One upload as UpLoadClient builds it: what it is for, the file (path) or the bytes, the object
 * name, and the callbacks for success, failure, progress (0 to 1) and the end of either.
 */
class UpLoadBuilder {
    var type: UpEnum? = null
    var path: String? = null
    var fileByte: ByteArray? = null
    var name: String? = null
    var sussBack: ((BeanUploadRes) -> Unit)? = null
    var failBack: ((String) -> Unit)? = null
    var progressBack: ((Double) -> Unit)? = null
    var endBack: (() -> Unit)? = null

    override fun toString() = "UpLoadBuilder(type=$type, path=$path, bytes=${fileByte?.size}, name=$name)"
}
