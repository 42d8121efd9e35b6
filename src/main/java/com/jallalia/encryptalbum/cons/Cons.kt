package com.jallalia.encryptalbum.cons

/** The album's constants. */
object Cons {
    /** Bytes an account may keep in its albums on this device while they wait for upload. */
    const val LOCAL_SPACE = 1024L * 1024 * 1024
}
