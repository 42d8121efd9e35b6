package com.jallalia.lib.sticket.bean

import java.io.Serializable

/**
 * A custom sticker of the user, as the server keeps it: its place in the user's list (sort), id,
 * picture address, the picture's MD5 (no picture is added twice), size and when it was added. The
 * bean with an empty url stands for the "add" cell. Posted on the event bus when the list changed.
 */
data class EmojiBean(
    var sort: Int = 0,
    var id: Long = 0L,
    var url: String = "",
    var url_md5: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var create_time: String = ""
) : Serializable
