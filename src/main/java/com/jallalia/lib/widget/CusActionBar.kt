package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.jallalia.lib.R

/**
 * The screen's top bar: back on the left, the title in the middle, an optional action ("more") on
 * the right. Back finishes the activity unless the screen sets its own listener; more starts hidden.
 */
class CusActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val back: TextView = barText(context, Gravity.START or Gravity.CENTER_VERTICAL).apply {
        setText(R.string.cus_action_bar_back)
        setOnClickListener { (context as? android.app.Activity)?.finish() }
    }

    val title: TextView = barText(context, Gravity.CENTER).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
    }

    @get:JvmName("moreView")
    val more: TextView = barText(context, Gravity.END or Gravity.CENTER_VERTICAL).apply {
        visibility = GONE
    }

    init {
        minimumHeight = (48 * resources.displayMetrics.density).toInt()
        addView(back)
        addView(title)
        addView(more)
        // android:text is the title; android:hint, when given, the more action's text (shown)
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.hint)).apply {
            getText(0)?.let { title.text = it }
            getText(1)?.let { more.text = it; more.visibility = VISIBLE }
            recycle()
        }
    }

    @get:JvmName("backVisibilityOf")
    @set:JvmName("backVisibilityTo")
    var backVisibility: Boolean
        get() = back.visibility == VISIBLE
        set(value) {
            back.visibility = if (value) VISIBLE else GONE
        }

    @get:JvmName("moreVisibilityOf")
    @set:JvmName("moreVisibilityTo")
    var moreVisibility: Boolean
        get() = more.visibility == VISIBLE
        set(value) {
            more.visibility = if (value) VISIBLE else GONE
        }

    /** The more action's icon (a drawable resource), left of its text. */
    var moreImg: Int = 0
        @JvmName("moreImgTo") set(value) {
            field = value
            more.setCompoundDrawablesWithIntrinsicBounds(value, 0, 0, 0)
        }

    fun getMore(): TextView = more

    fun setMoreText(text: CharSequence?) {
        more.text = text
    }

    fun setMoreVisibility(visible: Boolean) {
        moreVisibility = visible
    }

    fun setTitleText(text: CharSequence?) {
        title.text = text
    }

    /** A drawable (0: none) before the title's text. */
    fun setTitleDrawable(res: Int) {
        title.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0)
    }

    fun setTitleText(res: Int) {
        title.setText(res)
    }

    fun setBackVisibility(visible: Boolean) {
        backVisibility = visible
    }

    fun setMoreImg(res: Int) {
        moreImg = res
    }

    /** Shows back as the icon res alone (no text), e.g. a close icon. */
    fun setBackDrawable(res: Int) {
        back.text = ""
        back.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0)
    }

    fun setBackText(text: CharSequence?) {
        back.text = text
    }

    private fun barText(context: Context, gravity: Int) = TextView(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity)
        this.gravity = Gravity.CENTER
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
    }

    /**
     * Calls listener(shown, height) when the soft keyboard comes up or goes: the height is what
     * the keyboard covers of the window, read from its visible frame at each layout.
     */
    fun setOnKeyboardListener(listener: (Boolean, Int) -> Unit) {
        var last = 0
        viewTreeObserver.addOnGlobalLayoutListener {
            val frame = android.graphics.Rect().also { rootView.getWindowVisibleDisplayFrame(it) }
            val height = (rootView.height - frame.bottom).coerceAtLeast(0)
            if (height != last) {
                last = height
                listener(height > rootView.height / 4, height)
            }
        }
    }

    /** Keeps the bar below the status bar when the fragment's screen draws under it. */
    fun setImmersionBar(fragment: androidx.fragment.app.Fragment) {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0 && fragment.activity != null) setPadding(paddingLeft, resources.getDimensionPixelSize(id), paddingRight, paddingBottom)
    }

    /** The more button styled as the screen's main button (it greys out while disabled). */
    fun setMoreThemeBtn() {
        more.setTextColor(android.content.res.ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(0xFF9E9E9E.toInt(), 0xFF2F80ED.toInt())))
    }
}
