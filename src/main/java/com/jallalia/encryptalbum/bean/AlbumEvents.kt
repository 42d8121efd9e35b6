package com.jallalia.encryptalbum.bean

import com.jallalia.encryptalbum.enum_.UploadStatus

/** EventBus: an album was created. */
class CreateAlbum(val album: AlbumBean)

/** EventBus: the album album_id was deleted. */
class DeleteAlbum(val album_id: Long)

/** EventBus: an album was renamed. */
class UpdateAlbum(val album: AlbumBean)

/** EventBus: files went from one album to another (to -1: they were deleted). */
class MoveItemAlbum(val from: Long, val to: Long)

/** EventBus: the upload of the local file dbId changed to status (serverId and upTime once stored). */
class UpdateAlbumFile(
    val dbId: Long,
    val status: UploadStatus,
    val serverId: Long?,
    val upTime: Long?,
    val album_id: Long
)

/** EventBus: the file id was deleted from the media pager. */
class EventPhotoDel(val id: Long)
