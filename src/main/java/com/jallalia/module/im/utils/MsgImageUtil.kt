package com.jallalia.module.im.utils

import android.media.ExifInterface
import com.jallalia.im.basic.bean.MsgImage

/**
 * What an image body (MsgImage) needs from its picture file.
 */
object MsgImageUtil {

    /** Swaps img's width and height when its file is turned a quarter (its EXIF orientation). */
    @JvmStatic
    fun changeOrientation(img: MsgImage) {
        val orientation = try {
            ExifInterface(img.url).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            img.w = img.h.also { img.h = img.w }
        }
    }
}
