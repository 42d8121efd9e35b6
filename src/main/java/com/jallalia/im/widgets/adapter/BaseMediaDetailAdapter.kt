/*
 * Builds the pages of a swipeable media viewer. instantiateItem picks the video or picture layout
 * by the media's type and wires that page's listeners, and setPrimaryItem records which page is on
 * screen. Picture pages load through loadImage, which decodes at full size and shows the result in
 * either the plain or the tiled view; downOriUrl wraps the same load with a progress label.
 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 * Subclasses override viewVideo, viewImage and showDialog.
 */
package com.jallalia.im.widgets.adapter

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jallalia.im.R
import com.jallalia.lib.api.bean.BaseBeanMedia
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.pro.ProgressInfo
import com.jallalia.lib.imageload.pro.ProgressListener
import com.jallalia.lib.imageload.pro.ProgressManager
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.qmuiteam.qmui.widget.QMUILoadingView

/**
 * The pages of a media viewer (BaseMediaDetailActivity): a picture page (root cl_picture) shows the
 * picture zoomable, a long one tiled (pic_long_img); a video page (root fl_container) shows its
 * cover in fl_thum, where the activity puts its player. A tap on a picture closes the viewer, a long
 * press opens showDialog while canLongClick.
 */
open class BaseMediaDetailAdapter<T : BaseBeanMedia>(val context: Context, val mediaList: List<T>) : PagerAdapter() {

    /**
     * Read at press time, so the host can turn long presses on or off without rebuilding pages.
     */
    var canLongClick = true
    var dialog: DialogFragment? = null
    /**
     * Set by setCollect and read by subclasses; nothing here sets it back to false.
     */
    protected var isCollect = false
    private var videoPlayerListener: (() -> Unit)? = null
    private var videoLongClickListener: ((T) -> Unit)? = null
    private var videoThumbListener: (() -> Unit)? = null
    /**
     * Written by setPrimaryItem; null until the pager first reports a primary page.
     */
    private var mCurrentView: View? = null

    /** The page shown now. */
    val primaryItem: View?
        @JvmName("primaryItemView") get() = mCurrentView

    /**
     * Returns the same value as primaryItem; that getter's JvmName keeps the two from clashing on
     * the JVM.
     */
    fun getPrimaryItem(): View? = mCurrentView

    fun setCollect() {
        isCollect = true
    }

    fun setVideoPlayerListener(listener: () -> Unit) {
        videoPlayerListener = listener
    }

    fun setVideoLongClickListener(listener: (T) -> Unit) {
        videoLongClickListener = listener
    }

    fun setVideoThumbListener(listener: () -> Unit) {
        videoThumbListener = listener
    }

    override fun getCount() = mediaList.size

    /**
     * Each page's key object is its view, since instantiateItem returns the inflated view itself.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    /**
     * POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
     * instead of keeping the ones it would treat as unchanged.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val data = mediaList[position]
        val media = data.media
        val inflater = LayoutInflater.from(container.context)
        // Any media that is not a BeanGalleryVideo gets the picture layout; one that is not a
        // BeanGalleryImage either is shown as an empty BeanGalleryImage.
        val view = if (media is BeanGalleryVideo) {
            inflater.inflate(R.layout.item_media_detail_video, container, false).also { viewVideo(data, media, it) }
        } else {
            inflater.inflate(R.layout.item_media_detail_image, container, false).also {
                viewImage(data, media as? BeanGalleryImage ?: BeanGalleryImage(), it, position)
            }
        }
        // The pager requires instantiateItem to add the page to the container itself.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // obj is the view that instantiateItem returned; the as? cast stores null if it is
        // anything else.
        mCurrentView = obj as? View
    }

    /** The cover; a tap on it shows the close button, its play button asks for the player. */
    open fun viewVideo(data: T, media: BeanGalleryVideo, view: View) {
        ImageLoader.with(context).url(media.imagePath).into(view.findViewById<ImageView>(R.id.iv_thum))
        view.findViewById<View>(R.id.fl_thum).setOnClickListener { videoThumbListener?.invoke() }
        view.findViewById<View>(R.id.iv_play).setOnClickListener { videoPlayerListener?.invoke() }
        view.findViewById<View>(R.id.fl_thum).setOnLongClickListener {
            // Returning true consumes the long press even when nothing runs, so no click follows
            // it.
            if (canLongClick) videoLongClickListener?.invoke(data)
            true
        }
    }

    open fun viewImage(data: T, media: BeanGalleryImage, view: View, position: Int) {
        loadImage(view, media.imagePath, position)
        // Closing goes through onBackPressed, so it only works when context is an Activity; with
        // any other context the tap does nothing.
        val close = View.OnClickListener { (context as? Activity)?.onBackPressed() }
        val menu = View.OnLongClickListener {
            if (canLongClick) showDialog(data)
            true
        }
        // Both views get the same listeners because loadImage keeps only one of them visible at a
        // time.
        view.findViewById<View>(R.id.pic_photoview).apply { setOnClickListener(close); setOnLongClickListener(menu) }
        view.findViewById<View>(R.id.pic_long_img).apply { setOnClickListener(close); setOnLongClickListener(menu) }
    }

    open fun showDialog(item: T) {
    }

    /**
     * Shows url on the page: a long picture tiled, others zoomable; the page's save button saves
     * what is shown. The address is kept as the page's nowImg.
     */
    protected fun loadImage(view: View, url: String, position: Int, isDown: Boolean = false, progressBar: QMUILoadingView? = null) {
        val photo = view.findViewById<ImageView>(R.id.pic_photoview)
        val longImg = view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
        // SIZE_ORIGINAL decodes the bitmap at full size, so the long-image test and the tiled view
        // see its real dimensions.
        ImageLoader.with(view.context).asBitmap().url(url)
            .into(object : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    progressBar?.gone()
                    // The bounds check skips the write if the list no longer reaches this position
                    // when a late load finishes.
                    if (mediaList.size > position) mediaList[position].nowImg = url
                    // The save button appears only once a bitmap has loaded, and it saves that
                    // bitmap rather than downloading it again.
                    view.findViewById<ImageView>(R.id.iv_save).apply {
                        visible()
                        setOnClickListener {
                            ImageUtils.saveImageToGallery(context, resource, SDCacheHelper.getInstance().getSaveImagePath())
                            ToastUtil.showShort(context.getString(R.string.im_save_in_directory, SDCacheHelper.getInstance().getSaveImagePath()))
                        }
                    }
                    // The width and height decide between the tiled view, which can show a very
                    // tall picture in pieces, and the plain view; the threshold belongs to
                    // ImageUtils.
                    if (ImageUtils.isLongImg(resource.width, resource.height)) {
                        photo.gone()
                        longImg.visible()
                        longImg.setImage(ImageSource.bitmap(resource))
                    } else {
                        longImg.gone()
                        photo.visible()
                        photo.setImageBitmap(resource)
                    }
                }

                // On failure the placeholder goes in the plain view, and the tiled view is hidden
                // so only one shows; nowImg and the save button are left as they were.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    progressBar?.gone()
                    longImg.gone()
                    photo.visible()
                    photo.setImageResource(R.drawable.new_img_loading)
                }
            })
    }

    /** Loads the original at url; the page's label tells how far it is, then hides. */
    protected fun downOriUrl(view: View, url: String, position: Int) {
        val label = view.findViewById<TextView>(R.id.tv_original)
        // The listener is keyed by url, so it hears only the progress that ProgressManager reports
        // for that address.
        ProgressManager.getInstance().addResponseListener(url, object : ProgressListener {
            override fun onProgress(progressInfo: ProgressInfo) {
                // Progress can arrive off the main thread, so the label is changed through post.
                label.post {
                    if (progressInfo.isFinish) {
                        label.text = context.getString(R.string.im_completed)
                        // The completed text stays for one second before the label hides.
                        label.postDelayed({ label.gone() }, 1000)
                    } else if (progressInfo.contentLength > 0) {
                        // Integer percent: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25,
                        // shown as "25%"; when contentLength is 0 or less, the text is not
                        // updated.
                        label.text = "${progressInfo.currentbytes * 100 / progressInfo.contentLength}%"
                    }
                }
            }

            override fun onError(id: Long, e: Exception) {
                label.post { ToastUtil.showLong(context.getString(R.string.im_download_failed)) }
            }
        })
        // The load starts only after the listener is registered, so no early progress is missed.
        loadImage(view, url, position, true)
    }

    /** Pages are laid out anew for the new screen. */
    open fun onConfigurationChanged(newConfig: Configuration) {
        // Because of POSITION_NONE, this rebuilds every page and runs each page's load again.
        notifyDataSetChanged()
    }
}
