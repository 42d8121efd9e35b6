package com.jallalia.lib.widget.face

import android.content.Context
import android.util.AttributeSet

/**
 * The emoji text view of the file bubble's name, as QDQQFaceView.
 */
class QMUIQQFaceView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : QDQQFaceView(context, attrs, defStyleAttr)
