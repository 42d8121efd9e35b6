package com.jallalia.lib.bean

/** A file of the encrypted album as it is forwarded into a chat: type 100 picture, 200 video. */
class AlbumInfo(
    val type: Int,
    val src: String,
    val size: Long,
    val width: Int,
    val height: Int,
    val cover_src: String,
    val video_len: Long
)
