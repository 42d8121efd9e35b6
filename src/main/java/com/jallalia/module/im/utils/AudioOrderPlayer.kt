package com.jallalia.module.im.utils

import android.os.Handler
import android.os.Looper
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

        @JvmField
        val instance = AudioOrderPlayer()

        @JvmStatic
        fun getInstance() = instance
    }
}
