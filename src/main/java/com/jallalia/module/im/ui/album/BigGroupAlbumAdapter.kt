package com.jallalia.module.im.ui.album

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.module.im.R
import com.luck.picture.lib.photoview.PhotoView

/**
 * The group album's photos, one zoomable page each (cl_picture with pic_photoview);
 * getPrimaryItem is the page on screen.
 */
class BigGroupAlbumAdapter(private val context: Context, private val datas: List<BeanImg>) : PagerAdapter() {

    private var primaryItem: View? = null

    fun getPrimaryItem(): View? = primaryItem

    override fun getCount() = datas.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_group_album_pager, container, false)
        GlideApp.with(context).load(datas[position].image).into(view.findViewById<PhotoView>(R.id.pic_photoview))
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        primaryItem = obj as View
    }

    // pages are rebuilt after a delete, so a removed photo's page does not stay
    override fun getItemPosition(obj: Any) = POSITION_NONE
}
