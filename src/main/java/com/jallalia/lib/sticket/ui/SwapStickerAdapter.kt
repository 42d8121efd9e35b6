package com.jallalia.lib.sticket.ui

import android.content.Context
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.ShimoSticker

/**
 * The hot and search stickers: each cell loads the sticker's picture; a tap gives the sticker to
 * the panel's callback.
 */
class SwapStickerAdapter(
    private val fragment: EmojiFragment,
    context: Context,
    layoutId: Int,
    data: List<ShimoSticker>
) : CommonAdapter<ShimoSticker>(context, layoutId, data) {

    override fun convert(holder: ViewHolder, t: ShimoSticker, position: Int) {
        ImageLoader.with(mContext).url(t.url).into(holder.getView<ImageView>(R.id.iv_sticker))
        holder.itemView.setOnClickListener { fragment.mEmojiCallBack?.sticker(t) }
    }
}
