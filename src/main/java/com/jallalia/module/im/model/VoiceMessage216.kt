/*
 * Renders a voice chat message as a bubble, controls its playback and stores the transcript and
 * translation that go with it. showMessageVoice builds a fresh AudioView_V2161 for each bind,
 * picks the text to show from the translation state, sizes the bubble through resetItemWidth and
 * reflects the playback status. The view reports clicks, drags and scrubs back through the
 * OnAudioListener callbacks, which drive AudioOrderPlayer and AppAudioPlayer. Every change to the
 * MsgVoice returned by getVoice(), such as the translation, the look flag or the item width, is
 * saved by serializing it back into message.msg.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatVoicePlay
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.ChatLongPopup
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.utils.VoiceTranslationUtils
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.widget.AudioView_V2161
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import kotlin.math.max
import kotlin.math.min

class VoiceMessage216 : BaseVoiceMessage, AudioView_V2161.OnAudioListener {

    /**
     * 语音转码状态
     */
    var isTranStatus: Boolean = false

    /**
     * Taken once from the companion getter when the object is created, so it keeps the screen
     * width from that moment.
     */
    private var maxItemWidth = maxWidth
    private var voiceMsgLayout: AudioView_V2161? = null

    // 要展示的文字的宽度
    private var mTextWidth = 0

    // 是否展示翻译失败
    var isTranslateFail = false

    private var progressBar: ProgressBar? = null

    private var ivStatus: ImageView? = null

    val audioView: AudioView_V2161?
        get() = voiceMsgLayout

    override fun statisticsClickPlay() {
        super.statisticsClickPlay()
    }

    /**
     * Uses the voice transcript as the summary when there is one, and otherwise falls back to the
     * base summary.
     */
    override fun getSummary(): String {
        return if (getVoice()?.txt.isNullOrEmpty()) {
            super.getSummary()
        } else {
            getVoice()!!.txt!!.toString()
        }
    }

    override fun getSummaryFull() = getSummary()

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds a new outgoing voice message: the path, duration, transcript, translation and big URL
     * are packed into the JSON body, and the message is marked VoiceNew and as sent by this user.
     */
    constructor(duration: Long, filePath: String, txt: String = "", translate: String = "", bigUrl: String = "") {
        message = IMBeanMessage()
        message?.let {
            it.msg = JsonUtils.getJsonStr(MsgVoice(path = filePath, duration = duration, txt = txt, txtC = translate, bigUrl = bigUrl))
        }
        message?.let {
            it.contentType = IMElemType.VoiceNew
        }
        message?.let {
            it.isSelf = true
        }
        // 使用服务器时间作为创建时间
        message?.let {
            it.createTime = TimeUtils.getServerMillis()
        }
    }

    /**
     * The change is saved only when the body parses into a MsgVoice; otherwise the call does
     * nothing.
     */
    fun setMessageTxtC(txtC: String) {
        val voice = getVoice()
        voice?.let {
            //设置翻译内容
            it.txtC = txtC
            message?.let { message ->
                message.msg = JsonUtils.getJsonStr(voice)
            }
        }
    }

    /**
     * Reads false when the body cannot be parsed, and the setter then saves nothing.
     */
    var messageTran: Boolean
        get() = getVoice()?.isLook == true
        set(isLook) {
        val voice = getVoice()
        voice?.let {
            //设置翻译状态
            it.isLook = isLook
            message?.let { message ->
                message.msg = JsonUtils.getJsonStr(voice)
            }
        }
    }

    private fun showChatLongPopup(context: Context) {
        if (context is ChatActivity) {
            ChatLongPopup(context, this, context.point, true)
        }
    }

    override fun showMessageVoice(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        progressBar = holder.getView(R.id.pb_send)
        ivStatus = holder.getView(R.id.iv_status)

        // A new view is created on every bind and added to bubbleView, so the fields always point
        // at the most recent bind.
        voiceMsgLayout = AudioView_V2161(context, null, 0)
        voiceMsgLayout?.setAudioListener(this)
        voiceMsgLayout?.let {
            it.setAudioFromStyle(!message?.isSelf!!)
        }
        voiceMsgLayout?.let {
            it.setBurning(isTimerClear)
        }
        voiceMsgLayout?.let {
            it.msgView?.let { it1 -> setBubbleTextColor(it1) }
        }
        val voice: MsgVoice? = getVoice()
        voice?.let {
            voiceMsgLayout?.setDuration(it.duration, AudioOrderPlayer.getInstance().getPositionByPath(it.path))
            voiceMsgLayout?.text = it.txt
            // The translation branch wins over the plain transcript: a saved translation is shown
            // first, then the failure state, then the loading state, and each one resizes the
            // bubble for the text it shows.
            if (it.isLook) {
                //已经开启了翻译开关
                if (!TextUtils.isEmpty(it.txtC)) {
                    //已成功翻译
                    voiceMsgLayout?.text = it.txtC
                    resetItemWidth(voiceMsgLayout!!, voice, it.txtC ?: "")
                } else if (isTranslateFail) {
                    //翻译失败
                    voiceMsgLayout?.showTranslateFail()
                    resetItemWidth(voiceMsgLayout!!, voice, "")
                } else {
                    //等待翻译结果中
                    voiceMsgLayout?.showTranslateLoading()
                    resetItemWidth(voiceMsgLayout!!, voice, "")
                }
            } else {
                //没有开启翻译开关，展示原文
                resetItemWidth(voiceMsgLayout!!, voice, voice.txt ?: "")
            }
            Mloger.d(it.duration.toString() + "  " + mTextWidth + " mAudioMessageLength = " + it.itemWidth)
        }
        bubbleView.addView(voiceMsgLayout)
        voiceMsgLayout?.playView?.setOnLongClickListener {
            bubbleView.performLongClick()
            true
        }
        // Widths the view reports later are written into the JSON body, so a rebind starts from
        // the last width.
        voiceMsgLayout?.setWidthChangeListener { width ->
            Mloger.d("mAudioMessageLength setWidthChangeListener $width")
            val msgVoice = getVoice()
            msgVoice?.let {
                it.itemWidth = width
                message?.msg = JsonUtils.getJsonStr(msgVoice)
            }
        }
        // Applied after addView so that the layout params the parent created take the width stored
        // in itemWidth.
        voice?.let {
            val layoutParams = voiceMsgLayout?.layoutParams
            layoutParams?.width = it.itemWidth
            Mloger.d("mAudioMessageLength =========== " + it.itemWidth)
            voiceMsgLayout?.layoutParams = layoutParams
        }

        Mloger.d("audioStatus = $audioStatus")
        // Value 2 starts the view's progress, values 0 and 4 stop it, value 1 only shows the
        // spinner, and any other value leaves both the view and the icons unchanged.
        when (audioStatus) {
            1 -> {
                if (!isSelf()) {
                    progressBar?.visible()
                }
                ivStatus?.gone()
            }
            2 -> {
                if (!isSelf()) {
                    progressBar?.gone()
                }
                ivStatus?.gone()
                voiceMsgLayout?.start()
            }
            0, 4 -> {
                if (!isSelf()) {
                    progressBar?.gone()
                }
                if (!message?.isSelf!!) {
                    ivStatus?.let {
                        // On a received message, the status icon shows only while there is no
                        // transcript and msgReadStatusMark is 1.
                        it.visibility = if (voice?.txt.isNullOrEmpty() && message?.msgReadStatusMark == 1) View.VISIBLE else View.GONE
                    }
                }
                voiceMsgLayout?.stop()
            }
        }
        initTimerClear(holder)
        if (isSelf()) {
            showTimerDown()
        } else {
            // On a received message, the self-clear countdown stays hidden while the read mark is
            // 1 and there is no transcript, the same case that shows the status icon.
            if (message?.msgReadStatusMark == 1 && voice?.txt.isNullOrEmpty()) {
                hideTimerDown()
            } else {
                showTimerDown()
            }
        }
    }

    /**
     * The bubble width is the larger of the duration-based width and the text width plus 32dp of
     * padding, capped at maxItemWidth. For example, a duration width of 300px and text measuring
     * 500px at density 3 give 500 + 96 = 596, so itemWidth is min(max(300, 596), 900) = 596 when
     * the cap is 900. An empty text still adds the 32dp.
     */
    fun resetItemWidth(audioView: AudioView_V2161, msgVoice: MsgVoice, text: String) {
        val width = AudioView_V2161.getWidthByDuration(msgVoice.duration, maxItemWidth)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = audioView.msgView.textSize
        mTextWidth = textPaint.measureText(text).toInt() + DensityUtil.dp2px(audioView.context, 32)
        msgVoice.itemWidth = min(max(width, mTextWidth), maxItemWidth)
        audioView.setSeekBarStatus(isSelf(), msgVoice.itemWidth)
        //重新设置长按监听
        val msgView = voiceMsgLayout?.msgView
        if (!text.isNullOrEmpty() && msgView != null && msgView is AutoLinkTextView) {
            // The long-click handler is attached again only for non-empty text on an
            // AutoLinkTextView.
            dealWithLongClick(msgView, null, text, false, true)
        }
    }

    companion object {
        val maxWidth: Int
            get() {
                // The screen width minus 129dp, which is 1080 - 387 = 693px on a 1080px screen at
                // density 3.
                return DensityUtil.getScreenWidth(Utils.getContext()) - DensityUtil.dp2px(Utils.getContext(), 129)
            }
    }

    /**
     * Decides whether the self-clear countdown may begin: for own messages only once the send has
     * succeeded, and for received ones once lookTime is nonzero or a transcript exists.
     */
    override fun onStartClearTimerDown(viewHolder: ViewHolder): Boolean = if (isSelf()) {
        message?.sendStatus == SendStatus.sendSuss
    } else {
        message?.lookTime != 0L || getVoice()?.txt.isNullOrEmpty().not()
    }

    /**
     * The progress reset is posted to the main thread because the completion callback may arrive
     * on another thread, and the countdown update then follows.
     */
    override fun onCompletePlay() {
        // 播放完成，重置进度
        mLaunch(mMain) {
            voiceMsgLayout?.resetProgress(true)
        }
        startUpDateTimeDown()
    }

    override fun onStopPlay() {
        super.onStopPlay()
        mLaunch(mMain) {
            voiceMsgLayout?.stop()
        }
    }

    /**
     * On success with non-empty text, the translation is saved into the body and shown, and the
     * fail flag is cleared. Any other result sets isTranslateFail so that later binds show the
     * failure state.
     */
    private fun downVoiceTrans(audioView: AudioView_V2161, chatId: Long?, path: String, duration: Long) {
        VoiceTranslationUtils.getInstance().getVoiceTranslation(chatId, path, duration) { isSuccess: Boolean, text: String? ->
            if (isSuccess && !text.isNullOrEmpty()) {
                isTranslateFail = false
                setMessageTxtC(text)
                audioView.text = text
            } else {
                isTranslateFail = true
                audioView.showTranslateFail()
            }
        }
    }

    override fun onAudioControlClicked(play: Boolean, position: Long) {
        if (play) {
            // When the im/voice_type preference is true, a ChatVoicePlay event is posted before
            // playback starts.
            if (SPUtils["im", "voice_type", false]) {
                EventBusUtils.post(ChatVoicePlay(true))
            }
            getVoice()?.path.let {
                playOrResume(position)
            }
        } else {
            AudioOrderPlayer.getInstance().pause()
        }
    }

    /**
     * Resumes only when the player already has this path and the position is nonzero. A position
     * of 0 starts again through play(this).
     */
    private fun playOrResume(position: Long) {
        val path = getVoice()?.path ?: ""
        Mloger.d("======== " + isPlaying(path, position))
        if (isPlaying(path, position)) {
            AudioOrderPlayer.getInstance().resume()
        } else {
            AudioOrderPlayer.getInstance().play(this)
        }
    }

    private fun isPlaying(path: String, position: Long? = null): Boolean {
        // A null position counts as resumable, and only an explicit 0 forces a fresh play.
        return AppAudioPlayer.getInstance().isPlayingByPath(path) && (position == null || position != 0L)
    }

    /**
     * The shared player seeks only when this path is the one playing and the drag flag is set.
     * AudioOrderPlayer gets the new position for the path in every case.
     */
    override fun onBubbleDragged(position: Long, isDragged: Boolean) {
        val path = getVoice()?.path ?: ""
        if (AppAudioPlayer.getInstance().isPlayingByPath(path)) {
            if (isDragged) {
                AppAudioPlayer.getInstance().seekTo(position)
            }
            AudioOrderPlayer.getInstance().seekTo(path, position)
        } else {
            AudioOrderPlayer.getInstance().seekTo(path, position)
        }
    }

    override fun onSeekBarExpanded(position: Long) {
        super.onSeekBarExpanded(position)
    }

    /**
     * The progress listener is detached while scrubbing so that player updates do not fight the
     * user's drag, and onBubbleScrubEnd adds it back.
     */
    override fun onBubbleScrubStart() {
        super.onBubbleScrubStart()
        AudioOrderPlayer.getInstance().removeExoProgressListener()
    }

    override fun onBubbleScrubEnd() {
        super.onBubbleScrubEnd()
        AudioOrderPlayer.getInstance().addExoProgressListener()
    }

    fun expandBubble(position: Long) {
        Mloger.d(" $position")
    }

    /**
     * True when the body has no transcript or cannot be parsed.
     */
    fun isTxtEmpty(): Boolean = getVoice()?.txt.isNullOrEmpty()
}
