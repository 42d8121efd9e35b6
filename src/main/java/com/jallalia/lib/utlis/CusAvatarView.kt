package com.jallalia.lib.utlis

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jallalia.lib.R
import com.jallalia.lib.imageload.ImageLoader
import java.util.concurrent.atomic.AtomicInteger

/**
 * An avatar with the VIP pendant drawn over it; mPendantId is the pendant shown (0: none).
 */
class CusAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val mPendantId = AtomicInteger(0)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_cus_avatar, this, true)
    }

    fun loadAvatarUrl(url: String?) {
        ImageLoader.loadAvatar(url, findViewById(R.id.iv_cus_avatar))
    }

    /**
     * The VIP pendant in use (0 or null: none). The pendants' pictures come with the VIP shop, which
     * this app does not hold, so a pendant in use is not drawn.
     */
    fun loadPendant(pendantId: Int?) {
        mPendantId.set(pendantId ?: 0)
        if (mPendantId.get() <= 0) loadAvatarPendantSuccess(null) else loadAvatarPendantFail()
    }

    /** The avatar at url with the pendant pendantId over it. */
    fun loadAvatarAndPendant(url: String?, pendantId: Int?) {
        loadAvatarUrl(url)
        loadPendant(pendantId)
    }
}
