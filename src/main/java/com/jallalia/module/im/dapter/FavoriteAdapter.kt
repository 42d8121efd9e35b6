/*
 * Binds favorite records into the item_favorite layout: a header with the sender name and
 * collection time, plus one content area picked by the parsed element type (text, image, video
 * snapshot or file card). Except for legacy text and image entries, content is a JSON string that
 * Gson parses into MsgText, MsgImage, MsgVideo or MsgFile. When an image's size is unknown, the
 * bitmap is loaded first, setImageViewHW sizes the view from it, and refreshWH writes the size
 * back into the record so later binds can size the view before loading. boundItems links each
 * recycled ImageView to the record it last showed, so a load that finishes after the view was
 * rebound to another record is dropped.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.dpx
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.dip
import java.util.WeakHashMap

class FavoriteAdapter(
    context: Context,
    mDatas: MutableList<BeanFavorite>
) : CommonAdapter<BeanFavorite>(context, R.layout.item_favorite, mDatas) {

    var context: Context = context
    /**
     * Multi-select mode: when true, each row shows its checkbox and hides the view_start and
     * view_end spacers.
     */
    var isMore: Boolean = false
    private var mWidth = dpx(80)
    private var mHeight = dpx(120)
    /**
     * Longest displayed edge for image content: setImageViewHW scales the larger of width and
     * height to this value.
     */
    private var mWith = DensityUtil.getPercentWidthSizeBigger(this.context, 250)
    /**
     * The item each content ImageView is currently bound to.
     */
    private val boundItems = WeakHashMap<ImageView, BeanFavorite>()

    override fun convert(holder: ViewHolder, t: BeanFavorite, position: Int) {
        var qmFLayout = holder.getView<QMUIFrameLayout>(R.id.qmui_fl)
        qmFLayout.radius = DensityUtil.dp2px(context, 6)
        qmFLayout.setShadowColor(ContextCompat.getColor(context, R.color.black))
        qmFLayout.shadowElevation = DensityUtil.dp2px(context, 5)
        qmFLayout.shadowAlpha = 0.1f
        val tvName = holder.getView<TextView>(R.id.tv_name)
        // The two official sender ids show their fixed official names; any other sender shows the
        // stored username.
        tvName.text =
                "${if (t.senderId == SystemNotificationAccount.officalId) SystemNotificationAccount.officalName()
                else if (t.senderId == FuliAccount.officalId) FuliAccount.officalName() else t.username}"
        // The spacer is added only when a name was set, so an empty name does not leave blanks in
        // front of the time.
        if (tvName.text.toString().isNotEmpty()) {
            tvName.append("    ")
        }
        // collectTime is multiplied by 1000 before formatting, so it is held in seconds; a stored
        // 60 is passed as 60000 ms.
        tvName.append("${TimeUtils.getNewChatTime(t.collectTime * 1000, true)}")
        val imgContentView = holder.getView<ImageView>(R.id.iv_content)
        // The record is registered before any load starts, so the bitmap callbacks below can tell
        // whether this view still shows it.
        boundItems[imgContentView] = t

        val imElemType = IMElemType.convert(t.type)

        holder.setVisible(R.id.view_start, !isMore)
        holder.setVisible(R.id.view_end, !isMore)

        // The holder is recycled, so every optional area is hidden first and the type branch below
        // shows only the one it needs.
        holder.setVisible(R.id.tv_content, false)
        holder.setVisible(R.id.iv_play, false)
        holder.setVisible(R.id.rlt_file, false)

        holder.setChecked(R.id.checkbox, t.check)
        holder.setVisible(R.id.checkbox, isMore)
        imgContentView.visibility = View.GONE
        when (imElemType) {
            IMElemType.Text -> {
                holder.setVisible(R.id.tv_content, true)
                holder.setText(R.id.tv_content, t.content)
            }
            IMElemType.TextNew -> {
                holder.setVisible(R.id.tv_content, true)
                val content = t.content
                var myContent: MsgText? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        myContent = JsonUtils.defaultGson.fromJson(content, MsgText::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // When the content is empty or is not valid MsgText JSON, myContent stays null and
                // the text view receives null.
                holder.setText(R.id.tv_content, myContent?.content?.also { it })
            }
            // Legacy image records hold a plain URL with no stored size, so they always go through
            // the bitmap callback.
            IMElemType.Image -> {
                imgContentView.visibility = View.VISIBLE
                ImageLoader.with(imgContentView.context)
                    .asBitmap().placeHolder(R.drawable.app_default_img_c)
                    .url(t.content)
                    .zoom()
                    .asRounded(6)
                    .into(
                        // Sizes the view from the loaded bitmap and stores that size in the item
                        object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // The view may have been rebound to another record while loading;
                                // the identity check drops the stale bitmap.
                                if (boundItems[imgContentView] !== t) return
                                setImageViewHW(resource.width, resource.height, imgContentView)
                                imgContentView.setImageBitmap(resource)
                                // The index is looked up by identity when loading finishes, not
                                // taken from the bind position; refreshWH then turns this record
                                // into ImageNew JSON with the bitmap's size. If the record is
                                // gone, the index is -1 and refreshWH returns without change.
                                refreshWH(mDatas.indexOfFirst { it === t }, resource.width, resource.height)
                            }
                        }
                    )
            }
            IMElemType.ImageNew -> {
                imgContentView.visibility = View.VISIBLE
                val content = t.content
                var myContent: MsgImage? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        myContent = JsonUtils.defaultGson.fromJson(content, MsgImage::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // When parsing fails, no load starts for this row.
                myContent?.let {
                    loadImage(
                        it.url,
                        it.w,
                        it.h,
                        imgContentView,
                        position
                    )
                }
            }
            // Videos show their snapshot image under the play icon; the true flag makes loadImage
            // use a plain color placeholder.
            IMElemType.Video -> {
                holder.setVisible(R.id.iv_play, true)
                imgContentView.visibility = View.VISIBLE
                val content = t.content
                var myContent: MsgVideo? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        myContent = JsonUtils.defaultGson.fromJson(content, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                myContent?.let {
                    loadImage(
                        it.snapshot,
                        it.w,
                        it.h,
                        imgContentView,
                        position,
                        true
                    )
                }
            }

            IMElemType.File -> {
                holder.setVisible(R.id.rlt_file, true)
                val content = t.content
                var fileInfo: MsgFile? = null
                if (!TextUtils.isEmpty(content)) {
                    try {
                        fileInfo = JsonUtils.defaultGson.fromJson(content, MsgFile::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                fileInfo?.let {
                    // The extension is lowercased before the icon lookup, so "PDF" and "pdf" map
                    // to the same icon.
                    val fileExt = FileUtils.getFileExtension(it.name)
                    holder.setImageResource(
                        R.id.iv_file_icon,
                        ChatInfoUtils.getFileTypeImg(fileExt.toLowerCase())
                    )

                    holder.setText(R.id.tv_file_name, it.name)
                    holder.setText(
                        R.id.tv_file_size,
                        FileManageUtil.getInstance().getFileSize(it.size)
                    )

                }
            }
            else -> {
            }
        }
    }

    /**
     * Stores a measured bitmap size in the record at position, so the next bind of that record
     * takes the known-size path in loadImage. Out-of-range positions, including -1, return at
     * once. It only rewrites the record's fields and sends no adapter change notice.
     */
    internal fun refreshWH(position: Int, width: Int, height: Int) {
        Mloger.e("--------------refreshWH()----width==${width}")
        val favoriteLocal = mDatas.getOrNull(position) ?: return
        val imElemType = IMElemType.convert(favoriteLocal.type)
        if (imElemType == IMElemType.Image) {
            // A legacy Image record is changed to ImageNew, and its plain URL is wrapped into
            // MsgImage JSON with the measured size.
            favoriteLocal.type = IMElemType.ImageNew.type
            val jsonStr = JsonUtils.getJsonStr(MsgImage(favoriteLocal.content, width, height))
            favoriteLocal.content = jsonStr
        } else {
            when (imElemType) {
                IMElemType.ImageNew -> {
                    val content = favoriteLocal.content
                    var myContent: MsgImage? = null
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            myContent = JsonUtils.defaultGson.fromJson(content, MsgImage::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // If the stored JSON cannot be parsed, the content is left unchanged;
                    // otherwise the size is replaced and the object is written back as JSON.
                    myContent?.let {
                        it.h = height
                        it.w = width
                        val jsonStr = JsonUtils.getJsonStr(it)
                        favoriteLocal.content = jsonStr
                    }
                }
                IMElemType.Video -> {
                    val content = favoriteLocal.content
                    var myContent: MsgVideo? = null
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            myContent = JsonUtils.defaultGson.fromJson(content, MsgVideo::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    myContent?.let {
                        it.h = height
                        it.w = width
                        val jsonStr = JsonUtils.getJsonStr(it)
                        favoriteLocal.content = jsonStr
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Chooses a loading path by w: a non-zero width counts as a known size, and h is not checked.
     */
    private fun loadImage(
        url: String,
        w: Int,
        h: Int,
        img: ImageView,
        position: Int,
        isVideo: Boolean = false
    ) {
        Mloger.e("-----loadImage()---w!=0    ${w != 0}   url==${url}")
        if (w != 0) {
            // With a known size, the view is sized before loading and the image is center-cropped
            // into it directly, so nothing is written back to the record.
            setImageViewHW(w, h, img)
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.with()
                .placeHolder(if (isVideo) R.color.black_dededf else R.drawable.app_default_img_c)
                .url(url)
                .zoom()
                .asRounded(5)
                .into(img)
        } else {
            // The record is captured at bind time so the callback can match it against boundItems
            // once loading finishes.
            val item = mDatas.getOrNull(position)
            ImageLoader.with(img.context)
                .asBitmap()
                .placeHolder(if (isVideo) R.color.black_dededf else R.drawable.app_default_img_c)
                .url(url)
                .zoom()
                .asRounded(6)
                .into(
                    // Size is unknown yet: take it from the loaded bitmap and store it in the item
                    object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            if (item == null || boundItems[img] !== item) return
                            setImageViewHW(resource.width, resource.height, img)
                            img.setImageBitmap(resource)
                            val index = mDatas.indexOfFirst { it === item }
                            // The index is looked up again at completion, and the write-back is
                            // skipped if the record has been removed from mDatas.
                            if (index >= 0) refreshWH(index, resource.width, resource.height)
                        }
                    }
                )
        }
    }

    /**
     * Keeps the aspect ratio and scales the larger side to mWith. For example, with mWith 500 and
     * a 1000x500 image, r is 0.5, giving 500x250. Images that ImageUtils.isLongImg flags get a
     * fixed size instead: half of mWith wide and mWith plus 30dp high. Only the existing layout
     * params are changed; when the view has none, nothing is set.
     */
    internal fun setImageViewHW(w: Int, h: Int, img: ImageView) {
        Mloger.e("--------------setImageViewHW()----w==${w}")
        val ratio = w.toFloat()
        val ratio2 = h.toFloat()
        val r = mWith.toFloat() * 1f / (if (ratio < ratio2) ratio2 else ratio)
        val bigImg = ImageUtils.isLongImg(w, h)
        val dW = (if (bigImg) mWith / 2 else (w * r).toInt())
        val dH = (if (bigImg) mWith + context.dip(30) else (h * r).toInt())
        val checkParams = img.layoutParams?.apply {
            this.width = dW
        }
        // Both branches set the same height, dH, which already holds either the long-image height
        // or the scaled height.
        img.layoutParams?.let {
            if (bigImg) {
                checkParams?.apply {
                    this.height = dH
                }
            } else {
                checkParams?.apply {
                    this.height = dH
                }
            }
        }
    }
}
