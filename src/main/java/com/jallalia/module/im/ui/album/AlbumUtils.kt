/*
 * Saves album images to the device or forwards them into chat. save starts one Glide download per
 * BeanImg and shows its toast right away, before any download finishes. Each finished download is
 * copied into a Download folder on external storage under a unique timestamp name. Below Android
 * 10 the copy is also inserted into MediaStore, and on every version a media-scanner broadcast is
 * sent for it. showForwarDialog passes a copy of the list to ChatForwardOrMergeUtil with
 * forward-share mode on and an empty callback.
 */
package com.jallalia.module.im.ui.album

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.utils.ChatForwardOrMergeUtil
import com.jallalia.utlis.ToastUtil
import java.io.File

object AlbumUtils {

    fun showForwarDialog(context: Context, list: List<BeanImg>) {
        val replyMsgToImageOrVideoMessage = replyMsgToImageOrVideoMessage(list)
        ChatForwardOrMergeUtil.getInstant().setForwardShareMessage(true).forwardAlbum(
            context,
            replyMsgToImageOrVideoMessage
        ) { }
    }

    /**
     * Builds a new list holding the same BeanImg objects in the same order.
     */
    private fun replyMsgToImageOrVideoMessage(messages: List<BeanImg>): List<BeanImg> {
        val avatarList = java.util.ArrayList<BeanImg>()
        for (imgMessage in messages) {
            avatarList.add(imgMessage)

        }
        return avatarList

    }

    fun save(context: Context, picks: List<BeanImg>) {
        for (beanImg in picks) {
            saveImage(context, beanImg.image)
        }
        // The toast appears before the asynchronous downloads finish, so it does not confirm that
        // any file was written.
        ToastUtil.showShort(StringUtils.getString(R.string.im_save_to_album))
    }

    private fun saveImage(context: Context, url: String) {
        GlideApp
            .with(context)
            .downloadOnly()
            .load(url)
            .into(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    //判斷是不是gif


                    saveBitmap(context, resource, url.contains(".gif"))
                }
            })
    }

    private fun saveBitmap(
        context: Context,
        resource: File,
        gif: Boolean
    ) {
        val appDir =
            File(Environment.getExternalStorageDirectory(), "Download")
        if (!appDir.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            appDir.mkdir()
        }
        // Name is the current time in milliseconds, e.g. "<millis>.jpg" or "<millis>.gif",
        // counted up while a file with that name already exists.
        val ext = if (gif) "gif" else "jpg"
        var stamp = System.currentTimeMillis()
        while (File(appDir, "$stamp.$ext").exists()) stamp++
        val fileName = "$stamp.$ext"
        // file and file1 point to the same path; the copy goes through file1 and the MediaStore
        // row uses file.
        val file = File(appDir, fileName)
        val file1 = File(appDir, fileName)
        FileUtils.copy(resource, file1)

        // Registers the copy's absolute path in MediaStore, which from Android 10 on refuses a
        // path (_data); the broadcast below asks the media scanner to index it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DATA, file.absolutePath)
            values.put(MediaStore.MediaColumns.MIME_TYPE, if (gif) "image/gif" else "image/jpeg")
            context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
        }
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file1.path))
        context.sendBroadcast(intent)

    }


}
