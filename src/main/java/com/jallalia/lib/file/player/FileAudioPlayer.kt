package com.jallalia.lib.file.player

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.tencent.mars.xlog.Mloger

/**
 * Plays one audio file at a time over android.media.MediaPlayer: prepare(source) opens the file,
 * then start, pause, resume, seekTo and stop drive it. The source hears each action, the length,
 * and the position while playing (unless the progress listener is removed, as during a drag).
 */
class FileAudioPlayer private constructor() {

    companion object {
        val instance: FileAudioPlayer by lazy { FileAudioPlayer() }

        /** How often the position is reported while playing. */
        private const val PROGRESS_INTERVAL = 200L
    }

    private var player: MediaPlayer? = null
    private var source: IMediaSource? = null
    private var completed = false
    private var progressEnabled = true

    private val handler = Handler(Looper.getMainLooper())

    private val progressTask = object : Runnable {
        override fun run() {
            val mp = player ?: return
            if (!progressEnabled || !mp.isPlaying) return
            source?.onProgressUpdate(mp.currentPosition.toLong())
            handler.postDelayed(this, PROGRESS_INTERVAL)
        }
    }

    /**
     * Lets go of the file being played, if any, and opens the file of source; its length is
     * reported when it is ready. A file that cannot be opened is reported as STOP.
     */
    fun prepare(source: IMediaSource) {
        release()
        this.source = source
        completed = false
        progressEnabled = true
        val mp = MediaPlayer()
        try {
            mp.setDataSource(source.getPath())
            mp.setOnCompletionListener {
                completed = true
                handler.removeCallbacks(progressTask)
                this.source?.onProgressUpdate(it.duration.toLong())
                this.source?.onAction(AudioAction.COMPLETE)
            }
            mp.prepare()
        } catch (e: Exception) {
            Mloger.e("FileAudioPlayer: cannot open ${source.getPath()}: $e")
            mp.release()
            this.source = null
            source.onAction(AudioAction.STOP)
            return
        }
        player = mp
        source.duration(mp.duration.toLong())
    }

    /** Starts the prepared file from its start. */
    fun start() {
        val mp = player ?: return
        completed = false
        mp.start()
        source?.onAction(AudioAction.START)
        startProgress()
    }

    fun pause() {
        val mp = player ?: return
        if (!mp.isPlaying) return
        mp.pause()
        handler.removeCallbacks(progressTask)
        source?.onAction(AudioAction.PAUSE)
    }

    /** Goes on from the paused position; a file that has played to its end plays again from the start. */
    fun resume() {
        val mp = player ?: return
        if (mp.isPlaying) return
        val replay = completed
        completed = false
        mp.start()
        source?.onAction(if (replay) AudioAction.REPLAY else AudioAction.RESUME)
        startProgress()
    }

    /** Stops playback and lets go of the file. */
    fun stop() {
        val current = source ?: return
        release()
        current.onAction(AudioAction.STOP)
    }

    /** Moves the playback position to position milliseconds. */
    fun seekTo(position: Long) {
        val mp = player ?: return
        mp.seekTo(position.toInt())
        completed = false
    }

    /** Whether the player holds (playing or paused) the file at path. */
    fun isPlayingByPath(path: String): Boolean = player != null && source?.getPath() == path

    /** Reports the position again while playing. */
    fun addExoProgressListener() {
        progressEnabled = true
        startProgress()
    }

    /** Stops reporting the position (playback goes on). */
    fun removeExoProgressListener() {
        progressEnabled = false
        handler.removeCallbacks(progressTask)
    }

    private fun startProgress() {
        handler.removeCallbacks(progressTask)
        if (progressEnabled) handler.post(progressTask)
    }

    private fun release() {
        handler.removeCallbacks(progressTask)
        player?.release()
        player = null
        source = null
        completed = false
    }
}
