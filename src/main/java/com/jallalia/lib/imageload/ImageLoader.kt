package com.jallalia.lib.imageload

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads pictures into views with Glide.
 */
object ImageLoader {

    /**
     * An avatar from path; placeholder while it loads, error when it can't (0 means none).
     */
    @JvmStatic
    fun loadAvatar(path: String?, view: ImageView, placeholder: Int = 0, error: Int = 0) {
        var request = Glide.with(view).load(path)
        if (placeholder != 0) request = request.placeholder(placeholder)
        if (error != 0) request = request.error(error)
        request.into(view)
    }
}
