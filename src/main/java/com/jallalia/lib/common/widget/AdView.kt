/*
 * Shows a remote ad as either an SVGA animation or an image inside a frame whose inflated layout
 * holds an ImageView and an SVGA view. Each of the three setters hides both children and then
 * picks one by the URL's lowercased file extension. "svga" decodes the file from the URL and plays
 * it in the SVGA view, "gif" loads an animated image, and anything else loads a still image. The
 * setters differ only in corner rounding and in how they log.
 */
package com.jallalia.lib.common.widget

import android.content.Context
import android.net.http.HttpResponseCache
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.jallalia.lib.common.R
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.FileUtils
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.mars.xlog.Mloger
import java.io.File
import java.net.MalformedURLException
import java.net.URL

class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Every construction installs a 128 MiB HTTP response cache (1024 * 1024 * 128 = 134,217,728
     * bytes) in an "http" folder under the app cache dir. It then inflates the layout into this
     * frame, so iv_ad and svga_ad exist before any setter calls findViewById.
     */
    init {
        HttpResponseCache.install(
            File(context.applicationContext.cacheDir, "http"),
            1024 * 1024 * 128L
        )
        LayoutInflater.from(context).inflate(R.layout.common_layout_ad_view, this)
    }


    /**
     * Logs the URL and rounds the image corners with the loader's default radius; SVGA decode
     * errors are logged.
     */
    fun setUrl(url: String) {
        LogUtil.e(url)
        // Hiding both children first keeps a previous call's content from staying on screen; only
        // the branch chosen below makes one of them visible again.
        findViewById<ImageView>(R.id.iv_ad).gone()
        findViewById<SVGAImageView>(R.id.svga_ad).gone()
        // Matching ignores case, so ".../a.SVGA" takes the "svga" branch; a null extension falls
        // through to else and is loaded as a still image.
        when (FileUtils.getFileExtension(url)?.lowercase()) {
            "svga" -> {
                findViewById<SVGAImageView>(R.id.svga_ad).visible()
                try {
                    // URL(url) throws MalformedURLException before any decode starts; the catch
                    // below leaves the SVGA view visible but empty.
                    SVGAParser(context).decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                        // The decoded entity is attached and played only here, so the SVGA view
                        // shows nothing until decoding completes.
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            findViewById<SVGAImageView>(R.id.svga_ad).setVideoItem(videoItem)
                            findViewById<SVGAImageView>(R.id.svga_ad).startAnimation()
                        }

                        override fun onError() {
                            Mloger.e("出错")
                        }
                    })
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }
            }
            "gif" -> {
                findViewById<ImageView>(R.id.iv_ad).visible()
                ImageLoader.with().asGif().url(url).asRounded().into(findViewById<ImageView>(R.id.iv_ad))
            }
            else -> {
                findViewById<ImageView>(R.id.iv_ad).visible()
                ImageLoader.with().url(url).asRounded().into(findViewById<ImageView>(R.id.iv_ad))
            }
        }

    }

    /**
     * Same extension-based choice as setUrl, but it does not log the URL, applies no corner
     * rounding, and ignores SVGA decode errors.
     */
    fun setToolUrl(url: String) {
        findViewById<ImageView>(R.id.iv_ad).gone()
        findViewById<SVGAImageView>(R.id.svga_ad).gone()
        when (FileUtils.getFileExtension(url)?.lowercase()) {
            "svga" -> {
                findViewById<SVGAImageView>(R.id.svga_ad).visible()
                try {
                    SVGAParser(context).decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            findViewById<SVGAImageView>(R.id.svga_ad).setVideoItem(videoItem)
                            findViewById<SVGAImageView>(R.id.svga_ad).startAnimation()
                        }
                        override fun onError() {

                        }
                    })
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }
            }
            "gif" -> {
                findViewById<ImageView>(R.id.iv_ad).visible()
                ImageLoader.with().asGif().url(url).into(findViewById<ImageView>(R.id.iv_ad))
            }
            else -> {
                findViewById<ImageView>(R.id.iv_ad).visible()
                ImageLoader.with().url(url).into(findViewById<ImageView>(R.id.iv_ad))
            }
        }

    }

    /**
     * Same extension-based choice as setUrl, but images are rounded with an explicit radius of 5
     * passed to asRounded, and SVGA decode errors are ignored.
     */
    fun setUrlToRoundRect(url: String) {
        findViewById<ImageView>(R.id.iv_ad).gone()
        findViewById<SVGAImageView>(R.id.svga_ad).gone()
        when (FileUtils.getFileExtension(url)?.lowercase()) {
            "svga" -> {
                findViewById<SVGAImageView>(R.id.svga_ad).visible()
                try {
                    SVGAParser(context).decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            findViewById<SVGAImageView>(R.id.svga_ad).setVideoItem(videoItem)
                            findViewById<SVGAImageView>(R.id.svga_ad).startAnimation()
                        }
                        override fun onError() {
                        }
                    })
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }
            }
            "gif" -> {
                findViewById<ImageView>(R.id.iv_ad).visible()
                ImageLoader.with().asGif().url(url).asRounded(5).into(findViewById<ImageView>(R.id.iv_ad))
            }
            else -> {
                findViewById<ImageView>(R.id.iv_ad).visible()
                ImageLoader.with().url(url).asRounded(5).into(findViewById<ImageView>(R.id.iv_ad))
            }
        }

    }

}
