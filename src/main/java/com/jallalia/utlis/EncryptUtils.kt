/*
 * Hashes with MessageDigest: SHA-256 returns the raw digest bytes, and MD5 returns the UTF-8
 * text's digest as two-digit upper-case hex.
 */
package com.jallalia.utlis

import java.security.MessageDigest

object EncryptUtils {

    /**
     * Upper-case hex MD5 of the text's UTF-8 bytes.
     */
    @JvmStatic
    fun encryptSHA256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    @JvmStatic
    fun encryptMD5ToString(data: String): String =
        MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02X".format(it) }
}
