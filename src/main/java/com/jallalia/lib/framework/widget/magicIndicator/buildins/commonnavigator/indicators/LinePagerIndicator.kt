package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator

/**
 * A rounded line of lineHeight at the bottom of the selected title, yOffset above the bottom: as wide as the
 * title less xOffset on each side (MODE_MATCH_EDGE) or lineWidth wide in its middle (MODE_EXACTLY). On a new
 * selection its left edge moves with startInterpolator and its right edge with endInterpolator.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    var mode = MODE_MATCH_EDGE
    /** Pixels, given as Int or Float. */
    var lineHeight: Number = 3 * context.resources.displayMetrics.density
    var lineWidth = 0f
    var roundRadius = 0f
    var xOffset: Number = 0
    var yOffset: Number = 0
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()
    var colors: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var titles: List<View> = emptyList()
    private var from = -1
    private var position = -1
    private var progress = 1f
    private val rect = RectF()

    /** The colour of the line (the first given). */
    fun setColors(vararg colors: Int) {
        this.colors = colors.first()
    }

    override fun onPageSelected(position: Int, titles: List<View>) {
        this.titles = titles
        from = if (this.position < 0) position else this.position
        this.position = position
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    private fun edges(index: Int): Pair<Float, Float> {
        val title = titles[index]
        return if (mode == MODE_EXACTLY) {
            val middle = (title.left + title.right) / 2f
            middle - lineWidth / 2 to middle + lineWidth / 2
        } else {
            title.left + xOffset.toFloat() to title.right - xOffset.toFloat()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (position !in titles.indices || from !in titles.indices) return
        val (fromLeft, fromRight) = edges(from)
        val (toLeft, toRight) = edges(position)
        val bottom = height - yOffset.toFloat()
        rect.set(
            fromLeft + (toLeft - fromLeft) * startInterpolator.getInterpolation(progress),
            bottom - lineHeight.toFloat(),
            fromRight + (toRight - fromRight) * endInterpolator.getInterpolation(progress),
            bottom
        )
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_EXACTLY = 2
    }
}
