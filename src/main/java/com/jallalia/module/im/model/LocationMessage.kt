/*
 * Wraps a location-share chat message, either adopting a received IMBeanMessage or building an
 * outgoing one by serializing a BeanLocation to JSON into msg. The location property re-parses msg
 * on every read, and both the full summary and showMessage depend on it, so an empty or malformed
 * payload leaves the title off and the card unfilled. showMessage inflates the card into the
 * bubble, binds title, detail and image, then picks the bubble background by sender side before
 * calling initTimerClear.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.bean.BeanLocation
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * 分享 位置
 */
class LocationMessage : BaseMessage {

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Outgoing messages are marked isSelf and stamped with TimeUtils.getServerMillis rather than
     * the device clock.
     */
    constructor(location: BeanLocation) {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(location)
        message?.contentType = IMElemType.Location
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun getSummary(): String
        = Utils.getContext()!!.getString(R.string.im_summary_location)

    /**
     * When the location or its title is null, only the summary label is returned.
     */
    override fun getSummaryFull(): String
        = Utils.getContext()!!.getString(R.string.im_summary_location) + (location?.title ?: "")

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val view: View?
        val tvAddress: TextView?
        val tvAddressDetail: TextView?
        val imgLocation: QMUIRadiusImageView2?

        view = LayoutInflater.from(context).inflate(R.layout.item_message_loacation, bubbleView, false)
        // Inflated with attachToRoot false, so the card joins the bubble only at the addView call
        // below.
        tvAddress = view?.findViewById(R.id.tvAddress)
        tvAddressDetail = view?.findViewById(R.id.tvAddressDetail)
        imgLocation = view?.findViewById(R.id.imgLocation)

        // Corner radius is 23dp converted to pixels for the current screen density.
        imgLocation?.setRadius(DensityUtil.dp2px(context, 23), 1)

        // A local copy makes the getter's JSON parse run once for this bind instead of on each
        // access.
        val location = location
        Mloger.d("=========== $location")

        location?.let {
            tvAddress?.text = it.title
            tvAddressDetail?.text = it.content

            ImageLoader.with(context)
                    .url(it.url)
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .into(imgLocation!!)

            // The click listener is set only when the payload parses, and it shows a fixed toast
            // instead of opening anything.
            bubbleView.setOnClickListener { view ->
                ToastUtil.showLong("位置功能已关闭")
            }
        }

        bubbleView.addView(view)
        val bgRes = if (isSelf) R.drawable.rect_msg_white_to else R.drawable.chat_from_bubble_def
        // Padding is cleared so the card fills the bubble edge to edge.
        bubbleView.setPadding(0, 0, 0, 0)
        bubbleView.setBackgroundResource(bgRes)

        initTimerClear(holder)
    }

    val location: BeanLocation?
        get() {
            // Nothing is cached: an empty msg gives null, and a Gson failure is printed and also
            // gives null.
            val messageContent = message?.msg
            var contentData: BeanLocation? = null
            if (!TextUtils.isEmpty(messageContent)) {
                try {
                    contentData = JsonUtils.getDefaultGson().fromJson(messageContent, BeanLocation::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return contentData
        }

    /**清除定时任务视图属背景色 ，需要滑动关闭定时任务*/
    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean{
        return false
    }
}
