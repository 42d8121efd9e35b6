/*
 * Builds an image chat message, either wrapping a stored IMBeanMessage or serializing a MsgImage
 * into a new outgoing one, and renders it into a chat bubble. showMessage sizes the image view
 * from the width and height in the message JSON, which getImage parses again on each call. When
 * the width is 0, it first loads the bitmap, computes a display size and persists it through
 * saveImageData, so later renders take the known-size branch. The same call also shows an upload
 * progress overlay and opens a full-screen viewer on click.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.widget.MsgImageView
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger
import com.qmuiteam.qmui.widget.QMUIProgressBar
import org.jetbrains.anko.dip
import kotlin.math.max

class ImageMessageNew : BaseMessage {

    /**
     * Both corner radii are 4dp, so the self and other corner variants below currently look the
     * same.
     */
    val miniRadius = dpx(4f)
    val normalRadius = dpx(4f)

    constructor(msg: IMBeanMessage) {
        this.message = msg
    }

    /**
     * Outgoing messages store the image as JSON in msg, are marked as sent by this user and are
     * stamped with server time, which the two-minute thumbnail rule in showMessage reads.
     */
    constructor(msg: MsgImage) {
        message = (IMBeanMessage()).apply {
            this.msg = JsonUtils.getJsonStr(msg)
            contentType = IMElemType.ImageNew
            this.isSelf = true
            createTime = TimeUtils.getServerMillis()
        }
    }

    /**
     * @param url  图片地址
     * @param w    图片宽
     * @param h    图片高
     * @param size 图片大小
     */
    constructor(url: String, w: Int = 0, h: Int = 0, size: Long = 0, o: Int = 0) : this(MsgImage(url, w, h, size, o))


    override fun getSummary(): String = Utils.getContext().getString(R.string.im_summary_image)

    override fun getSummaryFull(): String = getSummary()

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean = false

    /**
     * Inflates a fresh image layout into the bubble on each call, then chooses between a
     * bitmap-first load (unknown size) or a direct load (known size), and also sets up the
     * progress overlay and click handling.
     */
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // w and h bound a square box; every computed display size below is derived from it.
        val w = DensityUtil.getPercentWidthSizeBigger(context, 260)
        val h = w
        val content = LayoutInflater.from(context).inflate(R.layout.item_msg_img, null)
        val img = content.findViewById<MsgImageView>(R.id.img)
        // Only the second radius argument differs between self and other messages.
        if (isSelf) {
            img.setRadius(normalRadius, miniRadius, normalRadius, normalRadius)
        } else {
            img.setRadius(miniRadius, normalRadius, normalRadius, normalRadius)
        }
        bubbleView.background = null
        bubbleView.addView(content)
        val p = DensityUtil.dp2px(context, 1)
        bubbleView.setPadding(p, p, p, p)

        //如果activity已经被释放，则不加载图片
        val canGoOn = (context as? Activity)?.let {
            !it.isDestroyed
        } ?: true
        val image = getImage()
        if (canGoOn && image != null) {

            // A stored width of 0 marks the dimensions as unknown.
            val needResize = image.w == 0

            if (needResize) {
                // GIFs are detected only by the URL suffix and go through loadGif, which never
                // saves a size.
                if (image.url.endsWith("gif")) {
                    loadGif(context, image, img)
                } else {
                    // 宽高未知时先加载位图，按实际尺寸计算显示大小并保存
                    ImageLoader.with(context).url(image.url).asBitmap().zoom().into(object : SimpleTarget<Bitmap>(w, h) {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val orgW = resource.width
                            val orgH = resource.height
                            // The longer side is scaled to w, keeping the aspect ratio; for
                            // example 1000x500 with w=520 gives a ratio of 0.52 and a 520x260
                            // view, unless ImageUtils classes the image as long or wide.
                            val maxX = if (orgW < orgH) orgH else orgW
                            val ratioW = w * 1.0f / maxX
                            val ratioH = ratioW
                            val wi: Int
                            val hi: Int
                            // Long images get half the box width and 30dp extra height; wide
                            // images get the reverse.
                            if (ImageUtils.isLongImg(resource.width, resource.height)) {
                                wi = w / 2
                                hi = h + context.dip(30)
                            } else if (ImageUtils.isWideImg(resource.width, resource.height)) {
                                wi = w + context.dip(30)
                                hi = h / 2
                            } else {
                                wi = (orgW * ratioW).toInt()
                                hi = (orgH * ratioH).toInt()
                            }

                            img.scaleType = ImageView.ScaleType.CENTER_CROP
                            img.layoutParams?.width = wi
                            img.layoutParams?.height = hi
                            img.setImageBitmap(resource)
                            // The display size, not the original size, is written back, so the
                            // next render rescales wi and hi with the same formula.
                            saveImageData(wi, hi)
                            Mloger.e("----------setImageBitmap()----w==$w" + "----wi==$wi" + "----hi==$hi")
                        }

                        // While loading, the view takes the full box; only received images show
                        // the default placeholder.
                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                            img.layoutParams?.width = w
                            img.layoutParams?.height = h
                            if (!isSelf) {
                                img.setImageResource(R.drawable.app_default_img_c)
                            }
                        }

                        // On failure the view keeps the full box size and shows the default image;
                        // no size is saved.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            img.layoutParams?.width = w
                            img.layoutParams?.height = h
                            img.setImageResource(R.drawable.app_default_img_c)

                        }
                    })
                }
            } else {
                // Same sizing rules as the bitmap path, using the stored width and height instead
                // of the decoded bitmap.
                val orgW = image.w
                val orgH = image.h
                val maxX = max(image.w, image.h)
                val ratioW = w * 1.0f / maxX
                val ratioH = ratioW
                val wi: Int
                val hi: Int
                if (ImageUtils.isLongImg(image.w, image.h)) {
                    wi = w / 2
                    hi = h + context.dip(30)
                } else if (ImageUtils.isWideImg(image.w, image.h)) {
                    wi = w + context.dip(30)
                    hi = h / 2
                } else {
                    wi = (orgW * ratioW).toInt()
                    hi = (orgH * ratioH).toInt()
                }
                Mloger.e("--------------wi==$wi" + "----hi==$hi")

                img.layoutParams?.width = wi
                img.layoutParams?.height = hi
                img.scaleType = ImageView.ScaleType.CENTER_CROP

                // 自己两分钟内发送的图片先用本地缩略图占位
                if (message?.isSelf == true && (TimeUtils.getServerMillis() - (message?.createTime
                        ?: 0L)) < 2 * 60 * 1000
                ) {
                    if (image.url.endsWith("gif")) {
                        loadGif(context, image, img)
                    } else {
                        ImageLoader.with().url(image.url).zoom().thumbnail(message?.extra ?: "").into(img)
                    }
                } else {
                    if (image.url.endsWith("gif")) {
                        loadGif(context, image, img)
                    } else {
                        ImageLoader.with().url(image.url).zoom().into(img)
                    }
                }
            }
        }


        // While uploading, the image is tinted gray and the progress frame is shown; otherwise
        // both are cleared, because the view may be bound again after the status changes.
        if (message?.sendStatus == SendStatus.sendUpLoadIng) {
            content.findViewById<FrameLayout>(R.id.fl_pb)?.visible()
            img.colorFilter = LightingColorFilter(ContextCompat.getColor(context, R.color.gray_d7dce8), 0x00000001)
            // The listener reports a fraction that is scaled to a percentage, e.g. 0.42 becomes
            // 42; dbId must be non-null here, and if no callback is registered for it, no progress
            // is shown.
            UploadCallbackTask.instance.getBack(message?.dbId!!)?.setOnProgressListener { it: Double ->
                content.findViewById<QMUIProgressBar>(R.id.qmui_pb)?.setProgress((it * 100).toInt(), false)
            }
        } else {
            content.findViewById<FrameLayout>(R.id.fl_pb)?.gone()
            img.colorFilter = null
        }

        bubbleView.setOnClickListener {

            // image is the value parsed when showMessage ran, not at click time.
            if (image == null) return@setOnClickListener

            // Taps on the shared key "ImageAndVideo" are ignored if they come within 1000 ms of
            // the last valid one.
            if (!DebouncingUtils.isValid("ImageAndVideo", 1000)) return@setOnClickListener

            KeyboardUtils.hideSoftInput(it)
            // The 200 ms delay lets the keyboard hide before the viewer opens; dbId must be
            // non-null, and a null serverId, destroy or lookTime becomes 0.
            mLaunchJob(mMain) {
                mDelay(200)
                ChatImageAndVideoActivity.startActivity(
                    context, message?.chatId, message?.type, message?.dbId!!, image.url, "",0,
                    it, message?.type != IMConversationType.CustomerSev, false, message?.serverId ?: 0, message?.destroy
                        ?: 0, message?.lookTime
                        ?: 0
                )
            }
        }

        initTimerClear(holder)

    }

    /**
     * onResourceReady returns false so Glide shows the GIF itself; onLoadFailed returns true after
     * setting an image, so Glide's own failure handling is skipped.
     */
    private fun loadGif(context: Context, it: MsgImage, img: MsgImageView): ViewTarget<ImageView, Drawable> = GlideApp.with(context).load(it.url).placeholder(com.jallalia.lib.imageload.R.drawable.app_default_img_c).listener(object : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            Mloger.d("onLoadFailed：${e?.message}")
            // A failure whose message contains "HttpException" shows the illegal-picture icon; any
            // other failure shows the default image.
            if (e?.message?.contains("HttpException") == true) {
                img.setImageResource(R.drawable.icon_illegal_picture)
                return true
            }
            img.setImageResource(R.drawable.app_default_img_c)
            return true
        }
    }).into(img)

    /**
     * Returns null for an empty msg or JSON that fails to parse; each call returns a newly parsed
     * object, so changes to it affect only the stored copy after saveImageData writes it.
     */
    fun getImage(): MsgImage? {
        val msg = if (TextUtils.isEmpty(message?.msg)) {
            null
        } else
            try {
                JsonUtils.defaultGson.fromJson(message?.msg, MsgImage::class.java)
            } catch (e: Exception) {
                e.printStackTrace();
                null
            }
        return msg
    }

    /**
     * Synchronized on this message instance, so overlapping bitmap callbacks write one after
     * another; when msg cannot be parsed nothing is saved, and a null dbId throws.
     */
    @Synchronized
    fun saveImageData(w: Int, h: Int) {
        val databaseBeanMessage = getImage()
        databaseBeanMessage?.let {
            it.h = h
            it.w = w
            // Only the database record is updated, keyed by dbId, with the re-serialized JSON
            // carrying the new width and height.
            IMManagerExt.instance.messageManager.updateMessageInfo(message?.dbId!!, msg = JsonUtils.getJsonStr(it))
        }

    }

}
