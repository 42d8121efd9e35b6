package com.jallalia.lib.sticket.ui

import android.content.Context
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean
import org.jetbrains.anko.startActivity

/**
 * The custom tab's grid: the "add" cell (SwapCustomerDelegate) and the user's stickers
 * (SwapCustomerEmojiDelegate).
 */
class SwapCustomerAdapter(context: Context, data: List<EmojiBean>) : MultiItemTypeAdapter<EmojiBean>(context, data)

/** The "add" cell (the bean without url): opens the custom stickers' editor. */
class SwapCustomerDelegate : ItemViewDelegate<EmojiBean> {

    override fun getItemViewLayoutId(): Int = R.layout.item_customer_add

    override fun isForViewType(item: EmojiBean, position: Int): Boolean = item.url.isEmpty()

    override fun convert(holder: ViewHolder, t: EmojiBean, position: Int) {
        holder.itemView.setOnClickListener { it.context.startActivity<EmojiEditerActivity>("extraId" to 0L) }
    }
}

/** A custom sticker: its picture; a tap gives it to the panel's callback. */
class SwapCustomerEmojiDelegate(private val fragment: EmojiFragment) : ItemViewDelegate<EmojiBean> {

    override fun getItemViewLayoutId(): Int = R.layout.item_sticker

    override fun isForViewType(item: EmojiBean, position: Int): Boolean = item.url.isNotEmpty()

    override fun convert(holder: ViewHolder, t: EmojiBean, position: Int) {
        ImageLoader.with(holder.itemView.context).url(t.url).into(holder.getView<ImageView>(R.id.iv_sticker))
        holder.itemView.setOnClickListener { fragment.mEmojiCallBack?.customer(t) }
    }
}
