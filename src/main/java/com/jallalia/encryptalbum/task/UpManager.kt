package com.jallalia.encryptalbum.task

import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.UpdateAlbumFile
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.encryptalbum.cons.Cons
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Uploads picked files into an album: each is kept in AlbumManager as waiting and shown at once
 * (EventBus AlbumDetailBean), goes to the storage through the upload engine (UpEnum.ALBUM), is
 * recorded on the server (IMAlbumApi.albumItemAdd) and reported by UpdateAlbumFile.
 */
class UpManager private constructor() {

    companion object {
        private val single by lazy { UpManager() }

        @JvmStatic
        fun getInstance(): UpManager = single
    }

    /**
     * Uploads the file at path (type 100 picture, 200 video, width x height) into albumId;
     * isFirst: the album's first file, which becomes its cover.
     */
    fun uploadFileByBack(path: String, type: Int, albumId: Long, width: Int, height: Int, isFirst: Boolean) {
        val file = File(path)
        val bean = AlbumManager.getInstance().addAlbumFile(AlbumDetailBean(
            album_id = albumId, type = type, src = path, cover_src = path, size = file.length(),
            width = width, height = height, upload_at = TimeUtils.getServerMillis()
        ))
        val back = ProgressTask.getInstance().start(bean.dbId)
        post(bean)
        UpLoadClient.with().asUpEnum(UpEnum.ALBUM).path(path)
            .name("album/${bean.dbId}_${System.currentTimeMillis()}.${file.extension}")
            .progress { mLaunchJob(mMain) { back.update(it) } }
            .suss { res -> record(bean, res.url, isFirst) }
            .fail { finish(bean, UploadStatus.upFail, null) }
            .start()
    }

    /**
     * Adds a chat's file, already in the storage at url (type 100 picture, 200 video with its
     * snapshot and duration), to albumId; the Cons.UP_STATUS_* it ended with.
     */
    suspend fun uploadFileToMsg(
        albumId: Long, type: Int, url: String, snapshot: String = "", duration: Int = 0,
        size: Long = 0, width: Int = 0, height: Int = 0,
    ): Int = suspendCoroutine { cont ->
        val file = AlbumDetailBean(album_id = albumId, type = type, src = url,
            cover_src = if (type == 200) snapshot else url, size = size, width = width, height = height,
            video_len = duration.toLong())
        IMAlbumApi.albumItemAdd(file, false)
            .setOnSuss { _, _ -> cont.resume(Cons.UP_STATUS_SUSS) }
            .setOnFail { _, _, _ -> cont.resume(Cons.UP_STATUS_ERROR) }
    }

    private fun record(bean: AlbumDetailBean, url: String, isFirst: Boolean) {
        AlbumManager.getInstance().updateStatus(bean.dbId, UploadStatus.upSussData)
        val stored = AlbumDetailBean(album_id = bean.album_id, type = bean.type, src = url,
            cover_src = url, size = bean.size, width = bean.width, height = bean.height, video_len = bean.video_len)
        IMAlbumApi.albumItemAdd(stored, isFirst)
            .setOnSuss { data, _ -> finish(bean, UploadStatus.upSuss, data) }
            .setOnFail { _, _, _ -> finish(bean, UploadStatus.upFailData, null) }
    }

    /** The upload ended: a stored file leaves the local table, a failed one stays there. */
    private fun finish(bean: AlbumDetailBean, status: UploadStatus, stored: AlbumDetailBean?) {
        ProgressTask.getInstance().end(bean.dbId)
        if (status == UploadStatus.upSuss) AlbumManager.getInstance().delAlbumFileByDBIds(bean.dbId.toString())
        else AlbumManager.getInstance().updateStatus(bean.dbId, status)
        post(UpdateAlbumFile(bean.dbId, status, stored?.id, stored?.upload_at, bean.album_id))
    }

    private fun post(event: Any) {
        mLaunchJob(mMain) { EventBusUtils.post(event) }
    }
}
