/*
 * Draws an old-style picture message: showMessage inflates the picture layout into the bubble,
 * sizes it as a square, loads the URL held in msg and makes a tap open the image viewer. Both the
 * short and full summaries are the same fixed image string.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.widget.MsgImageView
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx

/**
 * Picture bubble of the old Image type (replaced by ImageNew). Its msg is the picture's URL, with
 * no size, so the picture is shown cropped in a square box. A tap opens the image viewer.
 */
class ImageMessage(message: IMBeanMessage) : BaseMessage() {

    init {
        this.message = message
    }

    override fun getSummary(): String = Utils.getContext().getString(R.string.im_summary_image)

    override fun getSummaryFull(): String = getSummary()

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean = false

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val url = message?.msg ?: ""
        // Width and height both take w, so the box is square; 260 goes to DensityUtil's
        // percent-width helper.
        val w = DensityUtil.getPercentWidthSizeBigger(context, 260)
        val content = LayoutInflater.from(context).inflate(R.layout.item_msg_img, null)
        val img = content.findViewById<MsgImageView>(R.id.img)
        val radius = dpx(4f)
        img.setRadius(radius, radius, radius, radius)
        img.layoutParams?.width = w
        img.layoutParams?.height = w
        img.scaleType = ImageView.ScaleType.CENTER_CROP
        // The old type has no upload progress.
        content.findViewById<FrameLayout>(R.id.fl_pb)?.gone()
        // The rounded picture is the bubble itself, with a 1dp border of padding.
        bubbleView.background = null
        bubbleView.addView(content)
        val p = DensityUtil.dp2px(context, 1)
        bubbleView.setPadding(p, p, p, p)

        //如果activity已经被释放，则不加载图片
        val canGoOn = (context as? Activity)?.let { !it.isDestroyed } ?: true
        // A context that is not an Activity leaves canGoOn true, so only a destroyed Activity
        // skips loading; an empty URL loads nothing.
        if (canGoOn && !TextUtils.isEmpty(url)) {
            ImageLoader.with(context).url(url).zoom().placeHolder(R.drawable.app_default_img_c).into(img)
        }

        bubbleView.setOnClickListener {
            if (TextUtils.isEmpty(url)) return@setOnClickListener
            // A second tap within 1000 ms under the key "ImageAndVideo" is dropped, so a double
            // tap opens one viewer.
            if (!DebouncingUtils.isValid("ImageAndVideo", 1000)) return@setOnClickListener
            KeyboardUtils.hideSoftInput(it)
            // The flag after the view is true unless the chat is customer-service; a missing dbId,
            // serverId, destroy or lookTime is passed as 0.
            ChatImageAndVideoActivity.startActivity(
                context, message?.chatId, message?.type, message?.dbId ?: 0, url, "", 0,
                it, message?.type != IMConversationType.CustomerSev, false, message?.serverId ?: 0,
                message?.destroy ?: 0, message?.lookTime ?: 0
            )
        }

        // Runs last, after the content and click listener are in place.
        initTimerClear(holder)
    }
}
