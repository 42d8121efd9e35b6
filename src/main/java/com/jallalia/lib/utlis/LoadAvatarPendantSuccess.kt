/*
 * Shows or clears the avatar pendant based on mPendantId, loading pendantPath into the pendant
 * ImageView only when that id is positive.
 */
package com.jallalia.lib.utlis

import android.widget.ImageView
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader

fun CusAvatarView.loadAvatarPendantSuccess(pendantPath: String?) {
    // An id of zero or below hides the view and swaps in the transparent drawable, so an earlier
    // pendant image does not linger.
    if (mPendantId.get() <= 0) {
        gone(findViewById<ImageView>(com.jallalia.lib.R.id.iv_cus_pendant))
        findViewById<ImageView>(com.jallalia.lib.R.id.iv_cus_pendant).setImageResource(com.jallalia.lib.R.drawable.icon_transparent)
    } else {
        visible(findViewById<ImageView>(com.jallalia.lib.R.id.iv_cus_pendant))
        ImageLoader.loadAvatar(
            pendantPath,
            findViewById<ImageView>(com.jallalia.lib.R.id.iv_cus_pendant),
            0,
            com.jallalia.lib.R.drawable.icon_transparent
        )
    }
}
