/*
 * Renders and tracks private "whisper" chat messages whose payload is a WhisperInfo JSON in
 * message.msg, holding an inner type, inner content (whiMsg) and an optional readTime. showMessage
 * parses that payload with getWhisperInfo and builds a text, image or voice bubble; for received
 * messages the content stays behind a lock until the bubble is tapped. That tap stamps readTime
 * through updateWhisperReadTime, hands the message to WhisperDownUtils with a per-type duration,
 * shows the delete button and posts a look notice. Voice whispers go through initVoice, playAudio
 * and playVoice, which download the file, drive the shared AppAudioPlayer and persist a played
 * status. On every rebind, the readTime stored in message.msg decides whether a bubble shows as
 * locked or opened.
 */
package com.jallalia.module.im.model

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.WhisperMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageWhisperActivity
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.module.im.ui.chat.ChatVoicePlay
import com.jallalia.module.im.utils.MediaHttpSouce
import com.jallalia.module.im.utils.WhisperDownUtils
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.AudioSensorListener
import com.jallalia.module.im.utils.audioplay.IMediaSource
import com.jallalia.module.im.widget.AudioView_V2111
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.ceil
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * State lives in the inherited message; each render re-reads the payload, so in-memory edits to
 * message.msg carry over to the next bind.
 */
class WhisperMessage : BaseMessage {
    /**
     * Wraps an existing message as is; its payload is parsed only when getWhisperInfo is called.
     */
    constructor(message: IMBeanMessage) : super() {
        this.setMessage(message)
    }

    /**
     * Builds an outgoing whisper. The inner content is wrapped in a WhisperInfo JSON, marked as
     * sent by the local user and stamped with server time rather than device time.
     */
    constructor(msg: String, type: IMElemType) : super() {
        this.setMessage(IMBeanMessage())
        message?.msg = JsonUtils.getJsonStr(WhisperMsg.WhisperInfo(type, msg))
        message?.contentType = IMElemType.Whisper
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    /**
     * For voice, the inner content is itself JSON of a voice record, so whiMsg holds JSON nested
     * inside the outer JSON. The voice status starts at its default of 1.
     */
    constructor(duration: Long, filePath: String) : this(JsonUtils.getJsonStr(voice(filePath, duration)), IMElemType.VoiceNew)

    /**
     * The summary depends only on direction, never on the inner type, so list previews never
     * reveal whisper content.
     */
    override fun getSummary(): String {
        return if (isSelf())
            StringUtils.getString(R.string.im_you_send_a_whisper)
        else
            StringUtils.getString(R.string.im_you_receive_a_whisper)
    }

    /**
     * Replaces the whole payload with a new VoiceNew info built from only the type and the
     * content.
     */
    fun setMessage(duration: Long, filePath: String) {
        message?.msg = JsonUtils.getJsonStr(WhisperMsg.WhisperInfo(IMElemType.VoiceNew, JsonUtils.getJsonStr(voice(filePath, duration))))
    }

    @SuppressLint("ResourceAsColor", "SetTextI18n")
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // Duration in seconds passed to WhisperDownUtils, times 1000. It stays 0 for inner types
        // that no branch handles.
        var time = 0
        val root = LayoutInflater.from(context).inflate(R.layout.view_chat_whisper_lock, null)
        val ivLock = root.findViewById<ImageView>(R.id.iv_lock)
        val tvWhiTime = root.findViewById<TextView>(R.id.tv_whi_time)
        val ivStatus = holder.getView<ImageView>(R.id.iv_status)
        // The lock overlay goes into the holder's tip container. If that container is null, the
        // overlay is still updated but never shown.
        val locView = getTipView(holder)
        locView?.addView(root)
        tvWhiTime.visibility = View.GONE
        val whisperInfo = getWhisperInfo()
        when (whisperInfo?.whiType) {
            IMElemType.Text -> {
                // Text duration grows with length. Up to 20 chars gives 10 s; 21 chars gives
                // 10+5*ceil(0.1)=15; 30 gives 15; 35 gives 10+5*ceil(1.5)=20. The !! throws if the
                // inner text is null.
                time = if (whisperInfo?.whiMsg!!.length <= 20) {
                    10
                } else {
                    10 + 5 * ceil(((whisperInfo.whiMsg.length - 20) / 10.0)).toInt()
                }
                val view = LayoutInflater.from(context).inflate(R.layout.item_msg_text, null)
                val tvMsg = view.findViewById<AutoLinkTextView>(R.id.tv_msg)
                EmojixUtils.wrapView(tvMsg)
                // The sender always sees their own text, with the lock icon showing and no timer.
                if (isSelf()) {
                    ivLock.visibility = View.VISIBLE
                    tvWhiTime.visibility = View.GONE
                    tvMsg.text = whisperInfo.whiMsg
                    tvMsg.textColorResource = R.color.gray_23242B
                    tvMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    // A missing readTime means the receiver has not opened it yet, so placeholder
                    // text and an icon replace the real content.
                    if (whisperInfo.readTime == null) {
                        ivLock.visibility = View.VISIBLE
                        tvWhiTime.visibility = View.GONE
                        tvMsg.text = "点击查看"
                        tvMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.whispers_icon_txt, 0)
                    } else {
                        ivLock.visibility = View.GONE
                        tvWhiTime.visibility = View.VISIBLE
                        tvMsg.text = whisperInfo.whiMsg
                        tvMsg.textColorResource = R.color.white
                        tvMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
                // The bubble owns the clicks and the text view only mirrors its pressed state. A
                // tap on an auto-detected link is routed to the bubble's long-click, so links do
                // not open directly.
                bubbleView.isClickable = true
                tvMsg.isClickable = false
                tvMsg.isLongClickable = false
                tvMsg.isDuplicateParentStateEnabled = true
                //设置当前view的onclick事件和onLongClick事件，不影响url点击事件
                tvMsg.setAutoLinkOnClickListener { _: AutoLinkMode, _: String ->
                    bubbleView.performLongClick()
                }

                // Only the receiver's first tap on an unread text does anything.
                // updateWhisperReadTime must run before addDownMsg, because addDownMsg reads
                // readTime with !! and would throw if it were still null.
                bubbleView.setOnClickListener {
                    if (!isSelf()) {
                        if (whisperInfo.readTime == null) {
                            ivLock.visibility = View.GONE
                            tvWhiTime.visibility = View.VISIBLE
                            tvMsg.text = whisperInfo.whiMsg
                            tvMsg.textColorResource = R.color.white
                            tvMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            updateWhisperReadTime(whisperInfo)
                            WhisperDownUtils.getInstance().addDownMsg(message!!.chatId, message!!.serverId, whisperInfo.readTime!!, time.toLong() * 1000, tvWhiTime)
                            showDelBtn(ivStatus)
                            sendSystemLookMsg()
                        }
                    }
                }
                bubbleView.addView(view)
            }

            IMElemType.Image -> {
                // Image whispers always get a fixed 30 seconds, whatever the content.
                time = 30
                val view = LayoutInflater.from(context).inflate(R.layout.item_msg_whisper_img, null)
                val ivImg = view.findViewById<ImageView>(R.id.iv_img)
                val tvImgTip = view.findViewById<TextView>(R.id.tv_img_tip)
                val vBackground = view.findViewById<View>(R.id.v_bg)
                if (isSelf()) {
                    // Only the sender gets the picture loaded into the bubble. The receiver sees
                    // just a tip icon on a blue background, and the image itself appears only in
                    // ChatImageWhisperActivity.
                    ImageLoader.with().url(whisperInfo.whiMsg).into(ivImg)
                    ivImg.visibility = View.VISIBLE
                    tvImgTip.gone()
                    vBackground.setBackgroundResource(R.drawable.rect_black_10dp)
                } else {
                    ivImg.visibility = View.GONE
                    tvImgTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.whispers_img_icon_white, 0, 0)
                    tvImgTip.textColorResource = R.color.white
                    vBackground.setBackgroundResource(R.drawable.rect_blue_10dp)
                    if (whisperInfo.readTime == null) {
                        ivLock.visibility = View.VISIBLE
                        tvWhiTime.visibility = View.GONE
                    } else {
                        ivLock.visibility = View.GONE
                        tvWhiTime.visibility = View.VISIBLE
                    }
                }
                bubbleView.addView(view)
                bubbleView.setOnClickListener {
                    // A false result from isWhisperNot means the message is missing locally or was
                    // turned into a system message, so the tap is ignored and the viewer does not
                    // open.
                    if (!isWhisperNot()) return@setOnClickListener
                    // The first receiver tap marks the message read and starts its 30 s
                    // registration before the viewer opens, so the lock turns into the timer label
                    // right away.
                    if (!isSelf()) {
                        if (whisperInfo.readTime == null) {
                            ivLock.visibility = View.GONE
                            tvWhiTime.visibility = View.VISIBLE
                            updateWhisperReadTime(whisperInfo)
                            WhisperDownUtils.getInstance().addDownMsg(message!!.chatId, message!!.serverId, whisperInfo.readTime!!, 1000L * time, tvWhiTime)
                            sendSystemLookMsg()
                            showDelBtn(ivStatus)
                        }
                    }
                    // The viewer opens on every valid tap. The sender passes a null id, while the
                    // receiver passes serverId.
                    context.startActivity<ChatImageWhisperActivity>("extraUrl" to whisperInfo.whiMsg,
                            "extraId" to if (isSelf()) null else message?.serverId)
                }
            }

            IMElemType.Voice, IMElemType.VoiceNew -> {
                // This 6 s duration matches the hard-coded 6000 ms used by the voice tap and
                // completion handlers.
                time = 6
                initVoice(bubbleView, holder, context, whisperInfo, tvWhiTime, ivLock, ivStatus)
            }
            else -> {

            }
        }
        // This runs for any already-read message, the sender's included. showDelBtn itself ignores
        // the sender.
        if (whisperInfo?.readTime != null) {
            showDelBtn(ivStatus)
            WhisperDownUtils.getInstance().addDownMsg(message!!.chatId, message!!.serverId, whisperInfo.readTime!!, 1000L * time, tvWhiTime)
        }
        // Only the receiver's status icon works as a delete button, and only once the message is
        // read. The tap clears the WhisperDownUtils entry, deletes the stored row and posts a
        // deletion event with code 2.
        if (!isSelf()) {
            holder.setOnClickListener<ImageView>(R.id.iv_status) {
                if (whisperInfo?.readTime != null) {
                    WhisperDownUtils.getInstance().clearDownMsg(message!!.serverId)
                    IMManagerExt.instance.messageManager.delMsgByServerId(message!!.chatId, IMConversationType.Single, message!!.serverId)
                    EventBusUtils.post(EventChatDelMsg(message!!.chatId, message!!.serverId, 2))
                }
            }
        }
    }

    /**
     * The tag check keeps a recycled status icon that now belongs to another message from being
     * switched into a close button.
     */
    internal fun showDelBtn(ivStatus: ImageView?) {
        if (!isSelf()) {
            if (ivStatus?.tag == message?.serverId) {
                ivStatus?.setImageResource(R.drawable.close_red)
                ivStatus?.visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initVoice(bubbleView: RelativeLayout, holder: ViewHolder, context: Context, whisperInfo: WhisperMsg.WhisperInfo,
                          tvWhiTime: TextView, ivLock: ImageView, ivStatus: ImageView?) {
        // A missing or malformed voice payload leaves voice null. The bubble width then stays 0
        // and the duration is never set.
        val pbSend = holder.getView<ProgressBar>(R.id.pb_send)
        val audioView = AudioView_V2111(context)
        audioView.setAudioFromStyle(!message!!.isSelf)
        var voice: voice? = null
        if (!TextUtils.isEmpty(whisperInfo.whiMsg)) {
            voice = try {
                JsonUtils.defaultGson.fromJson(whisperInfo.whiMsg, WhisperMessage.voice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        var width = 0
        if (voice != null) {
            audioView.setDuration(voice.duration)
            width = DensityUtil.getVoiceWidthByDuration(context, voice.duration)
        }
        // Received voice shows as opened only if it is read and is the clip playing right now.
        // Otherwise a red dot is shown unless status is 0: status 1 or null shows the dot, status
        // 0 hides it.
        if (!message!!.isSelf) {
            if (whisperInfo.readTime != null && AppAudioPlayer.getInstance().isPlayingByPath(voice?.path)) {
                ivLock.visibility = View.GONE
                tvWhiTime.visibility = View.VISIBLE
                showDelBtn(ivStatus)
            } else {
                var status = View.VISIBLE
                if (voice?.status != null && voice.status == 0) {
                    status = View.GONE
                }
                ivStatus?.visibility = status
                ivStatus?.setImageResource(R.drawable.oval_red_white)
            }
        }
        bubbleView.addView(audioView)
        // The width is set after addView, because addView assigns layout params to a view that has
        // none.
        audioView.layoutParams?.width = width
        // If this clip is already playing when the row is bound again, the animation and played
        // status are restored instead of being stopped.
        if (AppAudioPlayer.getInstance().isPlayingByPath(voice?.path)) {
            ivStatus?.visibility = View.GONE
            playVoice(audioView, pbSend, ivStatus, voice!!, whisperInfo, ivLock, tvWhiTime)
        } else {
            audioView.stop()
        }
        // A tap while this clip plays stops it and, for an unread received message, marks it read
        // with a 6 s registration. Any other tap starts playback.
        bubbleView.setOnClickListener {
            when {
                AppAudioPlayer.getInstance().isPlayingByPath(voice?.path) -> {
                    AppAudioPlayer.getInstance().stop()
                    audioView.stop()
                    if (!isSelf()) {
                        if (whisperInfo.readTime == null) {
                            ivLock.visibility = View.GONE
                            tvWhiTime.visibility = View.VISIBLE
                            updateWhisperReadTime(whisperInfo)
                            WhisperDownUtils.getInstance().addDownMsg(message!!.chatId, message!!.serverId, whisperInfo.readTime!!, 6000, tvWhiTime)
                            showDelBtn(ivStatus)
                        }
                    }

                }
                else -> {
                    // With the stored "voice_type" preference on, a ChatVoicePlay event is posted
                    // first so the chat screen can react before playback.
                    if (SPUtils.get("im", "voice_type", false)) {
                        EventBusUtils.post(ChatVoicePlay(true))
                    }
                    playAudio(audioView, voice, pbSend, ivStatus, ivLock, tvWhiTime, whisperInfo)
                    // An unread message sent by someone else gets a look notice when played. A
                    // message that is already read, the sender's too, has its readTime reset and
                    // its WhisperDownUtils entry cleared, so playing it again locks it until the
                    // next stop.
                    if (!isSelf() && whisperInfo.readTime == null) {
                        sendSystemLookMsg()
                    } else if (whisperInfo.readTime != null) {
                        // The in-memory field is cleared at once; clearWhisperReadTime clears it
                        // again and writes the change to message.msg and the database.
                        whisperInfo.readTime = null
                        //阅读状态显示
                        ivLock.visibility = View.VISIBLE
                        tvWhiTime.visibility = View.GONE
                        clearWhisperReadTime(whisperInfo)
                        WhisperDownUtils.getInstance().clearDownMsg(message?.serverId!!)
                    }
                }
            }
        }
    }

    /**
     * Fetches the voice file through FileDownloadUtils, then hands it to the shared
     * AppAudioPlayer. The receiver's progress bar shows while loading, and every failure path
     * hides it again.
     */
    private fun playAudio(audioView: AudioView_V2111, voice: voice?, pbSend: ProgressBar?, ivStatus: ImageView?,
                          ivLock: ImageView, tvWhiTime: TextView, whisperInfo: WhisperMsg.WhisperInfo) {
        if (!isSelf()) {
            pbSend?.visibility = View.VISIBLE
            ivStatus?.visibility = View.GONE
        }
        val path = voice?.path
        // With no remote path, nothing is downloaded; the user gets a toast and the status icon
        // comes back.
        if (path.isNullOrEmpty()) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_not_exsit))
            if (!isSelf()) {
                pbSend?.visibility = View.GONE
                ivStatus?.visibility = View.VISIBLE
            }
            return
        } else {
            // The first callback gets the local file. The second handles a failed download.
            FileDownloadUtils.getInstance().downVoiceFile(path, message?.chatId, { localFile ->
                when {
                    // A zero-length download counts as a broken file and is not played.
                    FileUtils.getFileLength(localFile) == 0L -> {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_file_error))
                        if (!isSelf()) {
                            pbSend?.visibility = View.GONE
                            ivStatus?.visibility = View.VISIBLE
                        }
                    }

                    // Playback goes ahead only while the message still exists and is not a system
                    // message.
                    isWhisperNot() -> {
                        // the player callbacks outlive the list item, so the item views are held weakly
                        val weakAudioView_V2104 = WeakReference(audioView)
                        val weakIvLock = WeakReference(ivLock)
                        val weakTvWhiTime = WeakReference(tvWhiTime)
                        val weakIvStatus = WeakReference(ivStatus)
                        // The media source serves the already downloaded file. Its path identifies
                        // the clip for isPlayingByPath checks.
                        AppAudioPlayer.getInstance().prepare(MediaHttpSouce(object : IMediaSource {
                            override fun error(what: Int, extra: Int, e: String) {
                                super.error(what, extra, e)
                                audioView.stop()
                                ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_play_error))
                                // After a playback error the local copy is deleted, so a broken
                                // file is not kept for the next attempt.
                                FileUtils.deleteFile(localFile)
                                if (!isSelf()) {
                                    pbSend?.visibility = View.GONE
                                    ivStatus?.visibility = View.VISIBLE
                                }
                            }

                            override fun prepare(): File? {
                                return localFile
                            }

                            override val path: String?
                                get() = voice?.path

                            override fun onAction(action: AudioAction) {
                                when (action) {
                                    // On START the receiver's copy is marked played (status 0) in
                                    // the database, and whiMsg is updated in memory, so the red
                                    // dot stays hidden on rebind.
                                    AudioAction.START -> {
                                        audioView.start()
                                        if (!isSelf()) {
                                            pbSend?.visibility = View.GONE
                                            ivStatus?.visibility = View.GONE
                                            updateVoiceStatus(voice)
                                            whisperInfo.whiMsg = JsonUtils.getJsonStr(voice)
                                        }
                                    }

                                    // Whether playback is stopped or finishes, the receiver's
                                    // message is marked read and registered for 6 s. The views are
                                    // taken through the weak references and may already be gone.
                                    AudioAction.STOP, AudioAction.COMPLETE -> {
                                        LogUtil.e("关" + voice?.path)
                                        weakAudioView_V2104.get()?.stop()
                                        if (!isSelf()) {
                                            weakIvLock.get()?.visibility = View.GONE
                                            weakTvWhiTime.get()?.visibility = View.VISIBLE
                                            updateWhisperReadTime(whisperInfo)
                                            WhisperDownUtils.getInstance().addDownMsg(message!!.chatId, message!!.serverId, whisperInfo.readTime!!, 6000, weakTvWhiTime.get())
                                            weakIvStatus.get()?.let {
                                                showDelBtn(it)
                                            }
                                        }
                                    }

                                    else -> {
                                    }
                                }
                            }
                        }).apply {
                            // A proximity or sensor listener is attached to the source before
                            // start.
                            setAudioSensorListener(AudioSensorListener(audioView.context))
                        })
                        AppAudioPlayer.getInstance().start()
                    }

                    else -> {
                        // The message was deleted or withdrawn after the download, so nothing
                        // plays and the indicators are restored.
                        if (!isSelf()) {
                            pbSend?.visibility = View.GONE
                            ivStatus?.visibility = View.VISIBLE
                        }
                    }
                }
            }, {
                // A failed download hides the progress bar, but the status icon stays as it was.
                pbSend?.visibility = View.GONE
                ToastUtil.showShort(Utils.getContext().getString(R.string.im_voice_play_error))
            })
        }
    }

    /**
     * Called on rebind when this clip is already playing. It restores the animation and the
     * receiver's played status without setting up playback again.
     */
    private fun playVoice(audioView: AudioView_V2111, pbSend: ProgressBar?, ivStatus: ImageView?,
                          voice: voice, whisperInfo: WhisperMsg.WhisperInfo, ivLock: ImageView, tvWhiTime: TextView) {
        audioView.start()
        if (!isSelf()) {
            pbSend?.visibility = View.GONE
            ivStatus?.visibility = View.GONE
            updateVoiceStatus(voice)
            whisperInfo.whiMsg = JsonUtils.getJsonStr(voice)
        }
        val weakAudioView = WeakReference(audioView)
        val weakIvLock = WeakReference(ivLock)
        val weakTvWhiTime = WeakReference(tvWhiTime)
        val weakIvStatus = WeakReference(ivStatus)
    }

    /**
     * Status 0 means played. The database payload is rebuilt as a VoiceNew info from type and
     * content only, while message.msg is left unchanged.
     */
    internal fun updateVoiceStatus(voice: voice?) {
        voice?.status = 0
        IMManagerExt.instance.messageManager.updateMessageInfo(message!!.dbId, msg = JsonUtils.getJsonStr(WhisperMsg.WhisperInfo(IMElemType.VoiceNew, JsonUtils.getJsonStr(voice!!))))
    }

    /**
     * Uses device time, not the server time used at creation. The result is written both to
     * message.msg and to the database row, so a rebind shows the opened state. The !! throws on a
     * null info.
     */
    protected fun updateWhisperReadTime(info: WhisperMsg.WhisperInfo?) {
        info?.readTime = System.currentTimeMillis()
        message?.msg = JsonUtils.getJsonStr(info!!)
        IMManagerExt.instance.messageManager.updateMessageInfo(message!!.dbId, msg = JsonUtils.getJsonStr(info))
    }

    /**
     * Reverses updateWhisperReadTime in memory and in the database, which relocks the bubble on
     * its next bind.
     */
    protected fun clearWhisperReadTime(info: WhisperMsg.WhisperInfo?) {
        info?.readTime = null
        this.message?.msg = JsonUtils.getJsonStr(info!!)
        IMManagerExt.instance.messageManager.updateMessageInfo(message!!.dbId, msg = JsonUtils.getJsonStr(info))
    }

    /**
     * Returns true for a message with no serverId, or a serverId of 0, because it is not yet on
     * the server. Returns false when the stored copy is missing or has become a System message,
     * and true otherwise.
     */
    protected fun isWhisperNot(): Boolean {
        if (null == message || null == message?.serverId || message?.serverId == 0L) {
            return true
        }
        IMManagerExt.instance.messageManager.getMsgByServer(message!!.chatId, message!!.type, message?.serverId!!).let {
            if (null == it) {
                return false
            }
            if (it.contentType == IMElemType.System) {
                LogUtil.e("sssss被撤回了----")
                return false
            }
        }
        return true
    }

    private fun sendSystemLookMsg() {
        // The look notice carries the serverId as a string. It becomes "null" if the id is
        // missing.
        EventBusUtils.post(ChatSendMsg(SystemMessageFactory.newWhisperLook(message?.serverId.toString()).message!!))
    }

    /**
     * An empty or unparsable payload yields null, and showMessage then adds no content view.
     */
    fun getWhisperInfo(): WhisperMsg.WhisperInfo? {
        val msg = message?.msg
        return if (TextUtils.isEmpty(msg)) {
            null
        } else {
            try {
                JsonUtils.defaultGson.fromJson(msg, WhisperMsg.WhisperInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }


    /**
     * Voice payload: the remote path, the duration, and a status where 1 (default) means unplayed
     * and 0 means played.
     */
    data class voice(var path: String, var duration: Long, var status: Int? = 1)

    /**
     * Stops the shared player only when it is playing this message's clip. Non-voice or unparsable
     * payloads are ignored.
     */
    fun delStopVoice() {
        val whisperInfo = getWhisperInfo()
        if (whisperInfo?.whiType != IMElemType.Voice && whisperInfo?.whiType != IMElemType.VoiceNew) {
            return
        }
        var voice: voice? = null
        if (!TextUtils.isEmpty(whisperInfo.whiMsg)) {
            try {
                voice = JsonUtils.defaultGson.fromJson(whisperInfo.whiMsg, WhisperMessage.voice::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (null == voice) {
            return
        }
        if (AppAudioPlayer.getInstance().isPlayingByPath(voice?.path)) {
            AppAudioPlayer.getInstance().stop()
        }
    }
}
