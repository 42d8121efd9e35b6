package com.jallalia.m.qrcode.utils

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads QR codes in pictures (ZXing).
 */
object QrCodeUtils {

    /** The text of the QR code in bitmap; "" when it holds none (or there is no bitmap). Runs on the calling thread. */
    @JvmStatic
    fun syncDecodeQRCode(bitmap: Bitmap?): String {
        bitmap ?: return ""
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
