package com.jallalia.module.im.utils.audioplay

import java.io.File

/**
 * Something AppAudioPlayer plays: the file it gives (prepare runs off the main thread), the path
 * that names it, and where the player reports what it did.
 */
interface IMediaSource {

    /** The player could not play the file (MediaPlayer's what and extra). */
    fun error(what: Int, extra: Int, e: String) {}

    fun prepare(): File?

    val path: String?

    fun onAction(action: AudioAction)
}
