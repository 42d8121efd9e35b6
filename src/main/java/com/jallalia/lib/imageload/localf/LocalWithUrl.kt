package com.jallalia.lib.imageload.localf

import java.io.File

/**
 * A Glide model: the local file local, kept in Glide's cache under url (the address it was uploaded
 * to), so that url then loads from the device. Glide reads it as the File it is; its cache key is
 * written from toString().
 */
class LocalWithUrl(local: String?, private val url: String) : File(local ?: "") {
    override fun toString() = url
}
