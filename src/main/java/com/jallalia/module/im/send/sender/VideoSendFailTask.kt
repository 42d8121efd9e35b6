/*
 * Wraps the video sender's timeout event so it runs as task().
 */
package com.jallalia.module.im.send.sender

internal class VideoSendFailTask(private val sender: IVideoSend) {
    operator fun invoke() {
        sender.eventEventMsgOutTime()
    }
}
