package com.jallalia.encryptalbum.bean

import com.jallalia.encryptalbum.enum_.UploadStatus
import java.io.Serializable

/**
 * One file of an album: type 100 a picture, 200 a video; src the file, cover_src a video's
 * cover; status 50 marks a file the server judged illegal. id is the server's id (0 while the
 * file is only on this device), dbId the local row of a file this device uploads.
 */
class AlbumDetailBean(
    var id: Long = 0,
    var dbId: Long = 0,
    var album_id: Long = 0,
    var type: Int = 100,
    var size: Long = 0,
    var src: String = "",
    var cover_src: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var video_len: Long = 0,
    var upload_at: Long = 0,
    var date_str: String = "",
    var uploadStatus: UploadStatus? = null,
    var status: Int = 0
) : Serializable

/** The files of one day: header carries the day (date_str, upload_at). */
class GroupEntity(var header: AlbumDetailBean, var childs: MutableList<AlbumDetailBean>)
