package com.jallalia.lib.upload.bean

/**
 * The outcome of an upload: suss, and the object's URL (or why it failed).
 */
class BeanUploadRes(var suss: Boolean = false, var url: String = "")
