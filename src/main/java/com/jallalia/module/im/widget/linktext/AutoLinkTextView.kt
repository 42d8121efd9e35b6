package com.jallalia.module.im.widget.linktext

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern

/**
 * A text view that turns the URLs and phone numbers in its text into links. A tap on a link goes
 * to the listener (and a URL opens in the system browser once setIsJumpSystemBrowser(true)); any
 * other touch is left to the view and its parent, so the row keeps its own click and long press.
 * It can also mark a selected range of its text (setSelection).
 */
class AutoLinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // Nullable: TextView's constructor calls setText before these fields are initialised.
    private var modes: MutableSet<AutoLinkMode>? = null
    private var linkClickListener: ((AutoLinkMode, String) -> Unit)? = null
    private var jumpSystemBrowser = false
    private var destroy = false
    private var selectionSpan: BackgroundColorSpan? = null
    private var pressedSpan: ClickableSpan? = null

    /**
     * The colour of the range marked by setSelection.
     */
    var mSelectTextBackgroundColor: Int = 0x6600D394

    fun addAutoLinkMode(vararg modes: AutoLinkMode) {
        (this.modes ?: mutableSetOf<AutoLinkMode>().also { this.modes = it }).addAll(modes)
        text = text
    }

    fun setAutoLinkOnClickListener(listener: (AutoLinkMode, String) -> Unit) {
        linkClickListener = listener
    }

    /**
     * true: a URL tapped opens in the system browser too.
     */
    fun setIsJumpSystemBrowser(jump: Boolean) {
        jumpSystemBrowser = jump
    }

    /**
     * true: the text is of a message that burns after reading: no links are made in it.
     */
    fun isDestroy(destroy: Boolean) {
        this.destroy = destroy
        text = text
    }

    /**
     * Sets all, showing its part link in the link colour (the view's own click acts on it).
     */
    fun setText(all: CharSequence?, link: String?, type: BufferType) {
        val spannable = SpannableString(all ?: "")
        if (!link.isNullOrEmpty()) {
            val start = spannable.lastIndexOf(link)
            if (start >= 0) {
                spannable.setSpan(ForegroundColorSpan(linkTextColors?.defaultColor ?: currentTextColor),
                    start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        setText(spannable, type)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val modes = modes
        selectionSpan?.let { (this.text as? Spannable)?.removeSpan(it) }
        selectionSpan = null
        if (text.isNullOrEmpty() || modes.isNullOrEmpty()) {
            super.setText(text, type)
            return
        }
        val spannable = SpannableString(text)
        spannable.getSpans(0, spannable.length, LinkSpan::class.java).forEach { spannable.removeSpan(it) }
        if (!destroy) {
            if (AutoLinkMode.MODE_URL in modes) addLinks(spannable, Patterns.WEB_URL, AutoLinkMode.MODE_URL)
            if (AutoLinkMode.MODE_PHONE in modes) addLinks(spannable, PHONE, AutoLinkMode.MODE_PHONE)
        }
        super.setText(spannable, BufferType.SPANNABLE)
    }

    private fun addLinks(spannable: Spannable, pattern: Pattern, mode: AutoLinkMode) {
        val matcher = pattern.matcher(spannable)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // A number inside a URL stays part of the URL.
            if (spannable.getSpans(start, end, LinkSpan::class.java).isNotEmpty()) continue
            spannable.setSpan(LinkSpan(mode, matcher.group()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Marks the text from start to end with mSelectTextBackgroundColor; (-1, -1) clears the mark.
     */
    fun setSelection(start: Int, end: Int) {
        if (text !is Spannable) super.setText(SpannableString(text), BufferType.SPANNABLE)
        val spannable = text as Spannable
        selectionSpan?.let { spannable.removeSpan(it) }
        selectionSpan = null
        if (start >= 0 && end > start && end <= spannable.length) {
            selectionSpan = BackgroundColorSpan(mSelectTextBackgroundColor).also {
                spannable.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val spannable = text as? Spanned
        val layout = layout
        if (spannable != null && layout != null) {
            val x = event.x.toInt() - totalPaddingLeft + scrollX
            val y = event.y.toInt() - totalPaddingTop + scrollY
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            val inLine = x >= layout.getLineLeft(line) && x <= layout.getLineRight(line)
            val span = if (inLine) spannable.getSpans(offset, offset, LinkSpan::class.java).firstOrNull() else null
            when (event.action) {
                MotionEvent.ACTION_DOWN -> if (span != null) {
                    pressedSpan = span
                    return true
                }
                MotionEvent.ACTION_UP -> if (pressedSpan != null) {
                    if (span != null && span === pressedSpan) span.onClick(this)
                    pressedSpan = null
                    return true
                }
                MotionEvent.ACTION_CANCEL -> pressedSpan = null
                MotionEvent.ACTION_MOVE -> if (pressedSpan != null) return true
            }
        }
        return super.onTouchEvent(event)
    }

    private inner class LinkSpan(val mode: AutoLinkMode, val matched: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            linkClickListener?.invoke(mode, matched)
            if (mode == AutoLinkMode.MODE_URL && jumpSystemBrowser) {
                val url = if (matched.contains("://")) matched else "http://$matched"
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        /** 7 to 15 digits, maybe with a leading + and single spaces or dashes, not inside a longer number. */
        private val PHONE = Pattern.compile("(?<![\\d+])\\+?\\d(?:[ -]?\\d){6,14}(?!\\d)")
    }
}
