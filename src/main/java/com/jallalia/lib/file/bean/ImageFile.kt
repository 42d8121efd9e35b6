package com.jallalia.lib.file.bean

import java.io.Serializable

/**
 * An image that came as a file message, as the media screen gets it to collect it again: who sent
 * it, its name, its address on the file server, where it is on this device, its size and the
 * message's time.
 */
class ImageFile(
    val senderId: Long,
    val fileName: String,
    val netFilePath: String,
    val filePath: String,
    val originaSize: Long,
    val outTime: Long
) : Serializable
