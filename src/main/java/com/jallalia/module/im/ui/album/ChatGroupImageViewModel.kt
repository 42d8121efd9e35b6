package com.jallalia.module.im.ui.album

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.sticket.ui.finalPath
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.module.im.http.GroupAlbumApi
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

/**
 * The group album's data, shared by the album screen's fragments: the uploads (photoDatas), the
 * photos picked for the next upload (selectPhotos) and the state of an upload, a delete and a
 * forward's check.
 */
class ChatGroupImageViewModel : ViewModel() {

    sealed class UploadStatus {
        /** count photos are being uploaded. */
        class StartUpload(val count: Int) : UploadStatus()

        object FinishUpload : UploadStatus()

        /** The upload failed with the server's code (402, 407: the album is closed to the user). */
        class FailUpload(val code: Int) : UploadStatus()
    }

    val photoDatas: LiveData<List<BeanGroupAlbum>> = MutableLiveData()

    /** 200: the picker may open again; 402: the album is closed to the user. 0 after setUploadState. */
    val uploadState: LiveData<Int> = MutableLiveData()

    val uploadStatus: LiveData<UploadStatus> = MutableLiveData()

    /** The photos deleted. */
    val deleteState: LiveData<List<BeanImg>> = MutableLiveData()

    /** 200: the photos to forward are all there; 402: one is gone. */
    val forwardState: LiveData<Int> = MutableLiveData()

    val selectPhotos = mutableListOf<LocalMedia>()

    fun setUploadState() {
        (uploadState as MutableLiveData).value = 0
    }

    fun albumList(groupId: Long) {
        GroupAlbumApi.albumList(groupId).setOnSuss { list, _ ->
            (photoDatas as MutableLiveData).value = list ?: emptyList()
        }
    }

    fun addSelectPhoto(list: List<LocalMedia>) {
        selectPhotos.clear()
        selectPhotos.addAll(list)
    }

    fun checkPhotosExist(groupId: Long, albumIds: Set<Long>, ids: List<Long>) {
        GroupAlbumApi.albumCheck(groupId, albumIds, ids)
            .setOnSuss { _, _ -> (forwardState as MutableLiveData).value = 200 }
            .setOnFail { code, _, _ -> (forwardState as MutableLiveData).value = code }
    }

    fun deleteAlbum(groupId: Long, picks: List<BeanImg>, albumIds: Set<Long>, ids: List<Long>) {
        val deleted = picks.toList()
        GroupAlbumApi.albumDelete(groupId, albumIds, ids).setOnSuss { _, _ ->
            (deleteState as MutableLiveData).value = deleted
        }
    }

    /**
     * Uploads the photos to the storage one by one, then adds them to the group's album with text;
     * sizeKB is their size in all.
     */
    fun startUpload(list: List<LocalMedia>, chatId: Long, sizeKB: Long, text: String) {
        val medias = list.toList()
        selectPhotos.clear()
        val status = uploadStatus as MutableLiveData
        status.value = UploadStatus.StartUpload(medias.size)
        val images = mutableListOf<Map<String, Any>>()
        fun next(i: Int) {
            if (i == medias.size) {
                GroupAlbumApi.albumAdd(chatId, text, images)
                    .setOnSuss { _, _ -> status.value = UploadStatus.FinishUpload }
                    .setOnFail { code, _, _ -> status.value = UploadStatus.FailUpload(code) }
                return
            }
            val media = medias[i]
            UpLoadClient.with().asUpEnum(UpEnum.GROUP_ALBUM).path(media.finalPath).name(File(media.finalPath).name)
                .suss {
                    images.add(mapOf("image" to it.url, "width" to media.width, "height" to media.height))
                    android.os.Handler(android.os.Looper.getMainLooper()).post { next(i + 1) }
                }
                .fail { android.os.Handler(android.os.Looper.getMainLooper()).post { status.value = UploadStatus.FailUpload(0) } }
                .start()
        }
        next(0)
    }
}
