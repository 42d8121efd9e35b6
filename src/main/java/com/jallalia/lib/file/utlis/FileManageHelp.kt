package com.jallalia.lib.file.utlis

import com.jallalia.lib.file.listener.MyFileImageListener

/**
 * Hands out the FileManage that opens files picked on the file screens, drawing pictures with the
 * image listener it is given.
 */
class FileManageHelp private constructor() {

    fun setImgeLoad(listener: MyFileImageListener): FileManage = FileManage(listener)

    companion object {
        @JvmField
        val instance = FileManageHelp()

        @JvmStatic
        fun getInstance() = instance
    }
}
