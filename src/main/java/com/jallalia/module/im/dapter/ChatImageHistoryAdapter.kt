/*
 * Shows a chat's image and video history as dated groups, each with a header and a grid of media
 * cells, and supports an optional pick mode for choosing up to nine items. For each cell, the
 * message's content type selects how the JSON in msg is parsed. The result then goes to
 * setImageView or setVideoView, which load the picture (plus a blurred copy when the message is
 * blurry) and make a tap open ChatImageAndVideoActivity. The shared picks list and isPick flag are
 * changed only by the checkbox handler and setPickModel, and every change is reported to
 * mChangeListener as the new pick count.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.ImgGroupEntity
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils

/**
 * mGroups is read directly by every count and bind method, so a caller that changes the list must
 * notify the adapter itself.
 */
class ChatImageHistoryAdapter(val context: Context, val mGroups: MutableList<ImgGroupEntity>) :
    GroupedRecyclerViewAdapter(context) {

    /**
     * Receives the number of picked messages after each checkbox tap, even when a tap is refused
     * at the limit, and after each setPickModel call.
     */
    var mChangeListener: ((Int) -> Unit)? = null
    /**
     * Membership is tested with contains/remove, so it relies on IMBeanMessage equality; the
     * checkbox handler keeps it at nine entries or fewer.
     */
    val picks: MutableList<IMBeanMessage> = arrayListOf()
    private var isPick: Boolean = false

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.item_image_header
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_image_history
    }

    /**
     * The number of cells in a group is the size of that group's childs list.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups[groupPosition].childs.size
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        holder.setText(R.id.tv_time, mGroups[groupPosition].header)
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {

    }

    /**
     * Views are recycled, so the duration label is hidden first and shown again only by
     * setVideoView; the blur layer follows isBlurry on every bind.
     */
    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val iv: QMUIRadiusImageView2 = holder.get(R.id.iv_img)
        val ivBlur: QMUIRadiusImageView2 = holder.get(R.id.iv_blur)
        val tv: TextView = holder.get(R.id.tv_duration)
        val cbPick: ImageView = holder.get(R.id.cb_pick)
        tv.gone()
        val mb = (mGroups[groupPosition].childs[childPosition])
        ivBlur.visibility = if (mb.isBlurry) View.VISIBLE else View.GONE
        when (mb.contentType) {
            IMElemType.Share -> {
                // An empty msg or a JSON parse error both give null, which reaches setImageView as
                // a null url instead of throwing.
                val share: MsgShare? = if (!TextUtils.isEmpty(mb.msg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(mb.msg, MsgShare::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                setImageView(share?.mi, mb, ivBlur, iv)
            }
            IMElemType.Image -> {
                setImageView(mb.msg, mb, ivBlur, iv)
            }
            IMElemType.ReplyNew, IMElemType.FromGroupReply -> {
                val mrn: MsgReplyNew? = if (!TextUtils.isEmpty(mb.msg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(mb.msg, MsgReplyNew::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                // Only video and ImageNew replies load a picture. Any other send type, or a reply
                // that failed to parse, clears iv and its click listener.
                when (mrn?.sendType) {
                    IMElemType.Video -> {
                        // The video JSON is nested in the reply's sendContent, not in the
                        // message's own msg.
                        val video: MsgVideo? = if (!TextUtils.isEmpty(mrn.sendContent)) {
                            try {
                                JsonUtils.getDefaultGson().fromJson(mrn.sendContent, MsgVideo::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else {
                            null
                        }
                        setVideoView(video, tv, mb, ivBlur, iv)
                    }
                    IMElemType.ImageNew -> {
                        setImageView(MessageImageManager.getMsgImageUrl(mrn.sendContent), mb, ivBlur, iv)
                    }
                    else -> {
                        iv.setImageDrawable(null)
                        ivBlur.setImageDrawable(null)
                        iv.setOnClickListener(null)
                    }
                }
            }
            IMElemType.Video -> {
                val video: MsgVideo? = if (!TextUtils.isEmpty(mb.msg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(mb.msg, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                setVideoView(video, tv, mb, ivBlur, iv)
            }
            IMElemType.ImageNew -> {
                setImageView(MessageImageManager.getMsgImageUrl(mb.msg), mb, ivBlur, iv)
            }
            else -> {
            }
        }

        // The checkbox icon is recomputed on each bind from picks, so a recycled cell shows the
        // state of the message it now holds.
        if (isPick) {
            cbPick.visible()
            cbPick.setImageResource(if (picks.contains(mb)) R.drawable.btn_select else R.drawable.btn_unchecked)
            cbPick.setOnClickListener {
                cbPick.setImageResource(
                    when {
                        // The checks run in order. An already picked message is removed even at
                        // the limit. With nine picked, tapping a tenth only shows a toast and
                        // keeps it unchecked. Otherwise the message is added.
                        picks.contains(mb) -> {
                            picks.remove(mb)
                            R.drawable.btn_unchecked
                        }
                        picks.size >= 9 -> {
                            val toast = Toast.makeText(cbPick.context, cbPick.context.getString(R.string.im_img_or_video_max_limit_hint), Toast.LENGTH_SHORT)
                            toast.show()
                            R.drawable.btn_unchecked
                        }
                        else -> {
                            picks.add(mb)
                            R.drawable.btn_select
                        }
                    }
                )
                // This runs after every tap, including a refused one, in which case the reported
                // count is unchanged.
                mChangeListener?.invoke(picks.size)
            }
        } else {
            cbPick.gone()
        }
    }

    /**
     * Null or non-positive durations leave the label visible but empty; a missing snapshot is
     * loaded as an empty url.
     */
    private fun setVideoView(video: MsgVideo?, tv: TextView, mb: IMBeanMessage, ivBlur: QMUIRadiusImageView2, iv: QMUIRadiusImageView2) {
        tv.visible()
        if (video?.duration != null && video.duration > 0) {
            tv.text = TimeUtils.millis2String(video.duration, TimeUtils.LOCALE_FORMAT_HM)
        } else {
            tv.text = ""
        }
        if (mb.isBlurry) {
            // The blur radius is 5 dp converted to pixels for the current display density.
            ImageLoader.with(mContext).url(video?.snapshot ?: "").asBlur(DensityUtil.dp2px(context, 5)).into(ivBlur)
        }
        ImageLoader.with(mContext).url(video?.snapshot ?: "").into(iv)
        iv.setOnClickListener {
            // Without a parsed MsgVideo the cell still shows its (empty) thumbnail, but tapping it
            // does nothing.
            if (video != null) {
                ChatImageAndVideoActivity.startActivity(mContext, mb.chatId, mb.type, mb.dbId,
                    video.snapshot, video.videoPath, video.duration, iv, contentType = IMElemType.Video)
            }
        }
    }

    /**
     * The url may be null when a share or reply failed to parse; it is passed unchanged to both
     * the loader and the viewer.
     */
    private fun setImageView(url: String?, mb: IMBeanMessage, ivBlur: QMUIRadiusImageView2, iv: QMUIRadiusImageView2) {
        if (mb.isBlurry) {
            ImageLoader.with(mContext).url(url).asBlur(DensityUtil.dp2px(context, 5)).into(ivBlur)

        }

        ImageLoader.with(mContext).url(url).zoom().into(iv)
        iv.setOnClickListener {
            // The viewer gets no video path and a zero duration, and receives the message's own
            // content type, which for replies is the reply type rather than the image type.
            ChatImageAndVideoActivity.startActivity(mContext, mb.chatId, mb.type, mb.dbId,
                url, null, 0, iv, contentType = mb.contentType)
        }
    }

    /**
     * picks is cleared on entering and on leaving pick mode, so the listener always receives 0
     * here, and a full rebind shows or hides every checkbox.
     */
    fun setPickModel(isPick: Boolean) {
        this.isPick = isPick
        picks.clear()
        mChangeListener?.invoke(picks.size)
        this@ChatImageHistoryAdapter.notifyDataSetChanged()
    }

    fun setChangeListener(changeListener: ((Int) -> Unit)?) {
        this.mChangeListener = changeListener
    }

}
