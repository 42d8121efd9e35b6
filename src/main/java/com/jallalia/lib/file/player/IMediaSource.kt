package com.jallalia.lib.file.player

/**
 * A file for FileAudioPlayer to play, and the listener of that playback.
 */
interface IMediaSource {

    /** The local path (or web address) of the audio file. */
    fun getPath(): String

    fun onAction(action: AudioAction)

    /** The playback position, in milliseconds; reported while playing. */
    fun onProgressUpdate(progress: Long)

    /** The length of the file, in milliseconds; reported once it is prepared. */
    fun duration(duration: Long)
}
