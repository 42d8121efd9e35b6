package com.jallalia.lib.sticket.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the emoji grid readable under the floating delete button: after each scroll and layout of
 * the grid, the cells that the button covers are hidden and the others shown.
 */
class ScrollUtil private constructor() {

    companion object {
        private val instance = ScrollUtil()

        @JvmStatic
        fun getInstance() = instance
    }

    private var recyclerView: RecyclerView? = null
    private var cover: View? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update()
    }

    fun initRecyclerView(recyclerView: RecyclerView) {
        destroy()
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    /** The button whose place on the screen the covered cells are measured against. */
    fun initLocationY(cover: View) {
        this.cover = cover
        update()
    }

    fun destroy() {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = null
        cover = null
    }

    private fun update() {
        val list = recyclerView ?: return
        val button = cover
        val coverRect = Rect()
        val shown = button != null && button.visibility == View.VISIBLE && button.getGlobalVisibleRect(coverRect)
        val cell = Rect()
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            val covered = shown && child.getGlobalVisibleRect(cell) && Rect.intersects(cell, coverRect)
            child.alpha = if (covered) 0f else 1f
        }
    }
}
