package com.jallalia.lib.upload.utils

/**
 * The callback parameters of a plain Aliyun OSS put: none, so the storage calls nothing back and the
 * app builds the object's URL itself.
 */
class NormalUploadCallbackParam : HashMap<String, String>()
