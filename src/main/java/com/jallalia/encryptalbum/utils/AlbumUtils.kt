package com.jallalia.encryptalbum.utils

import com.jallalia.encryptalbum.cons.Cons
import com.jallalia.encryptalbum.db.AlbumManager

/** The album's local storage. */
object AlbumUtils {

    /** Bytes left of the space for files that wait on this device for their upload. */
    @JvmStatic
    fun leftLocalSpace(): Long = (Cons.LOCAL_SPACE - AlbumManager.getInstance().localFileSize()).coerceAtLeast(0)
}
