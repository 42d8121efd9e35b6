package com.jallalia.lib.imageload.config

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jallalia.lib.imageload.pro.ProgressInfo
import com.jallalia.lib.imageload.pro.ProgressManager
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * One picture to load: where from and how it is shown, then into a view or a target.
 */
class ImageBuilder private constructor() {

    companion object {
        /** The corner radius of asRounded() without one, in dp. */
        const val DEFAULT_ROUNDED_DP = 10
    }

    /**
     * Collects the settings; context, when not given, is the view's own.
     */
    class Builder(private val context: Context?) {
        private var url: String? = null
        private var zoom = false
        private var zoomSize = 0
        private var roundedDp = 0
        private var bitmap = false
        private var gif = false
        private var thumbnail: String? = null
        private var thumbnailSize = 0f
        private var blur = 0
        private var placeHolder = 0
        private var scaleType: ImageView.ScaleType? = null
        private var drawable = 0

        fun url(url: String?) = apply { this.url = url }

        // Decoded no larger than the view (or target) it goes into.
        fun zoom() = apply { zoom = true }

        // Decoded no larger than size x size px.
        fun zoomSize(size: Int) = apply { zoomSize = size }

        // Blurred with this radius.
        fun asBlur(radius: Int) = apply { blur = radius }

        // Corners rounded by dp.
        fun asRounded(dp: Int = DEFAULT_ROUNDED_DP) = apply { roundedDp = dp }

        // Played as an animated GIF.
        fun asGif() = apply { gif = true }

        fun asGif(gif: Boolean) = apply { this.gif = gif }

        // A drawable resource of the app in place of url.
        fun drawable(res: Int) = apply { drawable = res }

        fun asBitmap() = apply { bitmap = true }

        // Downloaded to a file (intoFile).
        fun asFile() = this

        fun intoFile(target: Target<java.io.File>) {
            build(Glide.with(context ?: Utils.getContext()).asFile()).into(target)
        }

        fun intoFileNew(target: Target<java.io.File>) = intoFile(target)

        // A local copy (a path) shown until url is loaded; "" for none.
        fun thumbnail(path: String?) = apply { thumbnail = path }

        // The picture itself at this fraction of its size, shown until it is loaded.
        fun thumbnail(sizeMultiplier: Float) = apply { thumbnailSize = sizeMultiplier }

        fun placeHolder(res: Int) = apply { placeHolder = res }

        fun scaleType(type: ImageView.ScaleType) = apply { scaleType = type }

        fun into(view: ImageView) {
            scaleType?.let { view.scaleType = it }
            if (gif) {
                build(Glide.with(context ?: view.context).asGif()).into(view)
            } else if (bitmap) {
                build(Glide.with(context ?: view.context).asBitmap()).into(view)
            } else {
                build(Glide.with(context ?: view.context).asDrawable()).into(view)
            }
        }

        fun into(target: Target<Bitmap>) {
            build(Glide.with(context ?: Utils.getContext()).asBitmap()).into(target)
        }

        private fun <T> build(request: RequestBuilder<T>): RequestBuilder<T> {
            var r = if (drawable != 0) request.load(drawable) else request.load(url)
            if (placeHolder != 0) r = r.placeholder(placeHolder).error(placeHolder)
            if (zoom) r = r.downsample(DownsampleStrategy.AT_MOST)
            if (zoomSize > 0) r = r.override(zoomSize, zoomSize).downsample(DownsampleStrategy.AT_MOST)
            val transforms = mutableListOf<Transformation<Bitmap>>()
            if (scaleType == ImageView.ScaleType.CENTER_CROP) transforms.add(CenterCrop())
            if (blur > 0) transforms.add(BlurTransformation(blur))
            if (roundedDp > 0) transforms.add(RoundedCorners(DensityUtil.dp2px(Utils.getContext(), roundedDp)))
            if (transforms.isNotEmpty()) r = r.transform(*transforms.toTypedArray())
            val thumb = thumbnail
            if (!thumb.isNullOrEmpty()) r = r.thumbnail(r.clone().load(thumb))
            if (thumbnailSize > 0f) r = r.thumbnail(thumbnailSize)
            // Glide's loader tells no byte counts, so the address's listeners hear the end only.
            val u = url ?: return r
            return r.listener(object : RequestListener<T> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
                    ProgressManager.getInstance().onError(u, e ?: Exception(u))
                    return false
                }

                override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    ProgressManager.getInstance().onProgress(u, ProgressInfo(1, 1, true))
                    return false
                }
            })
        }
    }
}
