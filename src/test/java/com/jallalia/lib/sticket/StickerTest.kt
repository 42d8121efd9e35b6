package com.jallalia.lib.sticket

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.TestBackend
import com.jallalia.lib.sticket.bean.ShimoSticker
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.ui.EmojiCompleteActivity
import com.jallalia.lib.sticket.ui.EmojiEditerActivity
import com.jallalia.lib.sticket.ui.EmojiFragment
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.stub.server.StubServer
import com.jallalia.utlis.FileUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPickerActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The emoji and sticker panel (emoji, custom, hot and search stickers from the stand-in) and
 * the custom stickers' editor (add, move to top, delete); a sticker over 1 MB is refused.
 */
@RunWith(RobolectricTestRunner::class)
class StickerTest {

    private lateinit var server: StubServer

    /** Three stickers of the service (s2 the most used) and two custom stickers of a7. */
    private val state = TestBackend.STATE.trim().removeSuffix("}") + """,
        "stickers":[{"id":"s1","url":"http://127.0.0.1:1/s1.gif","tags":["cat"],"uses":5},
                    {"id":"s2","url":"http://127.0.0.1:1/s2.gif","tags":["star","cat"],"uses":9},
                    {"id":"s3","url":"http://127.0.0.1:1/s3.gif","tags":["red packet"],"uses":1}],
        "custom_stickers":{"7":[{"id":1,"url":"http://127.0.0.1:1/c1.png","url_md5":"C1"},
                                {"id":2,"url":"http://127.0.0.1:1/c2.png","url_md5":"C2"}]},
        "last_custom_sticker_id":2}"""

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        server = TestBackend.start(state)
    }

    @After
    fun tearDown() = TestBackend.endIm(server)

    private fun panel(type: Int): EmojiFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return EmojiFragment.newInstance(type).also {
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        }
    }

    private fun EmojiFragment.grid() = requireView().findViewById<RecyclerView>(R.id.recyclerSticker)

    private fun RecyclerView.cell(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1800)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun panelShowsEmojiCustomHotAndSearchStickers() {
        TestBackend.saveLogin()
        val picked = mutableListOf<Any>()
        val emoji = panel(0)
        emoji.setEmojiCallBack(object : EmojiFragment.EmojiCallBack {
            override fun often(often: String) { picked.add(often) }
            override fun sticker(sticker: ShimoSticker) { picked.add(sticker) }
            override fun customer(emoji: EmojiBean) { picked.add(emoji) }
            override fun emojiDel() {}
        })
        // the emoji tab: a tap hands the emoji over
        emoji.grid().cell(0).performClick()
        assertEquals("\uD83D\uDE00", picked.last())
        // the custom tab: the add cell, then a7's stickers from the server
        val tags = emoji.requireView().findViewById<RecyclerView>(R.id.recyclerTag)
        assertEquals(2, tags.adapter!!.itemCount)
        tags.cell(1).performClick()
        TestBackend.waitFor { emoji.grid().adapter!!.itemCount == 3 }
        emoji.grid().cell(2).performClick()
        assertEquals("http://127.0.0.1:1/c2.png", (picked.last() as EmojiBean).url)

        // the hot-only panel: the most used first
        val hot = panel(1324)
        TestBackend.waitFor { hot.mStickers.size == 3 }
        assertEquals(listOf("s2", "s1", "s3"), hot.mStickers.map { it.id })
        // a tag search
        hot.mStickers.clear()
        hot.mOffset = 0
        hot.getTagSticker("star")
        TestBackend.waitFor { hot.mStickers.isNotEmpty() }
        assertEquals(listOf("s2"), hot.mStickers.map { it.id })
    }

    /** The editor as the custom tab's add cell opens it, its stickers read by the panel. */
    private fun editor(): EmojiEditerActivity {
        val panel = panel(0)
        panel.requireView().findViewById<RecyclerView>(R.id.recyclerTag).cell(1).performClick()
        TestBackend.waitFor { panel.grid().adapter!!.itemCount > 1 }
        panel.grid().cell(0).performClick()
        val intent = TestBackend.waitForStarted(EmojiEditerActivity::class.java)
        return Robolectric.buildActivity(EmojiEditerActivity::class.java, intent).setup().get()
    }

    /** Picks file in the editor's album (its add cell), as the album picker answers. */
    private fun pick(editor: EmojiEditerActivity, file: File) {
        editor.findViewById<RecyclerView>(R.id.recyclerview).cell(0).performClick()
        val album = TestBackend.waitForStarted(AlbumPickerActivity::class.java)
        val media = LocalMedia().apply { path = file.path; width = 4; height = 4 }
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
    }

    private fun picture(size: Int) = File(RuntimeEnvironment.getApplication().cacheDir, "pic$size.png").apply {
        writeBytes(ByteArray(size) { (it * 7).toByte() })
    }

    @Test
    fun addMoveToTopAndDeleteCustomStickers() {
        TestBackend.signIn()
        TestBackend.waitForUploads()
        val editor = editor()
        val grid = editor.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(3, grid.adapter!!.itemCount)

        // add: the preview's Add uploads the picture and the server keeps it, on top
        val file = picture(2048)
        pick(editor, file)
        val preview = TestBackend.waitForStarted(EmojiCompleteActivity::class.java)
        shadowOf(editor).receiveResult(preview, Activity.RESULT_OK, Intent())
        TestBackend.waitFor { grid.adapter!!.itemCount == 4 }
        val md5 = FileUtils.getFileMD5ToString(file)
        assertEquals("${server.baseUrl()}/oss/chat/file/face/$md5.png", server.customStickers(7)[0])
        assertEquals(2048, server.`object`("chat/file/face/$md5.png")!!.size)
        // the same picture again is refused
        pick(editor, file)
        assertEquals(editor.getString(R.string.sticker_dont_add), ShadowToast.getTextOfLatestToast())

        // edit: move c2 to the top, then delete c1
        editor.findViewById<CusActionBar>(R.id.cusActionBar).more.performClick()
        grid.cell(2).performClick()
        editor.findViewById<TextView>(R.id.tv_move_force).performClick()
        // the server keeps the order before its answer reaches the screen, which then clears the pick
        TestBackend.waitFor { server.customStickers(7)[0].endsWith("c2.png") && !editor.findViewById<TextView>(R.id.tv_move_force).isEnabled }
        grid.cell(2).performClick()
        assertEquals(editor.getString(R.string.sticker_delete_with, 1), editor.findViewById<TextView>(R.id.tv_delete).text)
        editor.findViewById<TextView>(R.id.tv_delete).performClick()
        // the confirm dialog (a waiting dialog may still be on its way out)
        fun confirm() = editor.supportFragmentManager.fragments.firstNotNullOfOrNull { (it as? BaseNiceDialog)?.view?.findViewById<View>(R.id.tv_confirm) }
        TestBackend.waitFor { confirm() != null }
        confirm()!!.performClick()
        TestBackend.waitFor { server.customStickers(7).size == 2 }
        val left = server.customStickers(7)
        assertTrue(left[0].endsWith("/c2.png") && left[1].endsWith("face/$md5.png"))
    }

    @Test
    fun stickerOverOneMegabyteIsRefused() {
        TestBackend.saveLogin()
        val editor = editor()
        pick(editor, picture(1024 * 1024 + 1))
        assertEquals(editor.getString(R.string.sticker_sticker_over_size), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(editor).nextStartedActivity)
        assertEquals(2, server.customStickers(7).size)
    }
}
