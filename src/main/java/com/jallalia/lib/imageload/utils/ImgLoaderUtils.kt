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
}
