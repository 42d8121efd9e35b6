package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.extend.setExtraUrl
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.utlis.cache.SDCacheHelper
import java.io.File

/**
 * The camera: the system's video capture records a clip; it is copied to the app's video folder
 * and handed back with the result code RESULT_TYPE_VIDEO, extraUrl its path and extraValue its
 * length in ms. Backing out gives no result.
 */
class VideoRecorderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && uri != null) {
            val file = File(SDCacheHelper.getInstance().videoPath, "${System.currentTimeMillis()}.mp4")
            file.parentFile?.mkdirs()
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            val retriever = MediaMetadataRetriever()
            val duration = try {
                retriever.setDataSource(file.path)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
            } catch (e: Exception) {
                0
            } finally {
                retriever.release()
            }
            setResult(RESULT_TYPE_VIDEO, Intent().apply {
                setExtraUrl(file.path)
                setExtraValue(duration)
            })
        }
        finish()
    }

    companion object {
        private const val REQUEST_CAPTURE = 1
        const val RESULT_TYPE_VIDEO = 2222
    }
}
