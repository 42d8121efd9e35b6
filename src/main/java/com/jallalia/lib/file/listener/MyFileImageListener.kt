package com.jallalia.lib.file.listener

import android.widget.ImageView
import com.jallalia.lib.imageload.ImageLoader

/**
 * How the file screens draw a picture file: through the app's image loader.
 */
class MyFileImageListener {

    fun loadImage(path: String, view: ImageView) {
        ImageLoader.with().url(path).into(view)
    }
}
