package com.jallalia.encryptalbum.bean

import java.io.Serializable

/**
 * One album of the signed-in user as the server keeps it: size counts its uploaded files,
 * local_size the files still on this device waiting for upload. The no-argument bean (id -1) is
 * the list's "create album" row.
 */
class AlbumBean(
    var id: Long = -1,
    var name: String = "",
    var type: Int = 0,
    var size: Int = 0,
    var local_size: Int = 0,
    var update_at: Long = 0
) : Serializable

/**
 * A row of the album list: the album with the time of its newest upload, its cover (the first
 * file uploaded into it) and whether it is the default or a shared album (1) or not (0).
 */
class AlbumParentBean(
    var album: AlbumBean? = null,
    var cover: String? = null,
    var upload_at: Long = 0,
    var is_share: Int = 0,
    var is_default: Int = 0
) : Serializable

/** A page of a list: meta.current_page and its items. */
class AlbumListBean<T>(var meta: Meta? = null, var items: MutableList<T>? = null) {
    class Meta(var current_page: Int = 1)
}

/** The counts of the user's private albums: how many albums and how many files in all. */
class AlbumCate(var private_i: Private? = null) {
    class Private(var album_num: Int = 0, var total_item_num: Int = 0)
}
