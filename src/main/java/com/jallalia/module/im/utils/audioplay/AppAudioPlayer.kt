package com.jallalia.module.im.utils.audioplay

import android.media.MediaPlayer
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's one voice player, on android.media.MediaPlayer: one source at a time; preparing
 * another stops the one playing.
 */
class AppAudioPlayer private constructor() {

    private var player: MediaPlayer? = null
    private var source: IMediaSource? = null
    private var paused = false

    /**
     * The source start() plays; the one playing is stopped.
     */
    fun prepare(source: IMediaSource) {
        stop()
        this.source = source
    }

    /**
     * Plays the prepared source from position ms: its file is got off the main thread.
     */
    fun start(position: Long = 0) {
        val src = source ?: return
        mLaunchJob(mMain) {
            val file = withContext(Dispatchers.IO) {
                try {
                    src.prepare()
                } catch (e: Exception) {
                    null
                }
            }
            if (source !== src) return@mLaunchJob
            if (file == null || !file.exists()) {
                source = null
                src.error(0, 0, "no file")
                return@mLaunchJob
            }
            val mp = MediaPlayer()
            try {
                mp.setDataSource(file.path)
                mp.setOnCompletionListener {
                    if (player === mp) release()
                    src.onAction(AudioAction.COMPLETE)
                }
                mp.setOnErrorListener { _, what, extra ->
                    if (player === mp) release()
                    src.error(what, extra, "MediaPlayer error $what $extra")
                    true
                }
                mp.prepare()
                if (position > 0) mp.seekTo(position.toInt())
                mp.start()
                player = mp
                paused = false
                src.onAction(AudioAction.START)
            } catch (e: Exception) {
                Mloger.e("语音播放失败 ${src.path} $e")
                mp.release()
                source = null
                src.error(0, 0, e.toString())
            }
        }
    }

    fun pause() {
        val mp = player ?: return
        if (mp.isPlaying) {
            mp.pause()
            paused = true
        }
    }

    fun resume() {
        val mp = player ?: return
        if (paused) {
            mp.start()
            paused = false
        }
    }

    /**
     * Stops what is playing (or paused); its source hears STOP.
     */
    fun stop() {
        val src = source
        val had = player != null
        release()
        if (had) src?.onAction(AudioAction.STOP)
    }

    fun seekTo(position: Long) {
        player?.seekTo(position.toInt())
    }

    /** Where in the current source it is, in ms; null when nothing is loaded. */
    fun getCurrentPosition(): Long? = player?.currentPosition?.toLong()

    fun getCurrentPath(): String? = if (player != null) source?.path else null

    fun isPaused(): Boolean = player != null && paused

    /**
     * Whether the source of path is loaded (playing or paused).
     */
    fun isPlayingByPath(path: String?): Boolean = path != null && player != null && source?.path == path

    private fun release() {
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
            }
            it.release()
        }
        player = null
        source = null
        paused = false
    }

    companion object {
        @JvmField
        val instance = AppAudioPlayer()

        @JvmStatic
        fun getInstance() = instance
    }
}
