package com.jallalia.utlis

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import android.graphics.BitmapFactory

/**
 * Bitmap helpers: the shape of an image, and scaling, compressing and saving one.
 */
object ImageUtils {

    // An image more than three times as high as it is wide.
    @JvmStatic
    fun isLongImg(width: Int, height: Int): Boolean = width > 0 && height > width * 3

    // An image more than three times as wide as it is high.
    @JvmStatic
    fun isWideImg(width: Int, height: Int): Boolean = height > 0 && width > height * 3

    /**
     * src scaled to fit maxWidth x maxHeight, keeping its proportions (never enlarged); recycle
     * frees src when a new bitmap was made.
     */
    @JvmStatic
    fun compressByScale(src: Bitmap?, maxWidth: Int, maxHeight: Int, recycle: Boolean): Bitmap? {
        src ?: return null
        val scale = minOf(maxWidth.toFloat() / src.width, maxHeight.toFloat() / src.height, 1f)
        if (scale >= 1f) return src
        val out = Bitmap.createScaledBitmap(src, (src.width * scale).toInt().coerceAtLeast(1),
            (src.height * scale).toInt().coerceAtLeast(1), true)
        if (recycle && out != src) src.recycle()
        return out
    }

    /**
     * src re-encoded as a JPEG of the given quality (0-100) and decoded again.
     */
    @JvmStatic
    fun compressByQuality(src: Bitmap?, quality: Int, recycle: Boolean): Bitmap? {
        src ?: return null
        val bytes = ByteArrayOutputStream().use {
            src.compress(Bitmap.CompressFormat.JPEG, quality, it)
            it.toByteArray()
        }
        if (recycle) src.recycle()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Writes src to path in format; false when it can't.
     */
    @JvmStatic
    fun save(src: Bitmap?, path: String, format: Bitmap.CompressFormat, recycle: Boolean): Boolean {
        src ?: return false
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            file.outputStream().use { src.compress(format, 100, it) }
        } catch (e: Exception) {
            false
        } finally {
            if (recycle) src.recycle()
        }
    }
}
