/*
 * Drives the file screens under Robolectric against an in-process stub server: the file picker as
 * a chat opens it, the download screen for a file message, and the audio player the download hands
 * off to. Each test gets a fresh event bus and a started server, and the server is stopped
 * afterwards. Files are written to the app folder and phone storage before the picker opens, since
 * the picker lists what is on disk. An activity started by another is caught with waitForStarted
 * and then built from that intent so its own setup runs. Picker rows are measured and laid out by
 * hand so the list creates its child views.
 */
package com.jallalia.lib.file

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.TestBackend
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.bean.getSD_ROOT
import com.jallalia.lib.file.ui.AudioPlayActivity
import com.jallalia.lib.file.ui.DownloadActivity
import com.jallalia.lib.file.ui.OpenFileActivity
import com.jallalia.lib.file.ui.SelectFileActivity
import com.jallalia.lib.file.ui.selectFileMwPath
import com.jallalia.stub.server.StubServer
import com.liulishuo.filedownloader.services.FileDownloadService
import java.io.File
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class FileTest {

    /**
     * Started before each test and stopped after; it serves the files the download tests fetch.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        server = TestBackend.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Creates any missing parent folders, then writes the text, by default the file's own name, so
     * each file's size equals its name's length.
     */
    private fun file(dir: String, name: String, text: String = name) =
        File(dir, name).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * The activity last built by picker(), which rows() and the send steps read from.
     */
    private lateinit var picker: Activity

    /** The file picker of the chat with a8, as the chat's input opens it: there is no WeChat folder here. */
    private fun picker() = Robolectric.buildActivity(SelectFileActivity::class.java,
        Intent().setClassName("com.jallalia.entry", SelectFileActivity::class.java.name)
            .apply { setExtraId(8L); setExtraType(11); setExtraStatus(false) }).setup().get().also { a ->
        picker = a
        // Goes on only once the "No files here" text appears in the window, so the picker has
        // drawn before anything is tapped.
        TestBackend.waitFor { "No files here" in texts(a.window.decorView) }
    }

    /** The picker's rows as laid out on a phone screen, once their names are as done wants. */
    private fun rows(done: (List<String>) -> Boolean): List<View> {
        // Kept from the last try, so the caller gets the rows that satisfied done.
        var rows = emptyList<View>()
        TestBackend.waitFor {
            // The list may not be inflated yet, and false keeps waitFor polling.
            val list = picker.findViewById<RecyclerView?>(R.id.recyclerView) ?: return@waitFor false
            // Exact 1080 × 4000 specs followed by layout make the RecyclerView bind its rows now,
            // and redoing this on every poll picks up rows that load later.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            rows = (0 until list.childCount).map { list.getChildAt(it) }
            done(rows.map(::name))
        }
        return rows
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_name).text.toString()

    /**
     * Taps every row's checkbox in list order, and that order is the order the files come back in.
     */
    private fun check(rows: List<View>) = rows.forEach { it.findViewById<CheckBox>(R.id.cb_select).performClick() }

    /**
     * Collects the text of every TextView below v, depth first.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialogTexts(a: AppCompatActivity): List<String> {
        // Waits for a DialogFragment whose view exists, then reads the first such dialog's text.
        TestBackend.waitFor { a.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        return texts(a.supportFragmentManager.fragments.first { it is DialogFragment }.requireView())
    }

    @Test
    fun filesPickedFromTheAppFolderAndPhoneStorageComeBackWithTheMessage() {
        (1..5).forEach { file(selectFileMwPath(), "photo$it.png") }
        (1..4).forEach { file("${getSD_ROOT()}/Documents", "note$it.txt") }
        val a = picker()

        // The app-folder tab lists the five photos, and all of them get checked.
        a.findViewById<View>(R.id.mw_file).performClick()
        check(rows { it.size == 5 })
        // Phone storage lists folders first; tapping "Documents" opens it, and the wait is for
        // note1.txt to be the first row.
        a.findViewById<View>(R.id.mobile_storage).performClick()
        rows { "Documents" in it }.single { name(it) == "Documents" }.performClick()
        val notes = rows { it.firstOrNull() == "note1.txt" }
        check(notes)
        // 5 photos + 4 notes = 9, the most that can be picked, hence "9/9".
        assertEquals("Send (9/9)", a.findViewById<TextView>(R.id.btn_send).text.toString())

        // a tap on a document previews it, without the chat menu
        notes[0].performClick()
        val preview = TestBackend.waitForStarted(OpenFileActivity::class.java)
        assertEquals("note1.txt", (preview.getExtraData() as FileBean).fileName)
        // The preview gets status false, which goes with opening it without the chat menu.
        assertEquals(false, preview.getExtraStatus())
        val open = Robolectric.buildActivity(OpenFileActivity::class.java, preview).setup().get()
        assertTrue("note1.txt" in texts(open.window.decorView))

        a.findViewById<View>(R.id.btn_send).performClick()
        // The summary counts 9 files and adds their sizes: five "photoN.png" of 10 bytes and four
        // "noteN.txt" of 9 bytes give 50 + 36 = 86.
        assertTrue("9 files, 86B in all" in dialogTexts(a))
        a.supportFragmentManager.fragments.first { it is DialogFragment }.requireView().apply {
            // The leading and trailing spaces are trimmed by the time the text reaches the result
            // intent.
            findViewById<EditText>(R.id.et_content).setText("  for the trip ")
            findViewById<View>(R.id.tv_confirm).performClick()
        }

        val result = shadowOf(a)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("for the trip", result.resultIntent.getExtraValue())
        @Suppress("UNCHECKED_CAST")
        val files = result.resultIntent.getExtraData() as List<FileBean>
        // The result keeps the order of checking: photos first, then notes.
        assertEquals((1..5).map { "photo$it.png" } + (1..4).map { "note$it.txt" }, files.map { it.fileName })
        assertEquals(File("${getSD_ROOT()}/Documents/note4.txt").path, files.last().filePath)
        assertTrue(a.isFinishing)
    }

    @Test
    fun aTenthFileIsRefused() {
        (0..9).forEach { file(selectFileMwPath(), "f$it.txt") }
        val a = picker()
        a.findViewById<View>(R.id.mw_file).performClick()
        val rows = rows { it.size == 10 }

        check(rows)

        // The tenth tap is refused with this toast, its box stays unchecked, and the count stays
        // at 9.
        assertEquals("You can send up to 9 files at a time", ShadowToast.getTextOfLatestToast())
        assertEquals(false, rows[9].findViewById<CheckBox>(R.id.cb_select).isChecked)
        assertEquals("Send (9/9)", a.findViewById<TextView>(R.id.btn_send).text.toString())
    }

    /** The chat screen a file message is tapped on; FileDownloader's service runs in this process. */
    private fun chat(): AppCompatActivity {
        // FileDownloader's separate-process service is built here and its binder registered for
        // bindService, so downloads run inside the test process.
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
        // A bare AppCompatActivity stands in as the chat screen that starts the download.
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun aFileMessageUnder1MiBIsDownloadedCheckedAndPlayedWithTheSeekBar() {
        // 200 000 bytes in a repeating pattern; their MD5 in lowercase hex names the object on the
        // server.
        val bytes = ByteArray(200_000) { (it % 251).toByte() }
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        // The object is stored under file/chat/<md5>.mp3, and the fileKey reaches it through the
        // server's /oss/ path.
        server.putObject("file/chat/$md5.mp3", bytes)
        // a stale copy under the same name: its MD5 does not match, so the file is fetched again
        val local = file(selectFileMwPath(), "song.mp3", "stale")
        val message = FileBean("song.mp3", false, "", size = bytes.size.toLong(),
            fileKey = "${server.baseUrl()}/oss/file/chat/$md5.mp3")

        // The send time is now, so the message is within its time limit, unlike the eight-day-old
        // one in the next test.
        DownloadActivity.go(chat(), 8L, 1L, message, System.currentTimeMillis(), true, 0, 55L)
        Robolectric.buildActivity(DownloadActivity::class.java, TestBackend.waitForStarted(DownloadActivity::class.java)).setup()

        val play = TestBackend.waitForStarted(AudioPlayActivity::class.java)
        // The stale local copy has been replaced by the server's 200 000 bytes.
        assertTrue(bytes.contentEquals(local.readBytes()))
        // Gives the shadow player a 90 000 ms duration for the local file, which the screen shows
        // as "1:30".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.path), ShadowMediaPlayer.MediaInfo(90_000, 0))
        val player = Robolectric.buildActivity(AudioPlayActivity::class.java, play).setup().get()
        assertEquals("1:30", player.findViewById<TextView>(R.id.tv_file_totle_time).text.toString())

        // the seek bar dragged to 0:45: playing goes on from there
        val bar = player.findViewById<SeekBar>(R.id.sb_file_audio)
        // Drives the listener the same way a drag does: start tracking, set 45, stop tracking.
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        bar.progress = 45
        drag.onStopTrackingTouch(bar)
        // Progress reaching 46 shows playback went on from 45, and the play time then reads 0:4x.
        TestBackend.waitFor { bar.progress >= 46 }
        assertTrue(player.findViewById<TextView>(R.id.tv_file_play_time).text.startsWith("0:4"))
    }

    @Test
    fun aFileMessageOf8DaysAgoHasExpired() {
        server.putObject("file/chat/0123.pdf", ByteArray(10))
        val message = FileBean("old.pdf", false, "", size = 10, fileKey = "${server.baseUrl()}/oss/file/chat/0123.pdf")
        // 8 × 86 400 000 ms before now as the send time.
        DownloadActivity.go(chat(), 8L, 2L, message, System.currentTimeMillis() - 8 * 86_400_000L, true, 0, 56L)
        val a = Robolectric.buildActivity(DownloadActivity::class.java,
            TestBackend.waitForStarted(DownloadActivity::class.java)).setup().get()

        assertTrue("The file has expired or been cleared" in dialogTexts(a))
        // The expired file is never written to the app folder.
        assertTrue(!File(selectFileMwPath(), "old.pdf").exists())
    }
}
