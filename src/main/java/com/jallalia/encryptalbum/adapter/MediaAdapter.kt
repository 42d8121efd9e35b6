/*
 * Builds each pager page fresh from the list. An entry of type 200 inflates the video layout with
 * its cover and sends its two taps to the player and thumb callbacks; any other type inflates the
 * picture layout and loads src into the PhotoView. Each page view is its own key, so
 * isViewFromObject compares views directly, and setPrimaryItem records the page now shown.
 * Callbacks are read at tap time, so they may be set after pages exist.
 */
package com.jallalia.encryptalbum.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.lib.imageload.ImageLoader
import com.luck.picture.lib.photoview.PhotoView

/**
 * The media pager's pages: a picture is a zoomable PhotoView (root cl_picture), a video its cover
 * with a play button (root fl_container, cover in fl_thum). Play asks for the player
 * (videoPlayerListener), a tap on a video's cover for the close button (videoThumbListener), a
 * long press for the file's menu.
 */
class MediaAdapter(private val activity: Activity, private val list: List<AlbumDetailBean>) : PagerAdapter() {

    /** The page now shown. */
    var primaryItem: View? = null
        private set
    /**
     * Null until set; a tap before then does nothing.
     */
    private var videoPlayer: (() -> Unit)? = null
    private var videoThumb: (() -> Unit)? = null
    private var itemLongClick: ((AlbumDetailBean) -> Unit)? = null

    fun setVideoPlayerListener(listener: () -> Unit) {
        videoPlayer = listener
    }

    fun setVideoThumbListener(listener: () -> Unit) {
        videoThumb = listener
    }

    fun setItemLongClickListener(listener: (AlbumDetailBean) -> Unit) {
        itemLongClick = listener
    }

    override fun getCount() = list.size

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, so removed or moved entries
     * never keep an old view.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val bean = list[position]
        val inflater = LayoutInflater.from(activity)
        val page = if (bean.type == 200) {
            inflater.inflate(R.layout.item_media_video, container, false).apply {
                ImageLoader.with(activity).url(bean.cover_src).into(findViewById<ImageView>(R.id.iv_thum))
                findViewById<View>(R.id.start).setOnClickListener { videoPlayer?.invoke() }
                findViewById<View>(R.id.fl_thum).setOnClickListener { videoThumb?.invoke() }
            }
        } else {
            inflater.inflate(R.layout.item_media_picture, container, false).apply {
                val photo = findViewById<PhotoView>(R.id.pic_photoview)
                ImageLoader.with(activity).url(bean.src).into(photo)
                // Set on the PhotoView as well as on the page root; returning true marks the long
                // press as handled.
                photo.setOnLongClickListener { itemLongClick?.invoke(bean); true }
            }
        }
        page.setOnLongClickListener { itemLongClick?.invoke(bean); true }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // The object is the page view that instantiateItem returned.
        primaryItem = obj as View
    }
}
