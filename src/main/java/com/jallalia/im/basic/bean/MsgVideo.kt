package com.jallalia.im.basic.bean

/**
 * The body of a video message: the video's address, its length in milliseconds and its first
 * frame; w and h the frame's size once it is known (0 until then).
 */
class MsgVideo(
    var videoPath: String = "",
    var duration: Int = 0,
    var snapshot: String = ""
) {
    var w: Int = 0
    var h: Int = 0

    constructor(url: String, len: Int, snapshot_url: String, height: Int, width: Int) : this(url, len, snapshot_url) {
        w = width
        h = height
    }
}
