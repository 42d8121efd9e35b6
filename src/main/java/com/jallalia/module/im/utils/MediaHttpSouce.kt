package com.jallalia.module.im.utils

import com.jallalia.module.im.utils.audioplay.AudioAction
import com.jallalia.module.im.utils.audioplay.AudioSensorListener
import com.jallalia.module.im.utils.audioplay.IMediaSource
import java.io.File

/**
 * A voice from the chat as AppAudioPlayer plays it: the given source, with the ear sensor switched
 * on while it plays.
 */
class MediaHttpSouce(private val source: IMediaSource) : IMediaSource {

    private var sensorListener: AudioSensorListener? = null

    fun setAudioSensorListener(listener: AudioSensorListener?) {
        sensorListener = listener
    }

    override fun error(what: Int, extra: Int, e: String) {
        sensorListener?.unregister()
        source.error(what, extra, e)
    }

    override fun prepare(): File? = source.prepare()

    override val path: String?
        get() = source.path

    override fun onAction(action: AudioAction) {
        if (action == AudioAction.START) sensorListener?.register() else sensorListener?.unregister()
        source.onAction(action)
    }
}
