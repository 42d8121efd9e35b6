package com.jallalia.im.basic.bean

/**
 * The body of a group-album notice: how many photos were added and the cover to show.
 */
class MsgGroupAlbum(
    var count: Int = 0,
    var cover: String = ""
)
