/*
 * Renders a forwarded video as a thumbnail row with a fixed title and a duration label. obtainView
 * inflates item_merge_video_msg and decodes the child's JSON into MsgVideo. When decoding
 * succeeds, it loads the snapshot center-cropped into the icon, fills both labels, and makes the
 * row open VideoActivity. A missing or malformed payload leaves the inflated layout unfilled and
 * not clickable.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.config.ImageBuilder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.ui.chat.VideoActivity
import com.jallalia.utlis.Utils

/**
 * Merged-message item showing a video snapshot and its duration.
 */
class MergeVideoMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(
        adapter: MergeMsgAdapter,
        parentView: View,
        position: Int
    ): View {
        val view = LayoutInflater.from(parentView.context).inflate(R.layout.item_merge_video_msg, null)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvDuration = view.findViewById<TextView>(R.id.tv_duration)
        val json = msgMergeChild.msg
        val msg: MsgVideo? = if (!TextUtils.isEmpty(json)) {
            try {
                JsonUtils.getDefaultGson().fromJson(json, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // The snapshot URL is used here for the thumbnail and is passed again to VideoActivity,
        // together with the video path.
        msg?.also { video ->
            val builder: ImageBuilder.Builder = ImageLoader.with(parentView.context)
                .url(video.snapshot)
                .asRounded(1)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
            builder.into(ivIcon)

            tvTitle.text = Utils.getContext().getString(R.string.im_video)
            // duration is stored in milliseconds
            tvDuration.text = Utils.getContext().getString(R.string.im_how_second, "${(video.duration / 1000)}")
            view.setOnClickListener {
                // VideoActivity gets the duration still in milliseconds, not the seconds shown in
                // the label, along with the adapter's messageId.
                VideoActivity.go(
                    parentView.context,
                    video.videoPath,
                    video.snapshot,
                    video.duration,
                    null,
                    adapter.messageId
                )
            }
        }

        return view
    }
}
