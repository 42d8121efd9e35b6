/*
 * Shows a voice message in the group assistant list and links its audio view to the shared ordered
 * player. showMessage binds the view, sizes the bubble from the voice duration and transcript
 * width, and restores the view from audioStatus and mProgress. The player keeps those two fields
 * current through setAudioStatus and setProgress. Play, pause and drag events from the view go to
 * AudioOrderPlayer and AppAudioPlayer. The stop and completion callbacks update the view inside
 * mLaunchJob(mMain).
 */
package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger

class GSVoiceMessage(data: BeanGSMessage)
    : GSBaseMessage(data), AudioView_V2161.OnAudioListener, AudioOrderPlayer.IVoicePlay {

    /**
     * Values held in audioStatus. showMessage leaves the view untouched for VOICE_DOWNLOAD,
     * because only the playing, normal and fail values match a branch.
     */
    companion object {
        const val VOICE_NOMARL = 0
        const val VOICE_DOWNLOAD = 1
        const val VOICE_PLAYING = 2
        const val VOICE_FAIL = 4
    }

    private var voiceMsgLayout: AudioView_V2161? = null//语音消息体内容布局

    /**
     * Computed once per instance as screen width minus 64dp. It caps every bubble width set in
     * resetItemWidth.
     */
    val maxItemWidth = DensityUtil.getScreenWidth(Utils.getContext()) - dpx(64)

    /**
     * Last position reported by the player, replayed when a playing row is rebound. It is reset to
     * 0 on the normal or fail states and on completion.
     */
    private var mProgress: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.item_gs_msg_voice
    }

    override fun showMessage(view: View, context: Context, holder: ViewHolder) {
        voiceMsgLayout = view.findViewById(R.id.audioView)
        voiceMsgLayout?.setAudioListener(this)
        voiceMsgLayout?.setAudioFromStyle(false)
        // With empty or unparseable content this returns after the listener is set, so the
        // duration, text and width keep whatever the view last showed.
        val voice = getVoice() ?: return
        voiceMsgLayout?.setDuration(voice.duration, AudioOrderPlayer.instance.getPositionByPath(voice.path))
        voiceMsgLayout?.setText(voice.txt)
        resetItemWidth(voiceMsgLayout!!, voice, voice.txt ?: "")
        Mloger.d("--------------------------" + audioStatus + "  !!  " + getId())
        if (audioStatus == VOICE_PLAYING) {
            voiceMsgLayout?.start()
            voiceMsgLayout?.setProgress(mProgress)
        } else if (audioStatus == VOICE_NOMARL || audioStatus == VOICE_FAIL) {
            mProgress = 0
            voiceMsgLayout?.stop()
        }
        view.setOnClickListener { }
    }

    private var mTextWidth: Int = 0
    /**
     * The width is the larger of the duration-based width and the text width plus 32dp, capped at
     * maxItemWidth. For example, a 300px duration width and 400px of text at 3x density gives
     * max(300, 496) = 496px, unless the cap is smaller.
     */
    private fun resetItemWidth(audioView: AudioView_V2161, msgVoice: MsgVoice, voiceText: String) {
    val width = AudioView_V2161.getWidthByDuration(msgVoice.duration, maxItemWidth)
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    textPaint.textSize = audioView.msgView.textSize
    val measureText = textPaint.measureText(voiceText).toInt()
    mTextWidth = measureText + DensityUtil.dp2px(audioView.context, 32 * 1)
    msgVoice.itemWidth = Math.min(Math.max(width, mTextWidth), maxItemWidth)
    audioView.setSeekBarStatus(true, msgVoice.itemWidth)
}


    override fun onAudioControlClicked(play: Boolean, position: Long) {
        if (play) {
            playOrResume(position)
        } else {
            AudioOrderPlayer.instance.pause()
        }
    }

    private fun playOrResume(position: Long) {
        val msv = getVoice()
        val path = msv?.path ?: ""
        // Resume only when the player reports this path as playing and the position is nonzero. A
        // zero position restarts through dealWithNormalVoice.
        if (isPlaying(path, position)) {
            AudioOrderPlayer.instance.resume()
        } else {
            AudioOrderPlayer.instance.dealWithNormalVoice(this)
        }
    }

    private fun isPlaying(path: String, position: Long? = null): Boolean {
        return AppAudioPlayer.getInstance().isPlayingByPath(path) && (position == null || position != 0L)
    }

    override fun onBubbleDragged(position: Long, isDragged: Boolean) {
        val voice = getVoice()
        val path = voice?.path ?: ""

        // Only a finished drag on the active path seeks the live player. Both branches store the
        // position in AudioOrderPlayer.
        if (AppAudioPlayer.getInstance().isPlayingByPath(path)) {
            if (isDragged) {
                AppAudioPlayer.getInstance().seekTo(position)
            }
            AudioOrderPlayer.instance.seekTo(path, position)
        } else {
            AudioOrderPlayer.instance.seekTo(path, position)
        }
    }

    private var audioStatus: Int = 0
    /**
     * Returns 0 when there is no message.
     */
    override fun getId(): Long = message?.id ?: 0L

    override fun setAudioStatus(status: Int) {
        audioStatus = status
        Mloger.d("------------------$audioStatus   ${getId()}")
    }

    /**
     * Parses the JSON again on every call. It returns null for empty content or any parse
     * exception.
     */
    override fun getVoice(): MsgVoice? {
        val content = message?.content
        if (TextUtils.isEmpty(content)) return null
        return try {
            JsonUtils.getDefaultGson().fromJson(content, MsgVoice::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onStopPlay() {
        mLaunchJob(mMain) {
            Mloger.d("-------------------------onStopPlay()")
            voiceMsgLayout?.stop()
        }
    }

    override fun onCompletePlay() {
        mLaunchJob(mMain) {
            Mloger.d("-------------------------onCompletePlay()")
            mProgress = 0
            voiceMsgLayout?.stop()
        }
    }

    override fun setProgress(progress: Long) {
        mProgress = progress
        voiceMsgLayout?.setProgress(progress)
    }
}
