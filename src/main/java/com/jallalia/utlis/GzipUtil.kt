/*
 * compress and uncompress mirror each other: UTF-8 bytes pass through a GZIP stream into memory,
 * then become one-line Base64, and uncompress undoes each step in reverse.
 */
package com.jallalia.utlis

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Text squeezed for storage: gzip, then Base64. uncompress answers "" for text it cannot read.
 */
object GzipUtil {

    @JvmStatic
    fun compress(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val out = ByteArrayOutputStream()
        // The use block closes the gzip stream before out is read, which writes the gzip trailer;
        // reading out inside the block would give truncated data.
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    @JvmStatic
    fun uncompress(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return try {
            GZIPInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))
                .use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            ""
        }
    }
}
