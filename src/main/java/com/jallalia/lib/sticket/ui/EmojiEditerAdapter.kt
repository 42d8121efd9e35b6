package com.jallalia.lib.sticket.ui

import android.content.Context
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean

/**
 * The editor's grid: the "add" cell (no url) opens the album; in edit mode a tap on a sticker
 * picks it or puts it back, its check showing which.
 */
class EmojiEditerAdapter(
    private val activity: EmojiEditerActivity,
    context: Context,
    layoutId: Int,
    data: List<EmojiBean>
) : CommonAdapter<EmojiBean>(context, layoutId, data) {

    override fun convert(holder: ViewHolder, t: EmojiBean, position: Int) {
        val isAdd = t.url.isEmpty()
        holder.setVisible(R.id.iv_add, isAdd)
        holder.setVisible(R.id.iv_picker, !isAdd)
        holder.setVisible(R.id.iv_check, !isAdd && activity.isEditType)
        if (isAdd) {
            holder.itemView.setOnClickListener { activity.openAlbum(it) }
            return
        }
        ImageLoader.with(mContext).url(t.url).into(holder.getView<ImageView>(R.id.iv_picker))
        holder.getView<ImageView>(R.id.iv_check).isSelected = activity.mPickStickers.contains(t)
        holder.itemView.setOnClickListener {
            if (!activity.isEditType) return@setOnClickListener
            if (!activity.mPickStickers.remove(t)) activity.mPickStickers.add(t)
            notifyItemChanged(position)
            activity.refreshEditUi()
        }
    }
}
