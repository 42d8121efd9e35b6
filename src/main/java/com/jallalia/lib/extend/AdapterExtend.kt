package com.jallalia.lib.extend

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter

/**
 * A row tap as a lambda (the row's view, its holder, its position); long presses are not taken.
 */
fun MultiItemTypeAdapter<*>.setOnItemClickListener(click: (View?, RecyclerView.ViewHolder?, Int) -> Unit) {
    setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) = click(view, holder, position)

        override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean = false
    })
}
