package com.jallalia.lib.file.ui

import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.file.bean.getSD_ROOT
import java.io.File

/**
 * The app's own file folder, where DownloadActivity keeps the files that came in chats.
 */
fun selectFileMwPath(): String = "${BaseApp.instance().getExternalFilesDir(null)?.absolutePath}/file/"

/**
 * WeChat's folder of received files on the phone storage: "Download/WeiXin" where it is there
 * (newer WeChat), else its older place under MicroMsg.
 */
fun selectFileWxPath(): String {
    val newer = File(getSD_ROOT(), "Download/WeiXin")
    return if (newer.isDirectory) newer.absolutePath
    else "${getSD_ROOT()}/Android/data/com.tencent.mm/MicroMsg/Download"
}
