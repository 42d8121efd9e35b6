package com.jallalia.utlis

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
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

    /** src scaled by scaleWidth and scaleHeight (0.5f halves a side). */
    @JvmStatic
    fun compressByScale(src: Bitmap, scaleWidth: Float, scaleHeight: Float): Bitmap =
        Bitmap.createScaledBitmap(src, (src.width * scaleWidth).toInt().coerceAtLeast(1),
            (src.height * scaleHeight).toInt().coerceAtLeast(1), true)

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

    @JvmStatic
    fun save(src: Bitmap?, path: String, format: Bitmap.CompressFormat): Boolean = save(src, path, format, false)

    // The bitmap of the image file at path, or null.
    @JvmStatic
    fun getBitmap(path: String?): Bitmap? = if (path.isNullOrEmpty()) null else BitmapFactory.decodeFile(path)

    /**
     * The image format by the file's first bytes: "JPG", "PNG", "GIF", "WEBP", "BMP", "ICO", or ""
     * when unknown or unreadable.
     */
    @JvmStatic
    fun getImageType(path: String?): String {
        if (path.isNullOrEmpty() || !File(path).isFile) return ""
        val head = ByteArray(12)
        val n = try {
            File(path).inputStream().use { it.read(head) }
        } catch (e: Exception) {
            return ""
        }
        if (n < 4) return ""
        fun at(i: Int) = head[i].toInt() and 0xFF
        return when {
            at(0) == 0xFF && at(1) == 0xD8 && at(2) == 0xFF -> "JPG"
            at(0) == 0x89 && at(1) == 'P'.code && at(2) == 'N'.code && at(3) == 'G'.code -> "PNG"
            at(0) == 'G'.code && at(1) == 'I'.code && at(2) == 'F'.code -> "GIF"
            n >= 12 && String(head, 0, 4) == "RIFF" && String(head, 8, 4) == "WEBP" -> "WEBP"
            at(0) == 'B'.code && at(1) == 'M'.code -> "BMP"
            at(0) == 0 && at(1) == 0 && at(2) == 1 && at(3) == 0 -> "ICO"
            else -> ""
        }
    }

    /**
     * Copies the picture file into the folder path as <millis>.<its type> and tells the gallery;
     * isRecycle has no meaning for a file. True when it was written.
     */
    @JvmStatic
    @JvmOverloads
    fun saveImageToGallery(context: Context, file: File, path: String, isRecycle: Boolean = false): Boolean {
        val ext = getImageType(file.path).lowercase().ifEmpty { "jpg" }
        val dest = File(path, "${System.currentTimeMillis()}.$ext")
        dest.parentFile?.mkdirs()
        return try {
            file.copyTo(dest, true)
            sendBroadcastGalleryUp(context, dest)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Writes the bitmap into the folder path as <millis>.jpg and tells the gallery; recycles it when isRecycle. */
    @JvmStatic
    @JvmOverloads
    fun saveImageToGallery(context: Context, bitmap: Bitmap, path: String, isRecycle: Boolean = false): Boolean {
        val dest = File(path, "${System.currentTimeMillis()}.jpg")
        dest.parentFile?.mkdirs()
        val ok = save(bitmap, dest.path, Bitmap.CompressFormat.JPEG, isRecycle)
        if (ok) sendBroadcastGalleryUp(context, dest)
        return ok
    }

    /** Tells the gallery that file changed (added or gone). */
    @JvmStatic
    fun sendBroadcastGalleryUp(context: Context, file: File) =
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
}
