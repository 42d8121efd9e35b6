/*
 * Extension that only touches the pendant ImageView, hiding it through the gone helper.
 */
package com.jallalia.lib.utlis

import android.widget.ImageView
import com.jallalia.lib.extend.gone

fun CusAvatarView.loadAvatarPendantFail() {
    //加载失败,隐藏头像挂件
    gone(findViewById<ImageView>(com.jallalia.lib.R.id.iv_cus_pendant))
}
