package com.jallalia.im.basic.bean

/**
 * The body of an image message (ImageNew): the image's address, its width and height (0 until they
 * are known), its size in bytes and o, 1 when the original image was sent.
 */
class MsgImage(
    var url: String = "",
    var w: Int = 0,
    var h: Int = 0,
    var size: Long = 0,
    var o: Int = 0
) {
    // The size under its short name
    val s: Long get() = size
}
