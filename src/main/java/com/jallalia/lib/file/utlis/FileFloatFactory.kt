package com.jallalia.lib.file.utlis

import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.floatingwindow.FloatWindow
import com.jallalia.utlis.JsonUtils

/**
 * Floating-window entries for files.
 */
object FileFloatFactory {

    /**
     * The entry of the file json (a FileBean) from a message of time; it is known by the file's
     * address and local path together.
     */
    @JvmStatic
    fun createFileFloat(json: String, time: Long): FloatWindow {
        val file = JsonUtils.defaultGson.fromJson(json, FileBean::class.java)
        return FloatWindow(file.netFilePath + file.filePath, json, time)
    }
}
