package com.jallalia.lib.imageload

import android.content.Context
import android.widget.ImageView
import com.jallalia.lib.imageload.config.ImageBuilder
import com.bumptech.glide.Glide

/**
 * Loads pictures into views with Glide.
 */
object ImageLoader {

    /** A picture to load, in the view's own context. */
    @JvmStatic
    fun with(): ImageBuilder.Builder = ImageBuilder.Builder(null)

    @JvmStatic
    fun with(context: Context): ImageBuilder.Builder = ImageBuilder.Builder(context)

    /**
     * An avatar from path, its corners rounded by radius dp; placeholder while it loads, error when it
     * can't (0 means none).
     */
    @JvmStatic
    fun loadAvatar(path: String?, view: ImageView, radius: Int = 0, placeholder: Int = 0, error: Int = 0) {
        var request = Glide.with(view).load(path)
        if (radius != 0) request = request.transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(
            com.jallalia.utlis.DensityUtil.dp2px(view.context, radius)))
        if (placeholder != 0) request = request.placeholder(placeholder)
        if (error != 0) request = request.error(error)
        request.into(view)
    }
}

/** ImageLoader.loadAvatar, as a plain function. */
fun loadAvatar(path: String?, view: ImageView) = ImageLoader.loadAvatar(path, view)
