package com.jallalia.im.basic.bean

/**
 * The body of a file message: name and size, path the uploaded file's address, localPath where it
 * is on this device (never sent), ut the upload time.
 */
class MsgFile(
    var name: String = "",
    var size: Long = 0,
    var path: String = "",
    var localPath: String = "",
    var ut: Long = 0
)
