/*
 * A full-screen pager over the moment media list carried in the intent. Each page is an ImageView
 * loaded with the item's url for an image, or with the snapshot url from its meta otherwise, and
 * tapping a page closes the screen. go() packs the tapped item and the list as extras, initUI
 * builds the adapter over that list, and initEventAndData then moves the pager to the tapped item.
 */
package com.jallalia.encryptalbum.ui.circle

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.GsonUtils
import com.jallalia.encryptalbum.R
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.api.circle.MomentType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.imageload.ImageLoader
import org.jetbrains.anko.startActivity

/** The moments' pictures and videos (a video by its cover) to page through, from the one tapped. */
class MomentMediaPagerActivity : BaseActivity() {

    @Suppress("UNCHECKED_CAST")
    private val mData by lazy { intent.getExtraData() as List<BeanMomentMedia> }

    override fun getContentViewId() = R.layout.activity_moment_media_pager

    override fun initUI() {
        findViewById<ViewPager>(R.id.viewpage).adapter = object : PagerAdapter() {
            override fun getCount() = mData.size
            override fun isViewFromObject(view: View, obj: Any) = view == obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val media = mData[position]
                val image = ImageView(container.context)
                // Any type that MomentType.convert does not map to IMAGE is shown by its snapshot
                // url.
                val url = if (MomentType.convert(media.type) == MomentType.IMAGE) media.url
                else media.getMeta(GsonUtils.getGson()).snapshotUrl
                ImageLoader.with(container.context).url(url).into(image)
                image.setOnClickListener { finish() }
                container.addView(image)
                return image
            }

            // Each page is built anew in instantiateItem, so removing its view is all that
            // destroying it takes.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }

    override fun initEventAndData() {
        val media = intent.getExtraValue() as BeanMomentMedia
        // The tapped item is found by id; if it is absent, indexOfFirst gives -1 and the pager
        // starts at page 0.
        findViewById<ViewPager>(R.id.viewpage).currentItem = mData.indexOfFirst { it.id == media.id }.coerceAtLeast(0)
    }

    companion object {
        fun go(activity: Activity, media: BeanMomentMedia, page: Int, list: List<BeanMomentMedia>, id: Long, view: View) {
            activity.startActivity<MomentMediaPagerActivity>("extraValue" to media, "extraStatus" to page,
                "extraData" to ArrayList(list), "extraId" to id)
        }
    }
}
