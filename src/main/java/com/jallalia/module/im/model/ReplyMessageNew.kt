/*
 * Renders a reply chat message by parsing the message JSON into a MsgReplyNew, showing the reply's
 * own text in the main text view and the quoted original (text, image or video) as a child view
 * inside the reference area. showMessage inflates the layout and picks the child builder from
 * sendType. It then wires the taps: jump to the original, expand or collapse quoted text, open the
 * media viewer, or load the full reply content, and adds everything to the bubble. getReplyText is
 * the single parse point for both rendering and summaries, and isShowAll keeps the quoted text's
 * expanded state between renders of the same object. loadImage fits quoted media into a 60dp box,
 * using the stored width and height or, when the width is zero, the loaded bitmap.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventReplayTop
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.sticket.widght.EmojiTextView
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.widget.MsgImageView
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger

open class ReplyMessageNew : SelectableMessage{

    /**
     * Expanded state of the quoted text. The reference-area click in getChildTextView sets it, and
     * the next render reads it, so the choice survives rebinding as long as this object is reused.
     */
    protected open var isShowAll = false

    override fun getSummaryFull(): String {
        return getSummary()
    }

    override fun getSummary(): String {
        // Falls back to an empty string when msg is empty or does not parse as MsgReplyNew.
        return getReplyText()?.replyContent ?: ""
    }

    /**
     * Hook run at the end of showMessage with the inflated reply layout and the parsed reply. It
     * does nothing here, and because it runs after the default wiring, an override can replace
     * listeners set above.
     */
    protected open fun viewChildReply(view: View, msg: MsgReplyNew) {}

    /**
     * Wraps an existing message; the reply content is not parsed here but on demand by
     * getReplyText from the msg field.
     */
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * 自己发送
     */
    constructor(msg: MsgReplyNew) {
        // The reply bean is stored as JSON in msg so that getReplyText can read it back later; the
        // message is marked ReplyNew, own, and stamped with the server clock.
        message = IMBeanMessage()
        val c = JsonUtils.getJsonStr(msg)
        message?.msg = c
        message?.contentType = IMElemType.ReplyNew
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // Inflated without a parent; layout params come from bubbleView when the view is added at
        // the end of this method.
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_msg_reply, null)
        val tvSender = inflate.findViewById<TextView>(R.id.tv_sender)
        val clReference = inflate.findViewById<ConstraintLayout>(R.id.cl_reference)
        val tvReplyContent = inflate.findViewById<AutoLinkTextView>(R.id.tv_reply_c)
        val ftSend = inflate.findViewById<FrameLayout>(R.id.ft_send)
        val viewScroll = inflate.findViewById<View>(R.id.view_scroll_index)
        val ivOpen = inflate.findViewById<ImageView>(R.id.iv_open)

        // Only CusRelativeLayout bubbles have setUseTransparent; other bubble types are left
        // unchanged.
        if (bubbleView is CusRelativeLayout) {
            bubbleView.setUseTransparent(true)
        }

        EmojixUtils.wrapView(tvReplyContent)
        EmojixUtils.wrapView(tvSender)

        tvReplyContent.isDestroy(false)
        tvReplyContent.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        clReference.setBackgroundResource(R.drawable.rect_reply_bubble_self)
        // A bubbleId of 0 uses the fixed gray text color; any other bubble gets its own color
        // through setBubbleTextColor.
        if(bubbleId == 0){
            tvReplyContent.setTextColor(color(R.color.color_B2))
        }else{
            setBubbleTextColor(tvReplyContent)
        }
        tvSender.setTextColor(color(R.color.color_B2))

        val data = getReplyText()
        if (data != null) {
            // chatId is force-unwrapped, so a message without a chatId throws here; the sender
            // label is the group remark of the quoted sender.
            tvSender.text = IMGroupManager.getInstance().getGroupMemberRemark(message?.chatId!!, data.senderId)
            Mloger.i("getReplyText msg:${message?.msg} sendType:${data.sendType}")
            // Without a sendType the quoted area stays empty, but the reply text is still shown.
            var addView: View? = null
            // TextNew, ReplyNew, FromGroupReply and At quotes all render as text, and any other
            // type leaves addView null.
            if (data.sendType != null) when (data.sendType) {
                IMElemType.TextNew,IMElemType.ReplyNew,IMElemType.FromGroupReply,IMElemType.At-> addView = getChildTextView(context, ivOpen, clReference, data)
                IMElemType.ImageNew -> addView = getChildImageView(context, data, clReference)
                IMElemType.Video -> addView = getChildVideoView(context, data, clReference)
                else -> {}
            }
            // Clearing first guarantees only one quoted child even if the container already holds
            // one.
            ftSend.removeAllViews()
            addView?.let { ftSend.addView(it) }
            // Posts EventReplayTop with this chat and the parsed reply, so a subscriber can scroll
            // to the quoted message.
            viewScroll.setOnDebouncedClickListener {
                EventBusUtils.post(EventReplayTop(chatId, data))
            }

            // 根据完整内容是否已加载来执行不同逻辑
            if (!TextUtils.isEmpty(data.bigUrl) && (data.isDown == null || data.isDown == false)) {
                // 需要点击加载更多
                tvReplyContent.setText(data.replyContent + "\n" + Utils.getContext().getString(R.string.im_click_to_load_more),
                    Utils.getContext().getString(R.string.im_click_to_load_more), TextView.BufferType.SPANNABLE)
                // Either tap asks MessageTextManager to load the full content for this message,
                // and the text gets the load-more label appended. Example: replyContent "Hi" shows
                // "Hi", a newline, then the label.
                bubbleView.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(message)
                }
                tvReplyContent.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(message)
                }
                // This must come after setOnClickListener, which makes the view clickable again;
                // with the text non-clickable, taps reach the bubble, and long press on the bubble
                // is off while only the preview is shown.
                tvReplyContent.setClickable(false)
                bubbleView.setLongClickable(false);
                bubbleView.setClickable(true);
            } else {
                // Full content is available, so the text is shown as is, and the bubble and text
                // take no plain clicks.
                tvReplyContent.text = data.replyContent
                bubbleView.setClickable(false)
                tvReplyContent.setClickable(false)
                tvReplyContent.setLongClickable(false)
                // The text mirrors the bubble's pressed state, so both highlight together.
                tvReplyContent.isDuplicateParentStateEnabled = true
                tvReplyContent.setAutoLinkOnClickListener { autoLinkMode, matchedText -> }
                // Long press is handled by dealWithLongClick using the reply text.
                dealWithLongClick(tvReplyContent, bubbleView, data.replyContent, false)
            }
            viewChildReply(inflate, data)
        }

        bubbleView.addView(inflate)
        initTimerClear(holder)
    }

    /**
     * Parses sendContent as MsgImage; when it is empty or invalid JSON, the layout is returned
     * with no image loaded and no click handler.
     */
    private fun getChildImageView(contexts: Context, msg: MsgReplyNew, clReference: ConstraintLayout): View {
        val inflate = LayoutInflater.from(contexts).inflate(R.layout.item_msg_reply_child_image, null)
        val img = inflate.findViewById<MsgImageView>(R.id.img)
        var child: MsgImage? = null

        if (!TextUtils.isEmpty(msg.sendContent)) {
            try {
                child = JsonUtils.getDefaultGson().fromJson(msg.sendContent, MsgImage::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (child != null) {
            loadImage(child.url, child.w, child.h, img)

            // Opens the media viewer at the image URL with an empty video path and zero duration,
            // passing the tapped view. Download is offered unless the conversation is CustomerSev,
            // and a null serverId, destroy or lookTime becomes 0. dbId is force-unwrapped.
            clReference.setOnClickListener {
                val conversationID = message?.chatId
                val conversationType = message?.type
                val messageID = message?.dbId!!
                val picUrl = child.url
                val needDownload = message?.type !== IMConversationType.CustomerSev
                val msgId = if (message?.serverId != null) message?.serverId!! else 0L
                ChatImageAndVideoActivity.startActivity(
                    contexts,
                    conversationID,
                    conversationType,
                    messageID,
                    picUrl,
                    "",
                    0,
                    it,
                    needDownload,
                    false,
                    msgId,
                    if (message?.destroy != null) message?.destroy!! else 0,
                    if (message?.lookTime != null) message?.lookTime!! else 0L,
                )
            }
        }

        return inflate
    }

    /**
     * Same flow as the image case, but sendContent is parsed as MsgVideo and the snapshot image is
     * shown.
     */
    private fun getChildVideoView(contexts: Context, msg: MsgReplyNew, clReference: ConstraintLayout): View {
        val inflate = LayoutInflater.from(contexts).inflate(R.layout.item_msg_reply_child_video, null)
        val img = inflate.findViewById<MsgImageView>(R.id.iv_snapshot)
        val itemSize = dpx(60f)
        var child: MsgVideo? = null

        if (!TextUtils.isEmpty(msg.sendContent)) {
            try {
                child = JsonUtils.getDefaultGson().fromJson(msg.sendContent, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (child != null) {
            loadImage(child.snapshot, child.w, child.h, img)
            clReference.setOnClickListener {
                // 通话中不打开视频
                if (RtcStarer.checkIsInRtc()) return@setOnClickListener
                val conversationID = message?.chatId
                val conversationType = message?.type
                val messageID = message?.dbId!!
                val snapshot = child.snapshot
                val videoPath = child.videoPath
                val duration = child.duration
                val msgId = if (message?.serverId != null) message?.serverId!! else 0L
                val needDownload = message?.type !== IMConversationType.CustomerSev
                // Same arguments as the image viewer, but with the video path and duration, and
                // IMElemType.Video is passed at the end.
                ChatImageAndVideoActivity.startActivity(
                    contexts,
                    conversationID,
                    conversationType,
                    messageID,
                    snapshot,
                    videoPath,
                    duration,
                    it,
                    needDownload,
                    false,
                    msgId,
                    if (message?.destroy != null) message?.destroy!! else 0,
                    if (message?.lookTime != null) message?.lookTime!! else 0L,
                    IMElemType.Video
                )
            }

        }

        return inflate
    }

    /**
     * Collapsed mode shows one line with newlines replaced by spaces, for example "a\nb" becomes
     * "a b". Expanded mode shows the raw text with no line limit.
     */
    private fun getChildTextView(contexts: Context, ivOpen: ImageView, clReference: ConstraintLayout, msg: MsgReplyNew): View {
        val inflate = LayoutInflater.from(contexts).inflate(R.layout.item_msg_reply_child_text, null)
        val tvSend = inflate.findViewById<EmojiTextView>(R.id.tv_send_c)
        EmojixUtils.wrapView(tvSend, 0.1)
        if (isSelf) tvSend.setTextColor(color(R.color.green_284057_65)) else tvSend.setTextColor(color(R.color.theme_text_color2))
        // ivOpen is visible only when the text is ellipsized. It shows the take-back icon when
        // expanded (maxLines not 1) and the open icon when collapsed. MsgReplyFromGroup quotes
        // never change the icon.
        tvSend.setTextControlListener(object : EmojiTextView.TextControlListener {
            override fun control(hasEllipse: Boolean) {
                if (msg !is MsgReplyFromGroup) {
                    if (hasEllipse) {
                        visible(ivOpen)
                        if (tvSend.maxLines != 1) {
                            ivOpen.setImageResource(R.drawable.chat_icon_takeback_blue)
                        } else {
                            ivOpen.setImageResource(R.drawable.chat_icon_open_blue)
                        }
                    } else {
                        invisible(ivOpen)
                    }
                }
            }
        })
        if (isShowAll) {
            tvSend.maxLines = Int.MAX_VALUE
            tvSend.text = msg.sendContent
        } else {
            tvSend.maxLines = 1
            tvSend.text = msg.sendContent?.replace("\n", " ")
        }
        // Toggles between the two modes and records the choice in isShowAll. MsgReplyFromGroup
        // quotes ignore the tap and keep the mode set at render time.
        clReference.setOnClickListener {
            if (msg !is MsgReplyFromGroup) {
                if (tvSend.maxLines == 1) {
                    tvSend.maxLines = Int.MAX_VALUE
                    ivOpen.setImageResource(R.drawable.chat_icon_takeback_blue)
                    isShowAll = true
                    tvSend.text = msg.sendContent
                } else {
                    tvSend.maxLines = 1
                    ivOpen.setImageResource(R.drawable.chat_icon_open_blue)
                    isShowAll = false
                    tvSend.text = msg.sendContent?.replace("\n", " ")
                }
            }
        }
        return inflate
    }

    /**
     * Sizes the view inside an itemSize (60dp) box. Long images get half width by itemSize plus
     * 15dp, and wide images get the reverse. Otherwise the image is scaled so its longer side
     * equals itemSize: a 300x200 image gives scale 60dp/300, so 60dp by 40dp.
     */
    private fun loadImage(url: String?, w: Int, h: Int, img: MsgImageView) {
        img.setRadius(dpx(8f),dpx(8f), dpx(8f), dpx(8f))
        val itemSize = dpx(60)
        // A width of 0 means the size is unknown, so the else branch loads the bitmap first and
        // sizes the view from it.
        if (w != 0){
            val imgScaleNum = itemSize * 1f / (if (w < h) h.toFloat() else w.toFloat())
            var imgW = 0
            var imgH = 0
            if (ImageUtils.isLongImg(w, h)) {
                imgW = itemSize/2
                imgH = itemSize + dpx(15)
            } else if (ImageUtils.isWideImg(w, h)) {
                imgW = itemSize + dpx(15)
                imgH = itemSize/2
            } else {
                imgW = (w * imgScaleNum).toInt()
                imgH = (h * imgScaleNum).toInt()
            }
            img.layoutParams?.width = imgW
            img.layoutParams?.height = imgH
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.with().url(url).asRounded(8).zoom().into(img)
        }else {
            // The bitmap is requested at an itemSize square. While loading, the view takes the
            // full box, and the loading drawable shows only for others' messages; on failure the
            // drawable shows for all.
            ImageLoader.with(img.context).url(url).asBitmap().zoom().into(object : SimpleTarget<Bitmap>(itemSize, itemSize) {
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    img.layoutParams?.width = itemSize
                    img.layoutParams?.height = itemSize
                    if (!isSelf)
                        img.setImageResource(R.drawable.new_img_loading)
                }
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    img.layoutParams?.width = itemSize
                    img.layoutParams?.height = itemSize
                    img.setImageResource(R.drawable.new_img_loading)
                }
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    // Applies the same long, wide or proportional rule as the known-size branch,
                    // using the decoded bitmap's dimensions.
                    val imgScaleNum = itemSize * 1f / (if (bitmap.width < bitmap.height)
                        bitmap.height.toFloat()
                    else
                        bitmap.width.toFloat())
                    var imgW = 0
                    var imgH = 0
                    if (ImageUtils.isLongImg(bitmap.width, bitmap.height)) {
                        imgW = itemSize/2
                        imgH = itemSize + dpx(15)
                    } else if (ImageUtils.isWideImg(bitmap.width, bitmap.height)) {
                        imgW = itemSize + dpx(15)
                        imgH = itemSize/2
                    } else {
                        imgW = (bitmap.width * imgScaleNum).toInt()
                        imgH = (bitmap.height * imgScaleNum).toInt()
                    }
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    img.layoutParams?.width = imgW
                    img.layoutParams?.height = imgH
                    img.setImageBitmap(bitmap)
                }
            })
        }
    }

    /**
     * Parses msg again on every call, with no caching; returns null when msg is empty or the JSON
     * does not match MsgReplyNew, and callers treat null as nothing to show.
     */
    open fun getReplyText(): MsgReplyNew? {
        if (!TextUtils.isEmpty(message?.msg)) {
            try {
                return JsonUtils.getDefaultGson().fromJson(message?.msg, MsgReplyNew::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

}
