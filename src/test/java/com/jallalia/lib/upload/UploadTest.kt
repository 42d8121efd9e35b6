/*
 * Tests FileUpLoadUtils end to end against a StubServer. Each test starts an upload through a
 * callback and waits for it to report URLs or an error. It then checks that the bytes sit at the
 * expected key of the tenant's storage and that the reported URL serves them back. Keys are the
 * content's MD5 placed under a folder chosen by the kind of upload and by chat or group, so the
 * same bytes can land at several keys.
 */
package com.jallalia.lib.upload

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.jallalia.TestBackend
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.stub.server.StubServer
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.SPUtils
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        server = TestBackend.start()
        TestBackend.signIn()
        TestBackend.waitForUploads()
    }

    @After
    fun tearDown() {
        TestBackend.endIm(server)
    }

    /** The URLs an upload through FileUpLoadUtils reports, waited for. */
    private fun upload(start: (FileUpLoadUtils.OnUpCallBack) -> Unit): List<String> {
        // Either success callback records the paths, and both callbacks end the wait below, which
        // allows up to 30 s because the video test uploads two files.
        var urls: List<String>? = null
        var error: String? = null
        start(object : FileUpLoadUtils.OnUpCallBack {
            override fun onSuss(vararg path: String) { urls = path.toList() }
            override fun onSussAndSize(size: Long, vararg path: String) { urls = path.toList() }
            override fun onFail(errMsg: String) { error = errMsg }
        })
        TestBackend.waitFor(30_000) { urls != null || error != null }
        // A failure message from onFail fails the test here, so a broken upload shows its reason
        // rather than an empty URL list.
        assertNull(error)
        return urls!!
    }

    /** The object at key of the tenant's bucket is bytes, and its URL loads it back. */
    private fun assertStored(key: String, url: String, bytes: ByteArray) {
        // URLs take the form baseUrl + "/oss/chat/" + key, and the server holds objects under
        // "chat/" + key. For example, imgsingle/image/<md5>.jpg is served at
        // <base>/oss/chat/imgsingle/image/<md5>.jpg.
        assertEquals("${server.baseUrl()}/oss/chat/$key", url)
        assertArrayEquals(bytes, server.`object`("chat/$key"))
        // Reading the URL over HTTP checks that the link handed to chat really loads the object,
        // not just that the server holds it.
        assertArrayEquals(bytes, URL(url).readBytes())
    }

    private fun file(name: String, bytes: ByteArray) =
        File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }

    @Test
    fun uploadsLandInTheStorageAtTheirKeys() {
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + "picture".toByteArray()
        val image = file("a.jpg", jpeg)
        val md5 = FileUtils.getFileMD5ToString(image)
        val uploads = FileUpLoadUtils.instance
        // The same file uploaded as a single-chat image and as an image of group 100 lands at two
        // keys named by one MD5.
        assertStored("imgsingle/image/$md5.jpg",
            upload { uploads.uploadImageFile(UpEnum.CHATIMG, image.path, 8L, false, it) }[0], jpeg)
        assertStored("albumgroup/100_on/image/$md5.jpg",
            upload { uploads.uploadGroupImageFile(100L, image.path, jpeg.size.toLong(), false, it) }[0], jpeg)

        val amr = "#!AMR\nvoice".toByteArray()
        val voice = file("v.amr", amr)
        val voiceMd5 = FileUtils.getFileMD5ToString(voice)
        assertStored("voicesingle/voice/$voiceMd5.amr",
            upload { uploads.uploadVoiceFile(UpEnum.CHATVOICE, voice.path, 8L, it) }[0], amr)

        // a group video goes to the group videos' folder, its cover (the first frame) first
        val mp4 = "video".toByteArray()
        val video = file("m.mp4", mp4)
        val videoMd5 = FileUtils.getFileMD5ToString(video)
        // The cover frame is registered at the path where the video is expected to end up, a file
        // named by its MD5 in the video cache folder. Without it the retriever would have no frame
        // at FIRST_FRAME for that source.
        val moved = SDCacheHelper.instance.getVideoPathByFileName(videoMd5) + "/" + videoMd5
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(moved), FileUpLoadUtils.FIRST_FRAME,
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888))
        // The callback reports the video URL first and the cover URL second, and this
        // destructuring relies on that order.
        val (videoUrl, coverUrl) = upload { uploads.uploadVideoFile(UpEnum.GROUP_CHATVIDEO, video.path, 100L, true, it) }
        assertStored("videogroup/video/$videoMd5.mp4", videoUrl, mp4)
        val cover = File(SDCacheHelper.instance.snapshotPath, "$videoMd5.jpg").readBytes()
        assertStored("videogroup/snapshot/$videoMd5.jpg", coverUrl, cover)

        // Long text is keyed by the MD5 of the string itself, since there is no source file; this
        // string is 1,200 characters long.
        val text = "a long text ".repeat(100)
        assertStored("file/txt/${EncryptUtils.encryptMD5ToString(text)}.txt",
            upload { uploads.uploadBigTxt(text, it) }[0], text.toByteArray())
    }

    /** A 4x4 GIF: the whole picture, then a corner drawn over it, then the opposite corner (5.5 MB). */
    private fun gif(): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        out.write("GIF89a".toByteArray())
        out.write(byteArrayOf(4, 0, 4, 0, 0, 0, 0))
        fun frame(at: Int, side: Int, data: ByteArray) {
            // drawn over what is there (disposal 1), for 0.1 s
            out.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 4, 10, 0, 0, 0))
            out.write(byteArrayOf(0x2C, at.toByte(), 0, at.toByte(), 0, side.toByte(), 0, side.toByte(), 0, 0, 2))
            // Frame data goes out in sub-blocks of at most 255 bytes, each led by its length and
            // ended by a zero byte. The 5,500,000-byte frame becomes 21,568 full blocks and one of
            // 160 bytes.
            for (i in data.indices step 255) {
                out.write(minOf(255, data.size - i))
                out.write(data, i, minOf(255, data.size - i))
            }
            out.write(0)
        }
        frame(0, 4, "whole".toByteArray())
        frame(0, 2, "corner-one".toByteArray())
        // This frame alone exceeds 5 MiB (5,242,880 bytes), so the upload has to shrink the file
        // by leaving out frames.
        frame(2, 2, ByteArray(5_500_000) { 7 })
        out.write(0x3B)
        return out.toByteArray()
    }

    /** A GIF over 5 MB is made smaller by leaving out frames, but not one that a later frame draws over. */
    @Test
    fun aLargeGifKeepsTheFramesThatLaterOnesDrawOver() {
        val bytes = gif()
        val image = file("big.gif", bytes)
        val stored = URL(upload { FileUpLoadUtils.instance.uploadGroupImageFile(100L, image.path, bytes.size.toLong(), false, it) }[0]).readBytes()
        // ISO-8859-1 maps each byte to exactly one character, so the frames' ASCII payloads can be
        // found by plain text search.
        val text = String(stored, Charsets.ISO_8859_1)
        assertTrue(stored.size < 5 * 1024 * 1024)
        assertTrue(text.contains("whole") && text.contains("corner-one"))
    }

    /** The tenant's storage is Aliyun OSS, then Huawei OBS: an image lands the same way through each SDK. */
    @Test
    @Config(shadows = [ShadowNumericAddress::class])
    fun aliyunAndHuaweiUploadsLandInTheStorage() {
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + "picture".toByteArray()
        val image = file("b.jpg", jpeg)
        val md5 = FileUtils.getFileMD5ToString(image)
        for (provider in listOf("aliyun", "huawei")) {
            TestBackend.endIm(server)
            // A non-empty marker is stored first, so the wait below cannot pass on a value left
            // over from the previous provider.
            SPUtils.put("ossDomain", "unchecked")
            // The server restarts with the tenant's storage provider switched from MinIO, and
            // signIn below makes the app pick it up.
            server = TestBackend.start(TestBackend.STATE.replace("\"minio\"", "\"$provider\""))
            TestBackend.signIn()
            // the engine has taken a storage other than MinIO once it drops the MinIO domain
            TestBackend.waitFor { SPUtils.get("ossDomain", "").isEmpty() }
            assertStored("imgsingle/image/$md5.jpg",
                upload { FileUpLoadUtils.instance.uploadImageFile(UpEnum.CHATIMG, image.path, 8L, false, it) }[0], jpeg)
        }
    }
}
