package com.jallalia.module.im.utils

import android.os.Handler
import android.os.Looper
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseVoiceMessage
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.AudioSensorListener
import com.jallalia.module.im.utils.audioplay.IMediaSource
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import java.io.File

/**
 * Plays the chat's voice messages through AppAudioPlayer: fetches the voice, remembers where each
 * one was left (a dragged bar, a pause) and shows the playing one's progress in its bubble.
 */
class AudioOrderPlayer private constructor() {

    private val positions = HashMap<String, Long>()
    private var current: BaseVoiceMessage? = null
    private var progressOn = true
    private val handler = Handler(Looper.getMainLooper())

    private val ticker = object : Runnable {
        override fun run() {
            val msg = current ?: return
            val path = msg.getVoice()?.path ?: return
            val pos = AppAudioPlayer.getInstance().getCurrentPosition() ?: return
            positions[path] = pos
            if (progressOn && msg is VoiceMessage216) {
                msg.audioView?.setDuration(msg.getVoice()?.duration ?: 0L, pos)
            }
            handler.postDelayed(this, PROGRESS_MS)
        }
    }

    /**
     * Plays msg's voice, from where it was left.
     */
    fun play(msg: BaseVoiceMessage) {
        val path = msg.getVoice()?.path
        if (path.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.im_voice_play_error)
            return
        }
        stop()
        FileDownloadUtils.getInstance().downVoiceFile(path, msg.message?.chatId, { file ->
            val source = MediaHttpSouce(VoiceSource(msg, path, file))
            source.setAudioSensorListener(AudioSensorListener(Utils.getContext()))
            AppAudioPlayer.getInstance().prepare(source)
            AppAudioPlayer.getInstance().start(positions[path] ?: 0L)
        }, {
            ToastUtil.showShort(R.string.im_voice_play_error)
            msg.onStopPlay()
        })
    }

    fun pause() {
        AppAudioPlayer.getInstance().pause()
        handler.removeCallbacks(ticker)
    }

    fun resume() {
        AppAudioPlayer.getInstance().resume()
        handler.removeCallbacks(ticker)
        handler.post(ticker)
    }

    fun stop() {
        AppAudioPlayer.getInstance().stop()
    }

    /**
     * The voice of path goes on from position ms when it plays (again).
     */
    fun seekTo(path: String, position: Long) {
        positions[path] = position
    }

    /** Where the voice of path was left, in ms; null when it was not played. */
    fun getPositionByPath(path: String?): Long = path?.let { positions[it] } ?: 0L

    /**
     * msg's voice counts as heard: its unread mark goes, here and in the database.
     */
    fun updateVoiceAsRead(msg: BaseVoiceMessage) {
        val message = msg.message ?: return
        message.msgReadStatusMark = IMConstant.MSG_READ_STATUS_HAVE
        IMManagerExt.getInstance().messageManager.updateMessageInfo(message.dbId, readStatus = IMConstant.MSG_READ_STATUS_HAVE)
    }

    /** The playing bubble shows its progress again (after a drag of its bar). */
    fun addExoProgressListener() {
        progressOn = true
    }

    /** The playing bubble stops following the progress (while its bar is dragged). */
    fun removeExoProgressListener() {
        progressOn = false
    }

    /**
     * Plays a voice that is not a chat message (a group-send record), telling it its state
     * (VOICE_PLAYING while it plays), progress and end.
     */
    fun dealWithNormalVoice(voice: IVoicePlay) {
        val path = voice.getVoice()?.path
        if (path.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.im_voice_play_error)
            return
        }
        stop()
        FileDownloadUtils.getInstance().downVoiceFile(path, null, { file ->
            AppAudioPlayer.getInstance().prepare(PlaySource(voice, path, file))
            AppAudioPlayer.getInstance().start(positions[path] ?: 0L)
        }, {
            ToastUtil.showShort(R.string.im_voice_play_error)
            voice.onStopPlay()
        })
    }

    /** Stops the voice and forgets where each was left (the rows that showed them are gone). */
    fun release() {
        stop()
        handler.removeCallbacks(playTicker)
        playing = null
        positions.clear()
    }

    /** A voice played by dealWithNormalVoice. */
    interface IVoicePlay {
        fun getId(): Long
        fun setAudioStatus(status: Int)
        fun getVoice(): MsgVoice?
        fun onStopPlay()
        fun onCompletePlay()
        fun setProgress(progress: Long)
    }

    private var playing: IVoicePlay? = null

    private val playTicker = object : Runnable {
        override fun run() {
            val voice = playing ?: return
            val pos = AppAudioPlayer.getInstance().getCurrentPosition() ?: return
            voice.getVoice()?.path?.let { positions[it] = pos }
            voice.setProgress(pos)
            handler.postDelayed(this, PROGRESS_MS)
        }
    }

    private inner class PlaySource(private val voice: IVoicePlay, override val path: String, private val file: File) : IMediaSource {

        override fun prepare(): File = file

        override fun error(what: Int, extra: Int, e: String) = end(VOICE_FAIL) { voice.onStopPlay() }

        override fun onAction(action: AudioAction) {
            when (action) {
                AudioAction.START -> {
                    playing = voice
                    voice.setAudioStatus(VOICE_PLAYING)
                    handler.removeCallbacks(playTicker)
                    handler.post(playTicker)
                }
                AudioAction.STOP -> end(VOICE_NORMAL) { voice.onStopPlay() }
                AudioAction.COMPLETE -> end(VOICE_NORMAL) {
                    positions.remove(path)
                    voice.onCompletePlay()
                }
                else -> {}
            }
        }

        private fun end(status: Int, then: () -> Unit) {
            handler.removeCallbacks(playTicker)
            if (playing === voice) playing = null
            voice.setAudioStatus(status)
            then()
        }
    }

    private inner class VoiceSource(
        private val msg: BaseVoiceMessage,
        override val path: String,
        private val file: File
    ) : IMediaSource {

        override fun prepare(): File = file

        override fun error(what: Int, extra: Int, e: String) {
            handler.removeCallbacks(ticker)
            if (current === msg) current = null
            ToastUtil.showShort(R.string.im_voice_play_error)
            msg.onStopPlay()
        }

        override fun onAction(action: AudioAction) {
            when (action) {
                AudioAction.START -> {
                    current = msg
                    handler.removeCallbacks(ticker)
                    handler.post(ticker)
                }
                AudioAction.STOP -> {
                    handler.removeCallbacks(ticker)
                    if (current === msg) current = null
                    msg.onStopPlay()
                }
                AudioAction.COMPLETE -> {
                    handler.removeCallbacks(ticker)
                    if (current === msg) current = null
                    positions.remove(path)
                    msg.onCompletePlay()
                }
            }
        }
    }

    companion object {
        private const val PROGRESS_MS = 100L

        // an IVoicePlay's states (the group-send voice row's VOICE_NOMARL, VOICE_PLAYING, VOICE_FAIL)
        private const val VOICE_NORMAL = 0
        private const val VOICE_PLAYING = 2
        private const val VOICE_FAIL = 4

        @JvmField
        val instance = AudioOrderPlayer()

        @JvmStatic
        fun getInstance() = instance
    }
}
