package com.jallalia.utlis.image

import android.graphics.BitmapFactory
import java.io.File

/**
 * The picture file at path: its width and height in px (0 when it is no picture) and its size in
 * bytes.
 */
class ImageInfo(path: String) {
    val width: Int
    val height: Int
    val size: Long = File(path).length()

    init {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        width = maxOf(options.outWidth, 0)
        height = maxOf(options.outHeight, 0)
    }
}
