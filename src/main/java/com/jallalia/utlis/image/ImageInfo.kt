package com.jallalia.utlis.image

import android.graphics.BitmapFactory
import java.io.File
import java.io.Serializable

/**
 * A picture file's path, its width and height (read from the file's header) and its size in bytes.
 */
class ImageInfo(val imgPath: String) : Serializable {
    val width: Int
    val height: Int
    val size: Long = File(imgPath).length()

    init {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imgPath, options)
        width = options.outWidth.coerceAtLeast(0)
        height = options.outHeight.coerceAtLeast(0)
    }
}
