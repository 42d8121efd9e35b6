package com.jallalia.lib.file.utlis

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.listener.MyFileImageListener
import com.jallalia.lib.file.type.ApkType
import com.jallalia.lib.file.type.AudioType
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.type.ImageType
import com.jallalia.lib.file.ui.AudioPlayActivity
import com.jallalia.utlis.ToastUtil
import java.io.File

/**
 * Opens a file of this device by its kind: a picture full screen (a tap closes it), an APK in the
 * installer, a sound file in the audio player (no forward or collect menu), anything else in
 * another app.
 */
class FileManage(private val imageListener: MyFileImageListener) {

    /**
     * Opens the file at path; name tells its kind (null: the path's own name). view is the view
     * tapped, kept from a second tap while the installer opens.
     */
    fun openFile(name: String?, path: String, view: View, activity: Activity) {
        val file = File(path)
        val fileName = name ?: file.name
        when (FileTypeManage.getInstance().getFileType(fileName)) {
            is ImageType -> showImage(path, activity)
            is ApkType -> FileOpenUtil.openAPK(path, view, activity)
            is AudioType -> AudioPlayActivity.go(activity, file = FileBean(fileName, false, path, file.length()), isShowMenu = false)
            else -> if (!FileTypeManage.getInstance().openForType(path, activity)) {
                ToastUtil.showLong(activity.getString(R.string.file_surport_app_no_found))
            }
        }
    }

    private fun showImage(path: String, activity: Activity) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        imageListener.loadImage(path, image)
        dialog.show()
    }
}
