/*
 * Displays a group-album chat message as a card with a cover image and a photo-count line, and
 * opens the group's album screen when tapped. The image getter parses the message's msg JSON into
 * MsgGroupAlbum on each access; the summary and showMessage both use it, and showMessage reads it
 * through one local copy. showMessage styles the card by sender side, clears the bubble's own
 * background, and skips the image load when the hosting activity is already destroyed.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgGroupAlbum
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.R as LibR
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.album.ChatGroupImageActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.dpx
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.bumptech.glide.request.RequestOptions

/**
 * 群相册消息
 */
class GroupAlbumMessage(msg: IMBeanMessage) : BaseMessage() {
    init {
        this.message = msg
    }

    override fun getSummary(): String
        = StringUtils.getString(R.string.im_upload_x_photo_to_group_photo, image?.count)

    override fun getSummaryFull(): String = summary

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val mInflater = LayoutInflater.from(context)
        val viewContent =mInflater.inflate(R.layout.item_msg_group_album, null)
        val img : ImageView = viewContent.findViewById(R.id.img)
        val tvCount : TextView = viewContent.findViewById(R.id.tc_count)
        if (isSelf) {
            // Before addView the inflated view has no parent, so rootView is viewContent itself;
            // moving this after addView would paint the window root instead.
            viewContent.rootView.setBackgroundResource(R.drawable.layer_card_to )
        } else {
            viewContent.rootView.setBackgroundResource(R.drawable.layer_card_from )
        }
        // The card carries the background, so the bubble's own background is cleared and a 1dp
        // padding keeps the card just inside it.
        bubbleView.background = null
        bubbleView.addView(viewContent)
        val px1: Int = DensityUtil.dp2px(context, 1)
        bubbleView.setPadding(px1, px1, px1, px1)

        bubbleView.setOnClickListener {
            // Nothing opens when the message has no chatId.
            message?.chatId?.let {
                ChatGroupImageActivity.go(context,it)
            }
        }

        var isActivityRunning = true
        // Glide refuses to start a load for a destroyed activity, so in that case the load below
        // is skipped.
        if (context is Activity && context.isDestroyed) {
            isActivityRunning = false
        }
        val image = image
        tvCount.text = StringUtils.getString(R.string.im_upload_x_photo_to_group_photo,image?.count)
        if (isActivityRunning ) {
            // The same drawable serves as placeholder and error image, and the cover gets 12dp
            // rounded corners with no margin.
            GlideApp.with(context).load(image?.cover).placeholder(LibR.drawable.app_default_img_c).error(LibR.drawable.app_default_img_c).apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(dpx(12),0))).into(img)
        }
        initTimerClear(holder)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean = false

    /**
     * 获得群相册消息信息
     */
    val image: MsgGroupAlbum?
        get() {
            val msg: String? = message?.msg
            // An empty or null msg returns null, and malformed JSON returns null after printing
            // the trace.
            if(TextUtils.isEmpty(msg))return null
            return try {
                JsonUtils.getDefaultGson().fromJson<MsgGroupAlbum>(msg, MsgGroupAlbum::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
}
