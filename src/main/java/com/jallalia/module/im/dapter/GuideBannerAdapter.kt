/*
 * Supplies pages to a banner on the guide screen. Each page's view type is the jsonRes drawable id
 * of a list item, and onCreateHolder picks one of four layouts by that id. onBindView fills only
 * the title and subtitle text.
 */
package com.jallalia.module.im.dapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanBanner
import com.youth.banner.adapter.BannerAdapter

/**
 * Desc : 引导页的广告栏适配器
 */
class GuideBannerAdapter(list: List<BeanBanner>) :
    BannerAdapter<BeanBanner, GuideBannerAdapter.BannerViewHolder>(list) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // The view type is compared against drawable ids. Any id other than banner2, banner3 or
        // banner4 falls back to item_banner_layout.
        val view = when (viewType) {
            R.drawable.banner2 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_banner_layout2, parent, false)
            }
            R.drawable.banner3 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_banner_layout3, parent, false)
            }
            R.drawable.banner4 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_banner_layout4, parent, false)
            }
            else -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_banner_layout, parent, false)
            }
        }
        return BannerViewHolder(view)
    }

    /**
     * The type is read from index (position + 3) % 4. Position 0 reads item 3, position 1 reads
     * item 0, and position 4 reads item 3 again, so the list needs at least four entries.
     */
    override fun getItemViewType(position: Int): Int =
        mDatas[(position + 3) % 4].jsonRes

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * findViewById returns null when a layout lacks the id, which is why every view field is
         * nullable.
         */
        var lottie: LottieAnimationView? = itemView.findViewById(R.id.lav)
        var tvTitle: TextView? = itemView.findViewById(R.id.tv_title)
        var tvSubTitle: TextView? = itemView.findViewById(R.id.tv_sub_title)
    }

    /**
     * A null data item, holder or resource id leaves that text view as it is.
     */
    override fun onBindView(holder: BannerViewHolder?, data: BeanBanner?, position: Int, size: Int) {
        data?.titleRes?.let { holder?.tvTitle?.setText(it) }
        data?.subTitleRes?.let { holder?.tvSubTitle?.setText(it) }
    }

}
