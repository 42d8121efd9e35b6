/*
 * Handles the image editor's complete action. onCompleteClicked picks a timestamped JPEG path
 * under the cache directory and shows a bottom dialog with forward, favorite, save and cancel. A
 * choice passes the bitmap to an AsyncTask, which writes the JPEG to that path in the background.
 * When the task returns a bitmap, finish acts on the choice: save copies the bitmap to the
 * gallery, forward queues an image message built from the cached file, and favorite uploads that
 * file and records it in the IM cache. mContext and mSavePath are set in onCompleteClicked and
 * read later by the task and finish, so onCompleteClicked has to run first.
 */
package com.jallalia.module.im.listener

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.AsyncTask
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.extend.show
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.image.ImageInfo
import com.tencent.mars.xlog.Mloger
import me.kareluo.imaging.callback.OnCompleteCallback
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

class ImageEditCompleteCallback : OnCompleteCallback, Serializable {

    /**
     * Stays null until onCompleteClicked runs. While it is null, finish skips the gallery save and
     * the forward, and closes nothing.
     */
    private var mContext: AppCompatActivity? = null

    /**
     * Gets a new millisecond-timestamp name on each complete click, so later clicks write new
     * files instead of overwriting. Forward and favorite read the file at this path after the task
     * has written it.
     */
    private var mSavePath: String = ""
    /**
     * Holds at most one compose task. A new choice cancels the one still running.
     */
    private var imageComposeTask: ImageComposeTask? = null

    override fun onCompleteClicked(context: AppCompatActivity, bitmap: Bitmap) {
        mSavePath = SDCacheHelper.getInstance().saveCacheImagePath + "/" + System.currentTimeMillis() + ".jpg"
        mContext = context
        val dialog = NiceDialog.init().setLayoutId(R.layout.dialog_chat_image)
        // Each click handler sets this before calling imageCompose: 0 means save, 1 forward, 2
        // favorite. Cancel leaves it unused.
        var operation = 0
        Mloger.d("onCompleteClicked = $dialog = $operation")
        dialog?.setConvertListener(object :
            ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {

                holder.setLayoutParentRadius(R.id.qmui_ll, 16)
                val tvEdit = holder.getView<TextView>(R.id.tv_edit)
                // Hides the edit and scan entries of the shared dialog layout, leaving forward,
                // favorite, save and cancel.
                tvEdit.visibility = View.GONE
                val tvScan = holder.getView<TextView>(R.id.tv_scan)
                tvScan.visibility = View.GONE

                holder.setOnClickListener(R.id.tv_forward) {
                    operation = 1
                    imageCompose(operation, bitmap)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_favorite) {
                    operation = 2
                    imageCompose(operation, bitmap)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_save) {
                    operation = 0
                    imageCompose(operation, bitmap)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_cancel) {
                    dialog.dismiss()
                }
            }
        })?.setShowBottom(true)?.show(context)

    }

    /**
     * @param operation 保存操作
     * 压缩图片生成（JPEG，质量80）
     */
    private fun imageCompose(operation: Int, bitmap: Bitmap) {
        LogUtil.d("imageCompose = $bitmap = $operation")
        val path = mSavePath
        val file = File(path)
        val parentFile = file.parentFile
        // Creates the cache directory if it is missing, so FileOutputStream can open the path. The
        // mkdirs result is ignored; a failure shows up as FileNotFoundException inside the task.
        parentFile?.mkdirs()
        // cancel(true) may interrupt a previous task that is still running. The new task writes to
        // the same mSavePath.
        imageComposeTask?.cancel(true)
        imageComposeTask = ImageComposeTask(operation)
        // Parameters are passed as Any: index 0 is the path and index 1 the bitmap, matching the
        // casts in doInBackground.
        imageComposeTask!!.execute(path, bitmap)
    }

    @SuppressLint("StaticFieldLeak")
    inner class ImageComposeTask(private val operation: Int) : AsyncTask<Any, Void, Bitmap>() {
        private var mPath: String? = null
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            // Null when the second parameter was not a Bitmap, or when the JPEG could not be
            // written for forward or favorite; then no save, forward or favorite happens.
            result?.let {
                finish(it, operation)
            }
        }

        override fun doInBackground(vararg params: Any?): Bitmap? {
            // A hard cast, so a first parameter that is not a String throws on the background
            // thread.
            mPath = params[0] as String
            val bitmap = params[1] as? Bitmap
            bitmap?.let {
                var output: FileOutputStream? = null
                try {
                    output = FileOutputStream(mPath!!)
                    // Quality 80 JPEG. Save uses the bitmap itself, so it is returned even when
                    // the file could not be opened; forward and favorite need the file.
                    it.compress(Bitmap.CompressFormat.JPEG, 80, output)
                } catch (e: FileNotFoundException) {
                    // Save (0) instead falls through, prints the trace and still returns the
                    // bitmap.
                    if (operation != 0) {
                        return null
                    }
                    e.printStackTrace()
                } finally {
                    try {
                        output?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return bitmap
        }

    }

    /**
     * @param operation 保存、转发、收藏
     */
    private fun finish(editStatus: Bitmap, operation: Int) {

        // Operations other than 0, 1 and 2 do nothing.
        when (operation) {
            //保存图片
            0 -> {
                mContext?.let {
                    // Writes to saveImagePath, which is separate from the cache file in mSavePath.
                    ImageUtils.saveImageToGallery(it, editStatus, SDCacheHelper.getInstance().saveImagePath)
                    ToastUtil.showShort(
                        Utils.getContext().getString(
                            R.string.im_save_in_directory,
                            SDCacheHelper.getInstance().saveImagePath
                        )
                    )
                    it.finish()
                }
            }
            //转发
            1 -> {
                // mContext is typed AppCompatActivity, so this check only fails when it is null.
                if (mContext is Activity) {
                    val activity = mContext as Activity
                    ForwardingUtils.getInstance().recordMsg(
                        ImageMessageNew(
                            mSavePath
                        ).message
                    )
                    ForwardingUtils.getInstance().goSelectSendRecentActivity(activity)
                }
                // Runs even when forwarding was not started.
                mContext?.finish()

            }
            //添加收藏
            2 -> {
                // The callback receives whether the network is available.
                NetworkUtils.isAvailableAsync {
                    if (it) {
                        // This local copy shadows the field and captures the path for the upload
                        // callbacks.
                        val mSavePath = this.mSavePath
                        // Width, height and size are read from the local file before upload and
                        // stored with the favorite.
                        val info = ImageInfo(mSavePath)
                        val fileMD5ToString = FileUtils.getFileMD5ToString(mSavePath)
                        // The name comes from the file's MD5, so identical image content always
                        // gets the same upload name, such as img/<md5>.jpg.
                        val name = "img/$fileMD5ToString.jpg"
                        UpLoadClient.with().asChatImg()
                            .path(mSavePath)
                            .name(name)
                            .suss { bean ->
                                AroProviderUtils.getInstance().getIMCache()?.let { imCache ->
                                    val userId = UserInfoUtils.getInstance().userId
                                    // The favorite is recorded only when both the IM cache
                                    // provider and the user id are present.
                                    userId?.let { id ->
                                        imCache.addFavoriteImage(
                                            id,
                                            bean.url,
                                            info.width,
                                            info.height,
                                            info.size,
                                            false
                                        )
                                    }
                                }
                            }
                            .fail { error ->
                                Mloger.e(error)
                                ToastUtil.showShort(StringUtils.getString(R.string.im_upload_fail))
                            }.start()
                        // Closes the editor as soon as the upload starts, without waiting for suss
                        // or fail. A failure toast therefore appears after the editor has closed.
                        mContext?.finish()
                    } else {
                        // With no network, nothing is uploaded and the editor stays open.
                        ToastUtil.showShort(StringUtils.getString(R.string.txt_net_error))
                    }
                }
            }
        }
    }


}
