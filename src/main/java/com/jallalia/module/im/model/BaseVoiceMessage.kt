/*
 * Base class for voice messages, keeping the clip as MsgVoice JSON in message.msg and reading it
 * through getVoice. Subclasses draw the bubble in showMessageVoice, which showMessage calls
 * directly. setMessage changes some fields and re-serializes the result. delStopVoice stops the
 * shared AppAudioPlayer only when it is playing this message's file.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.widget.RelativeLayout

import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.utlis.Utils

/**
 * 语音消息基类
 */
abstract class BaseVoiceMessage : SelectableMessage() {
    companion object {
        const val VOICE_NOMARL = 0
        const val VOICE_DOWNLOAD = 1
        const val VOICE_PLAYING = 2
        const val VOICE_FAIL = 4
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_voice)
    }

    override fun getSummaryFull(): String {
        return summary
    }

    /**
     * Empty strings and a zero duration mean "leave unchanged", so a field cannot be cleared this
     * way. For example setMessage(duration = 3000) changes only duration. Nothing happens if msg
     * is empty or unparsable.
     */
    fun setMessage(duration: Long = 0, filePath: String = "", bigUrl: String = "") {
        getVoice()?.let {
            if (!TextUtils.isEmpty(filePath)) {
                it.path = filePath
            }
            if (duration != 0L) {
                it.duration = duration
            }
            if (!TextUtils.isEmpty(bigUrl)) {
                it.bigUrl = bigUrl
            }
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

    /**
     * The message counts as read-marked only when the voice has non-empty txt.
     */
    override fun isReadStatusMark(): Boolean {
        return !TextUtils.isEmpty(getVoice()?.txt)
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        showMessageVoice(bubbleView, context, holder)
    }

    /**
     * 渲染attachment
     */
    abstract fun showMessageVoice(
        bubbleView: RelativeLayout,
        context: Context,
        viewHolder: ViewHolder
    )

    /**
     * 保存语音数据
     */
    fun setVoice(voice: MsgVoice?) {
        // A null voice is ignored; otherwise the whole msg is replaced.
        voice?.let {
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

    /**
     * 获取语音数据
     */
    fun getVoice(): MsgVoice? {
        // Returns null for empty or malformed JSON, printing the error.
        var mMsgVoice: MsgVoice? = null
        val content = message?.msg
        if (!TextUtils.isEmpty(content)) {
            try {
                mMsgVoice = JsonUtils.getDefaultGson().fromJson(content, MsgVoice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return mMsgVoice
    }

    fun delStopVoice() {
        val voice = getVoice()
        // Checking the path keeps this from stopping another message's playback.
        if (AppAudioPlayer.getInstance().isPlayingByPath(voice?.path)) {
            AppAudioPlayer.getInstance().stop()
        }
    }

    /**
     * Default hooks do nothing; subclasses override them to react to playback stopping or
     * finishing.
     */
    open fun onStopPlay() {}

    open fun onCompletePlay() {}
}
