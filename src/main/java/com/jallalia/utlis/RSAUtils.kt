package com.jallalia.utlis

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA with a server's public key (X.509, Base64).
 */
object RSAUtils {

    /**
     * data encrypted with publicKey (RSA/ECB/PKCS1Padding). The key in the code is a placeholder
     * (""): with no key there is nothing to encrypt with, and data is returned as it is.
     */
    @JvmStatic
    fun encryptByPublicKey(data: ByteArray, publicKey: String): ByteArray {
        if (publicKey.isBlank()) return data
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(data)
    }
}
