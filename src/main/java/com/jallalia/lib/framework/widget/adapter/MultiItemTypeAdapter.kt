package com.jallalia.lib.framework.widget.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

/**
 * A RecyclerView adapter whose rows are drawn by delegates: each item goes to the first delegate
 * (in the order added) that claims it, and the delegate's index is the row's view type.
 */
open class MultiItemTypeAdapter<T>(protected val mContext: Context, datas: List<T>?) :
    RecyclerView.Adapter<ViewHolder>() {

    protected var mDatas: List<T> = datas ?: emptyList()

    /** The rows, under the name some subclasses use. */
    protected val datas: List<T> get() = mDatas

    private val delegates = SparseArray<ItemViewDelegate<T>>()

    fun addItemViewDelegate(delegate: ItemViewDelegate<T>): MultiItemTypeAdapter<T> {
        delegates.put(delegates.size(), delegate)
        return this
    }

    override fun getItemViewType(position: Int): Int {
        val item = mDatas[position]
        for (i in 0 until delegates.size()) {
            if (delegates.valueAt(i).isForViewType(item, position)) return delegates.keyAt(i)
        }
        throw IllegalArgumentException("No ItemViewDelegate for the item at position $position")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = delegates.get(viewType).getItemViewLayoutId()
        val holder = ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
        // The position reported is the holder's place in the list's adapter, so a list that wraps
        // this adapter with a header row counts that row too.
        if (mOnItemClickListener != null) {
            holder.convertView.setOnClickListener { v -> mOnItemClickListener?.onItemClick(v, holder, holder.adapterPosition) }
            holder.convertView.setOnLongClickListener { v -> mOnItemClickListener?.onItemLongClick(v, holder, holder.adapterPosition) ?: false }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        delegates.get(holder.itemViewType).convert(holder, mDatas[position], position)
    }

    override fun getItemCount(): Int = mDatas.size

    protected var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int)

        fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean
    }
}
