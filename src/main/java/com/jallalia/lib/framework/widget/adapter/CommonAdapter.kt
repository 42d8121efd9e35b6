package com.jallalia.lib.framework.widget.adapter

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

/**
 * A MultiItemTypeAdapter with a single kind of row: every item is drawn from layoutId by convert.
 */
abstract class CommonAdapter<T>(context: Context, protected val mLayoutId: Int, datas: List<T>?) :
    MultiItemTypeAdapter<T>(context, datas) {

    init {
        addItemViewDelegate(object : ItemViewDelegate<T> {
            override fun getItemViewLayoutId(): Int = mLayoutId

            override fun isForViewType(item: T, position: Int): Boolean = true

            override fun convert(holder: ViewHolder, t: T, position: Int) {
                this@CommonAdapter.convert(holder, t, position)
            }
        })
    }

    protected abstract fun convert(holder: ViewHolder, t: T, position: Int)
}
