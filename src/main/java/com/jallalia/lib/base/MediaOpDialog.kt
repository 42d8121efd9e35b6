/*
 * Builds the menu step by step: each add or setter returns the same dialog, so calls chain, and
 * show turns the collected rows into a CenterListDialog. A click's row index is looked up in items
 * to find its type. That type then decides between forwarding, downloading or calling
 * elseListener.
 */
package com.jallalia.lib.base

import android.app.Activity
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.R
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.bean.AlbumInfo
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.show
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.jallalia.utlis.ToastUtil
import java.io.File

/**
 * The long-press menu of a picture or video: the rows added, in order. "Send to friend" forwards
 * the file into chats (IIMCache.forwardAlbum), "Save" downloads it into the app's Pictures folder;
 * a row added with addItem, and collect, encrypt album and edit (TYPE_*), report their type to
 * elseListener.
 */
class MediaOpDialog(private val activity: Activity) {

    /**
     * The row types that elseListener receives. Callers compare against these values, so each one
     * has to stay distinct.
     */
    companion object {
        const val TYPE_SEND = 1
        const val TYPE_COLLECT = 2
        const val TYPE_ENCRYPT_ALBUM = 3
        const val TYPE_SAVE = 4
        const val TYPE_EDIT = 5
        const val TYPE_LOCATE = -7
    }

    /**
     * Rows in the order they were added. The dialog's row at position i is items[i], and that
     * index is how a click finds its type.
     */
    private val items = mutableListOf<Pair<ItemCenterList, Int>>()
    /**
     * Stays null until elseListener is set; until then a click on a row that is neither send nor
     * save does nothing.
     */
    private var elseListener: ((Int) -> Unit)? = null
    private var senderId = 0L
    /**
     * The media fields below are read only when send or save is clicked.
     */
    private var url = ""
    private var isVideo = false
    private var snapshotUrl = ""
    private var duration = 0L
    private var size = 0L
    private var width = 0
    private var height = 0

    /**
     * Looks the label up with activity.getString as soon as the row is added.
     */
    private fun add(res: Int, type: Int) = addItem(ItemCenterList(activity.getString(res)), type)

    fun addSendToFriend() = add(R.string.media_op_send_to_friend, TYPE_SEND)
    fun addCollect() = add(R.string.media_op_collect, TYPE_COLLECT)
    fun addEncryptAlbum() = add(R.string.media_op_encrypt_album, TYPE_ENCRYPT_ALBUM)
    fun addSave() = add(R.string.media_op_save, TYPE_SAVE)
    fun addEdit() = add(R.string.media_op_edit, TYPE_EDIT)
    fun addLocate() = add(R.string.media_op_locate, TYPE_LOCATE)

    /**
     * Appends without checking for repeats, so a type added twice shows as two rows.
     */
    fun addItem(item: ItemCenterList, type: Int) = apply { items.add(item to type) }
    fun senderId(id: Long) = apply { senderId = id }
    fun url(url: String) = apply { this.url = url }
    fun isVideo(video: Boolean) = apply { isVideo = video }
    /**
     * Writes the same flag as isVideo, and the last call wins: isVideo(true).isImage(true) leaves
     * isVideo false.
     */
    fun isImage(image: Boolean) = apply { isVideo = !image }
    fun snapshotUrl(url: String) = apply { snapshotUrl = url }
    fun duration(duration: Long) = apply { this.duration = duration }
    fun size(size: Long) = apply { this.size = size }
    fun width(width: Int) = apply { this.width = width }
    fun height(height: Int) = apply { this.height = height }
    fun elseListener(listener: (Int) -> Unit) = apply { elseListener = listener }

    /**
     * Sends the title and icon pairs in items order. It passes null when activity is not an
     * AppCompatActivity.
     */
    fun show(): BaseNiceDialog =
        CenterListDialog(true)
            .setContent(*items.map { it.first.title to it.first.icon }.toTypedArray())
            .setItemProListener { index, _ ->
                val type = items[index].second
                if (type == TYPE_SEND) {
                    // Uses type 200 for a video and 100 for a picture, as in AlbumInfo.
                    val info = AlbumInfo(if (isVideo) 200 else 100, url, size, width, height, snapshotUrl, duration)
                    // When getIMCache returns null, nothing is forwarded.
                    AroProviderUtils.getInstance().getIMCache()?.forwardAlbum(activity, mutableListOf(info)) {}
                } else if (type == TYPE_SAVE) {
                    // The file is named after the url's last path segment: for example,
                    // ".../a/b.jpg" is saved as b.jpg.
                    val target = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), url.substringAfterLast('/'))
                    FileDownloadUtils.getInstance().downFile(url, target,
                        { ToastUtil.showShort(activity.getString(R.string.media_op_saved)) },
                        { ToastUtil.showShort(activity.getString(R.string.media_op_save_failed)) })
                } else {
                    // TYPE_SEND and TYPE_SAVE never reach this line.
                    elseListener?.invoke(type)
                }
            }
            .show(activity as? AppCompatActivity)
}
