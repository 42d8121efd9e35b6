/*
 * Models a shared-link card message whose msg carries a MsgShare payload holding an icon (mi),
 * title (mt), content (mc), web url and app key. Received messages are wrapped as they are, while
 * the five-string constructor serializes a new MsgShare and marks it as an outgoing MUnion
 * message. The share property parses msg on every read; the summaries append its title,
 * showMessage binds it into a card, and a tap records the share through MUnionUtil before handing
 * url and title to AroUtils.goWebActivity.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.open.utils.MUnionUtil
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

/**
 * 会话列表，网站分享。
 */
open class MUnionMessage : BaseMessage {

    /**
     * The link label is followed by the share title, or stands alone when the share or its mt is
     * null; getSummaryFull returns the same text.
     */
    override fun getSummary(): String
        = Utils.getContext()!!.getString(R.string.im_summary_link) + (share?.mt ?: "")

    override fun getSummaryFull(): String
        = Utils.getContext()!!.getString(R.string.im_summary_link) + (share?.mt ?: "")

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Named arguments map icon to mi, title to mt, content to mc and url to web, which differ from
     * the parameter order.
     */
    constructor(appKey: String, icon: String, title: String, content: String, url: String) {
        message = IMBeanMessage()
        val share = MsgShare(
                mi = icon,
                mt = title,
                mc = content,
                web = url,
                unAppKey = appKey)

        message?.msg = JsonUtils.getJsonStr(share)
        message?.contentType = IMElemType.MUnion
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }


    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val share = share
        // Inflated with no parent, so the view has no layout params until addView assigns
        // defaults; that is why the width is set only after it is added to the bubble.
        val x = LayoutInflater.from(context).inflate(R.layout.item_msg_munion, null)
        val tvTitle = x.findViewById<TextView>(R.id.tv_title)
        val tvContent = x.findViewById<TextView>(R.id.tv_content)
        val ivImg = x.findViewById<ImageView>(R.id.iv_img)
        tvTitle.text = share?.mt
        tvContent.text = share?.mc
        ImageLoader.with().url(share?.mi).asRounded(5).into(ivImg)
        bubbleView.addView(x)
        // For example, a 1080px screen at density 3 gives 1080 - 300 = 780px.
        val w =DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 100)
        x.layoutParams.width =w
        // The share parsed at bind time is captured here, and goWeb returns early if it is null.
        bubbleView.setOnClickListener { goWeb(share) }

        initTimerClear(holder)
    }


    private fun goWeb( share: MsgShare?) {
        if (share == null){
            return
        }
        // The share is recorded before navigation starts.
        MUnionUtil.getInstance().recordShareContent(share.mi, share.mt, share.mc, share.web)
        AroUtils.goWebActivity(share.web, share.mt, false)
    }


    val share: MsgShare?
        get() {
            // Re-parsed on each read; an empty msg or a failed Gson parse yields null.
            val content = message?.msg
            var contentData: MsgShare? = null
            if (!TextUtils.isEmpty(content)) {
                try {
                    contentData = JsonUtils.getDefaultGson().fromJson(content, MsgShare::class.java)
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
