package com.jallalia.im.basic.bean

/**
 * The body of a sticker message: the sticker's address, its width and height, type 0 for an
 * animated (GIF) sticker.
 */
class MsgSticker(
    var url: String = "",
    var w: Int = 0,
    var h: Int = 0,
    var type: Int = 0
)
