/*
 * Shows a chat message whose body is a JSON share record as an image card or a link card, and
 * sends taps to an image viewer, a web page or an outside app. The share property parses the
 * message's msg JSON again on every read, so each setter parses the record, changes one field and
 * writes the whole record back. showMessage picks the layout from the share type, fills the
 * bubble, wires its click and then calls initTimerClear. The companion's makeWebLink chooses web
 * or app from ct, web and ja, and may ask the user first; checkAppPack and goApp then open ja,
 * falling back to da or a toast.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.ui.chat.ChatImageDestroyActivity
import com.jallalia.module.im.widget.MsgImageView
import com.jallalia.module.open.utils.OpenApiUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import org.jetbrains.anko.startActivity

class ShareMessage : BaseMessage {

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds an outgoing share from raw JSON text: it is marked as the user's own message, typed
     * Share and stamped with server time.
     */
    constructor(msg: String) {
        message = IMBeanMessage()
        message?.msg = msg
        message?.contentType = IMElemType.Share
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
        val share = share
        // A null share or a null st fails this test and falls to the link card below, the same as
        // Web; only a known non-Web type enters here.
        if (share?.st != IMShareType.Web && share?.st != null) {
            // Other non-web share types have no bubble content
            if (share.st == IMShareType.Image) {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_msg_share_img, null)
                // rl is the small 4dp corner and rb the large 23dp one; own and other messages
                // swap which of the first two slots gets the small corner.
                val rl = DensityUtil.dp2px(context, 4).toFloat()
                val rb = DensityUtil.dp2px(context, 23).toFloat()
                val iv_icon = view.findViewById<ImageView>(R.id.iv_icon)
                val tv_app_name = view.findViewById<TextView>(R.id.tv_app_name)
                val iv_img = view.findViewById<MsgImageView>(R.id.iv_img)
                if (isSelf) {
                    iv_img.setRadius(rb, rl, rb, rb)
                } else {
                    iv_img.setRadius(rl, rb, rb, rb)
                }
                tv_app_name.text = share.an

                // The same max value is both the Glide target size and the side of the square
                // shown while loading or after a failure.
                val max = DensityUtil.getPercentWidthSizeBigger(context, 300)

                ImageLoader.with()
                    .url(share.ai)
                    .into(iv_icon)
                ImageLoader.with(iv_img.context)
                    .url(share.mi)
                    .asRounded(5)
                    .asBitmap()
                    .zoom()
                    .into(object : SimpleTarget<Bitmap>(max, max) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val w = resource.width
                            val h = resource.height
                            // Scales by the longer side so that side becomes exactly max: with max
                            // 300, a 600x400 bitmap gives size 0.5 and 300x200, and a 100x50
                            // bitmap is scaled up by 3 to 300x150.
                            val size = max * 1.0f / if (w < h) h else w
                            val targetWidth = (w * size).toInt()
                            val targetHeight = (h * size).toInt()
                            iv_img.layoutParams?.width = targetWidth
                            iv_img.layoutParams?.height = targetHeight
                            iv_img.setImageBitmap(resource)
                        }

                        // On failure the view keeps a max-by-max square with the loading drawable
                        // instead of collapsing.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            iv_img.layoutParams?.width = max
                            iv_img.layoutParams?.height = max
                            iv_img.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.new_img_loading
                                )
                            )
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                            iv_img.layoutParams?.width = max
                            iv_img.layoutParams?.height = max
                            iv_img.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.new_img_loading
                                )
                            )
                        }
                    })



                // The rounded image replaces the bubble's background and padding, so the picture
                // itself is the whole bubble.
                bubbleView.background = null
                bubbleView.setPadding(0, 0, 0, 0)
                bubbleView.addView(view)

                bubbleView.setOnClickListener {
                    // A share with no image URL cannot be opened, so the tap only shows a toast.
                    if (share.mi.isNullOrEmpty()) {
                        ToastUtil.showLong(context.getString(R.string.im_open_image_failed))
                        return@setOnClickListener
                    }
                    // With isTimerClear set, the destroy viewer gets the image URL, server id and
                    // destroy flag; otherwise the gallery viewer opens for this chat, and it needs
                    // a non-null dbId.
                    if (isTimerClear) {
                        context.startActivity<ChatImageDestroyActivity>("extraUrl" to share.mi, "extraId" to message?.serverId, "extraType" to message?.destroy)
                    } else {
                        ChatImageAndVideoActivity.startActivity(
                            context,
                            message?.chatId,
                            message?.type,
                            message?.dbId!!,
                            share.mi,
                            "",
                            0,
                            it
                        )
                    }
                }
            }
        } else {
            // Link card: title from mt, body from mc, app name from an, preview from mi and icon
            // from ai.
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_msg_share, null)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvContent = view.findViewById<TextView>(R.id.tv_content)
            val ivImg = view.findViewById<ImageView>(R.id.iv_img)
            val ivAppIcon = view.findViewById<ImageView>(R.id.iv_app_icon)
            val tvAppName = view.findViewById<TextView>(R.id.tv_app_name)
            tvTitle.text = share?.mt
            tvContent.text = share?.mc
            tvAppName.text = share?.an
            ImageLoader.with()
                .url(share?.mi)
                .asRounded(4)
                .into(ivImg)
            ImageLoader.with()
                .url(share?.ai)
                .asRounded(2)
                .into(ivAppIcon)
            bubbleView.addView(view)

            //在view展示完成后调整区域
            val bgId = if (isSelf) R.drawable.layer_card_to else R.drawable.layer_card_from
            // The width is set only after addView, because a view inflated with a null root has no
            // layoutParams until the parent assigns them; the card is the screen width less 154dp.
            view.layoutParams.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(
                context,
                154
            )
            bubbleView.setBackgroundResource(bgId)
            // A tap logs the package, download and jump addresses, then resolves the link with
            // isDestroy false.
            bubbleView.setOnClickListener {
                LogUtil.e("包名:${share?.ap}\n 下载地址: ${share?.da}\n 跳转地址: ${share?.ja}")
                makeWebLink(share, context, false)
            }
        }
        // Runs for every branch, including non-web types that add no content.
        initTimerClear(holder)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    /**
     * Image shares give the image label; all other shares give the link label followed by the
     * title, or the label alone when mt is null.
     */
    override fun getSummary(): String {
        return if (share?.st == IMShareType.Image) {
            Utils.getContext().getString(R.string.im_summary_image)
        } else {
            "${Utils.getContext().getString(R.string.im_summary_link)}${share?.mt ?: ""}"
        }
    }

    override fun getSummaryFull(): String {
        return if (share?.st == IMShareType.Image) {
            Utils.getContext().getString(R.string.im_summary_image)
        } else {
            "${Utils.getContext().getString(R.string.im_summary_link)}${share?.mt ?: ""}"
        }
    }

    /**
     * Each read parses msg again and returns a new object, so changing the result does nothing to
     * the message unless it is written back; it is null when msg is empty or the JSON does not
     * parse.
     */
    val share: MsgShare?
        get() {
            var bean: MsgShare? = null
            val msg: String? = message?.msg
            if (!TextUtils.isEmpty(msg)) {
                try {
                    bean = JsonUtils.getDefaultGson().fromJson(msg, MsgShare::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return bean
        }

    /**
     * Read, change, write back: when msg does not parse, share is null and the message stays as it
     * is.
     */
    fun setShareImage(mi: String) {
        val share = this.share
        share?.mi = mi
        share?.let {
            message?.msg = JsonUtils.getJsonStr(share)
        }
    }
    fun setShareAppKey(appKey: String) {
        val share = this.share
        share?.ak = appKey
        share?.let {
            message?.msg = JsonUtils.getJsonStr(share)
        }
    }

    /**
     * Stores its argument, named appKey, in the ap field.
     */
    fun setShareAp(appKey: String) {
        val share = this.share
        share?.ap = appKey
        share?.let {
            message?.msg = JsonUtils.getJsonStr(share)
        }
    }

    companion object {

        /**
         * Order of choice: ct 1 opens the web page; ct 2 tries the app; otherwise an empty web
         * also tries the app; a web address with an empty ja opens the web page; with both web and
         * ja present the user picks in a bottom dialog.
         */
        fun makeWebLink(share: MsgShare?, context: Context, isDestroy: Boolean) {
            if (share == null) return
            if (share.ct == 1){
                goWeb(share, isDestroy)
            } else if (share.ct == 2){
                checkAppPack(share, context)
            }else if (TextUtils.isEmpty(share.web)) {
                checkAppPack(share, context)
            } else {
                if (TextUtils.isEmpty(share.ja)) {
                    goWeb(share, isDestroy)
                } else {
                    // Each dialog option dismisses the dialog after its action, and cancel only
                    // dismisses it.
                    NiceDialog.init()
                        .setLayoutId(R.layout.dialog_select_open_share)
                        .setExtConvertListener { holder, baseDialog ->
                            holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                            holder.setOnClickListener(R.id.tv_web) {
                                goWeb(share, isDestroy)
                                baseDialog.dismiss()
                            }
                            holder.setOnClickListener(R.id.tv_app) {
                                checkAppPack(share, context)
                                baseDialog.dismiss()
                            }
                            holder.setOnClickListener(R.id.tv_cancel) {
                                baseDialog.dismiss()
                            }
                        }
                        .setShowBottom(true)
                        .show(context)
                }

            }
        }

        private fun goWeb(share: MsgShare, isDestroy: Boolean) {
            // The use is counted as "h5" before web is checked, so it is counted even when the
            // address is empty and only a toast shows.
            OpenApiUtils.getInstance().subCheckCountByEach(share.ak, share.ap, share.sv, "h5")
            if (TextUtils.isEmpty(share.web)) {
                ToastUtil.showLong(Utils.getContext().getString(R.string.im_link_address_is_empty))
            } else {
                AroUtils.goWebActivity(share.web, isDestroyed = isDestroy)
            }
        }

        private fun checkAppPack(share: MsgShare?, context: Context) {
            // Without a jump address nothing is counted or opened, and the tap does nothing.
            if (share?.ja.isNullOrEmpty()) return
            OpenApiUtils.getInstance().subCheckCountByEach(share?.ak, share?.ap, share?.sv, "android")
            // When issp does not convert to true, checkOpenSDKAp is asked about the app key and
            // its answer becomes goApp's isSp; SDK shares skip the check and pass true.
            if(!share?.issp.toBoolean()) {
                OpenApiUtils.getInstance().checkOpenSDKAp(share?.ak) { isPass ->
                    goApp(context, share, isPass)
                }
            }else{
                LogUtil.d("分享检查:sdk分享可以忽略检查")
                goApp(context, share, true)
            }
        }

        private fun goApp(context: Context, share: MsgShare?, isSp: Boolean) {
            // Opens ja with ACTION_VIEW; NEW_TASK lets a non-Activity context start it. If no app
            // handles the URI, startActivity throws and the catch opens the download address da in
            // the web page when isSp is true, or shows a toast otherwise.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(share?.ja)
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
                if (isSp) {
                    val da = share?.da ?: ""
                    AroUtils.goWebActivity(da)
                } else {
                    ToastUtil.showShort(context.getString(R.string.im_open_exception))
                }
            }
        }
    }
}
