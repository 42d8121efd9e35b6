package com.jallalia.utlis

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The entrance/SaaS encoding: AES/CBC/PKCS5Padding text carried as standard Base64 on one line,
 * and the request sign. The key, IV and salt are placeholders; the backend stand-in uses the same.
 */
object AESHelper {

    private const val KEY = "YOUR_AES_KEY_16B"
    private const val IV = "YOUR_AES_IV_16B_"
    private const val SIGN_SALT = "YOUR_SIGN_SALT"

    private fun aes(mode: Int): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(IV.toByteArray(Charsets.UTF_8)))
    }

    /**
     * Null when the text cannot be encrypted.
     */
    @JvmStatic
    fun encryptV2(plain: String): String? = try {
        Base64.encodeToString(aes(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }

    /**
     * Null for text that is not Base64 or does not decrypt.
     */
    @JvmStatic
    fun decryptV2(cipher: String): String? = try {
        String(aes(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipher, Base64.DEFAULT)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    /**
     * Lowercase hex MD5 of the body (empty when null), the datetime and the salt.
     */
    @JvmStatic
    fun sign(body: String?, datetime: String): String =
        MessageDigest.getInstance("MD5").digest(((body ?: "") + datetime + SIGN_SALT).toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
