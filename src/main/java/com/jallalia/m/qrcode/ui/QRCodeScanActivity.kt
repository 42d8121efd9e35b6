package com.jallalia.m.qrcode.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.utlis.ToastUtil

/**
 * The QR scanner. There is no camera preview here: the user picks a picture holding the code, whose
 * text goes to the scan result's router (the router closes this screen); a picture without a code
 * says so and lets the user pick again.
 */
class QRCodeScanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) pick()
    }

    private fun pick() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || uri == null) {
            finish()
            return
        }
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        val text = bitmap?.let { QrCodeUtils.syncDecodeQRCode(it) } ?: ""
        if (text.isEmpty()) {
            ToastUtil.showShort(getString(com.jallalia.module.im.R.string.im_qr_none))
            pick()
        } else {
            AroUtils.goScanResultActivity(text, this)
        }
    }

    companion object {
        private const val REQUEST_PICTURE = 1
    }
}
