package com.jallalia.encryptalbum.cons

/** The album's constants. */
object Cons {
    /** Bytes an account may keep in its albums on this device while they wait for upload. */
    const val LOCAL_SPACE = 1024L * 1024 * 1024

    /** How adding a chat's file to an album ended (UpManager.uploadFileToMsg). */
    const val UP_STATUS_SUSS = 1
    const val UP_STATUS_NOT_SPACE = 2
    const val UP_STATUS_ERROR = 3
}
