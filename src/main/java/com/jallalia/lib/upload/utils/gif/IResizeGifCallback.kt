package com.jallalia.lib.upload.utils.gif

/**
 * The outcome of GifUtil.resizeGifWithMultiThreadsAsync: the smaller GIF's path and size, or the
 * input that could not be made smaller.
 */
interface IResizeGifCallback {
    fun onSuccess(input: String?, compressSize: Long?)

    fun onFailed(input: String?)
}
