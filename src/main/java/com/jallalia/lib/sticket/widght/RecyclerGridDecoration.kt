/*
 * Splits a fixed gap among the cells of each row, so the outer edges and every gap between columns
 * come out equal.
 */
package com.jallalia.lib.sticket.widght

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.utlis.DensityUtil

/**
 * Even gaps of 4dp between the cells of a grid of spanCount columns and around it.
 */
class RecyclerGridDecoration(context: Context, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    private val space = DensityUtil.dp2px(context, 4)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // With spanCount 4 and space 8px, the columns get left/right 8/2, 6/4, 4/6 and 2/8, so
        // each inner pair sums to 8.
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        outRect.top = if (position < spanCount) space else 0
        outRect.bottom = space
    }
}
