package com.jallalia.lib.utlis

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jallalia.lib.R
import java.util.concurrent.atomic.AtomicInteger

/**
 * An avatar with the VIP pendant drawn over it; mPendantId is the pendant shown (0: none).
 */
class CusAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val mPendantId = AtomicInteger(0)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_cus_avatar, this, true)
    }
}
