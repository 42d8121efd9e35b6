package com.jallalia.lib.sticket.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.R

/**
 * The emoji tab's grid: each cell shows one emoji with the given layout params; a tap gives the
 * emoji to the panel's callback (often).
 */
class SwapEmojiAdapter(
    data: List<String>,
    private val itemParams: ViewGroup.MarginLayoutParams,
    private val fragment: EmojiFragment,
    context: Context,
    layoutId: Int
) : CommonAdapter<String>(context, layoutId, data) {

    override fun convert(holder: ViewHolder, t: String, position: Int) {
        holder.itemView.layoutParams = RecyclerView.LayoutParams(itemParams)
        holder.getView<TextView>(R.id.tv_emoji).text = t
        holder.itemView.setOnClickListener { fragment.mEmojiCallBack?.often(t) }
    }
}
