package com.jallalia.im.basic.bean

/**
 * The body of a video message: the video's address, its length in seconds and its first frame.
 */
class MsgVideo(
    var videoPath: String = "",
    var duration: Int = 0,
    var snapshot: String = ""
)
