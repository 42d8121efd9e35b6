/*
 * Binds wallet grid items to cells that show a title, an icon and a "new" badge. Items with
 * advertType 7 load their icon from a URL, decoded as a GIF when the extension is gif, and show
 * the badge only when isShowNew is set. All other items treat icon as a local drawable resource id
 * and always hide the badge.
 */
package com.jallalia.lib.red.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanWalletItem
import pl.droidsonroids.gif.GifImageView

class WalletViewAdapter(context: Context, datas: List<BeanWalletItem>) :
    CommonAdapter<BeanWalletItem>(context, R.layout.wallet_grid_view_item, datas) {
    val context: Context

    init {
        this.context = context
    }

    override fun convert(holder: ViewHolder, t: BeanWalletItem, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv).text = t.title
        // Both branches set the badge visibility explicitly, so a recycled cell never keeps the
        // badge state of its previous item.
        if (t.advertType == 7) {
            if (t.isShowNew) {
                holder.itemView.findViewById<ImageView>(R.id.iv_new).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_new).visibility =
                    View.GONE
            }

            if (FileUtils.getFileExtension(t.icon) == "gif") {
                //显示GIF
                ImageLoader.with(context)
                    .url(t.icon)
                    .asGif(true)
                    .into(holder.itemView.findViewById<GifImageView>(R.id.icon))
            } else {
                ImageLoader.with(context)
                    .url(t.icon)
                    .into(holder.itemView.findViewById<GifImageView>(R.id.icon))
            }
        } else {// 加载本地图片
            // Here icon must hold a decimal resource id. A null icon throws at the !! and a
            // non-numeric one throws in toInt.
            ImageLoader.with(context)
                .drawable(t.icon!!.toInt())
                .into(holder.itemView.findViewById<GifImageView>(R.id.icon))
            holder.itemView.findViewById<ImageView>(R.id.iv_new).gone()
        }
    }
}
