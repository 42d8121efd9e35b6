package com.jallalia.lib.imageload.utils

/**
 * Remembers which object storage (the server's storageProvider) the pictures come from.
 */
object ImgLoaderUtils {

    @JvmStatic
    var cloudProvider: String? = null
        private set

    @JvmStatic
    fun initCloudProvider(provider: String?) {
        cloudProvider = provider
    }

    /**
     * The address of the picture at url scaled down by the storage to width px, as the storage
     * (cloudProvider) asks for it; a local path, or a storage that scales nothing, keeps url.
     */
    @JvmStatic
    fun getImgUrlCompression(url: String, width: Int): String {
        if (!url.startsWith("http") || url.contains('?')) return url
        return when (cloudProvider) {
            "aliyun" -> "$url?x-oss-process=image/resize,w_$width"
            "huawei" -> "$url?x-image-process=image/resize,w_$width"
            "tencent" -> "$url?imageMogr2/thumbnail/${width}x"
            else -> url
        }
    }
}
