package com.jallalia.encryptalbum

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jallalia.TestBackend
import com.jallalia.encryptalbum.ui.album.AlbumControlActivity
import com.jallalia.encryptalbum.ui.album.AlbumDetailActivity
import com.jallalia.encryptalbum.ui.album.EncryptedAlbumActivity
import com.jallalia.encryptalbum.ui.circle.AllPhotoActivity
import com.jallalia.encryptalbum.ui.circle.AllPhotoFragment
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.encryptalbum.ui.pwd.AlbumVerifyActivity
import com.jallalia.encryptalbum.ui.setting.AlbumSettingActivity
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.encryptalbum.widget.SecurityCodeDialog
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.entry.ui.MainActivity
import com.jallalia.lib.framework.widget.magicIndicator.ScaleTransitionPagerTitleView
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.stub.server.StubServer
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPickerActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The encrypted album: its password (set, enter, a wrong one counted, too many lead to
 * the SMS check), the album list (create, rename, delete), an album's files (upload, move, delete),
 * the moments photos grouped by day under their tab, and the SMS code dialog of the settings' reset; all against
 * the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumTest {

    /**
     * Set anew in each setUp and stopped in tearDown through endIm; tests read stored albums,
     * files, objects and SMS codes from it.
     */
    private lateinit var server: StubServer

    /** a7's moments: two pictures today and one the year before. */
    private val state = TestBackend.STATE.trim().removeSuffix("}") + """,
        "moment_media":{"7":[{"id":1,"type":1,"url":"http://127.0.0.1:1/m1.jpg","create_time":${System.currentTimeMillis()}},
                             {"id":2,"type":1,"url":"http://127.0.0.1:1/m2.jpg","create_time":${System.currentTimeMillis() - 1000}},
                             {"id":3,"type":1,"url":"http://127.0.0.1:1/m3.jpg","create_time":${System.currentTimeMillis() - 400L * 86400000}}]}}"""

    @Before
    fun setUp() {
        // The order matters: the bus is replaced before the sign-in so that the IM connection's
        // events go to a bus that can still deliver on the main thread, and the server has to be
        // up before signIn's login reaches it.
        TestBackend.freshEventBus()
        server = TestBackend.start(state)
        TestBackend.signIn()
    }

    /**
     * JUnit runs this after a failing test too, so a failed test still signs out, stops its server
     * and leaves a fresh bus.
     */
    @After
    fun tearDown() = TestBackend.endIm(server)

    /**
     * Building from the started intent hands the screen the extras the app put in it; reified T
     * gives the class both for matching the start and for building, and the wait fails after the
     * default 10 s.
     */
    private inline fun <reified T : Activity> open(): T =
        Robolectric.buildActivity(T::class.java, TestBackend.waitForStarted(T::class.java)).setup().get()

    /**
     * Polls until a fragment of cls has a created view, skipping one not yet created or already
     * destroyed; when several match, the last in the manager's list is taken; fails after 10 s.
     */
    private fun <T : DialogFragment> AppCompatActivity.dialog(cls: Class<T>): T {
        var found: T? = null
        TestBackend.waitFor {
            found = supportFragmentManager.fragments.filterIsInstance(cls).lastOrNull { it.view != null }
            found != null
        }
        return found!!
    }

    /**
     * Each call enters one whole password at once, so a screen that asks for it twice or three
     * times is fed by as many calls.
     */
    private fun AlbumPwdActivity.type(pwd: String) {
        findViewById<EditText>(R.id.et_pwd).setText(pwd)
        TestBackend.waitFor(1000) { true }
    }

    /**
     * Depth first in child order, so titles[0] is the first tab; a view that is neither a title
     * nor a group yields an empty list through orEmpty.
     */
    private fun View.titles(): List<ScaleTransitionPagerTitleView> = if (this is ScaleTransitionPagerTitleView) listOf(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).titles() } }.orEmpty()

    /**
     * An exact 1080 by 1800 pass makes the list create its rows and view holders for the visible
     * positions before they are looked up; apply returns the same list so calls can be chained.
     */
    private fun RecyclerView.layOut(): RecyclerView = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1800)
    }

    /** The "me" tab's album row: no password yet, so the album list opens and offers to set one. */
    @Test
    fun passwordIsSetFromTheFirstVisitAndThenGuardsTheAlbum() {
        // The main screen is built directly; the "me" tab is clicked first so that its album row
        // is shown and can be tapped.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(com.jallalia.entry.R.id.tab_mine).performClick()
        main.findViewById<View>(com.jallalia.entry.R.id.tv_encrypt_album).performClick()
        val albums = open<EncryptedAlbumActivity>()
        // With no password yet the album list asks whether to set one; confirming leads on to the
        // password screen.
        albums.dialog(com.jallalia.lib.widget.dialog.ConfirmCancelDialog::class.java).requireView()
            .findViewById<View>(com.jallalia.lib.R.id.tv_confirm).performClick()
        val set = open<AlbumPwdActivity>()
        // The new password is typed a second time as its confirmation; only after both does
        // isAlbumPwdEnable turn true.
        set.type("123456")
        set.type("123456")
        assertTrue(EncryptAlbumUtils.isAlbumPwdEnable())

        // the way in now asks for it
        main.findViewById<View>(com.jallalia.entry.R.id.tv_encrypt_album).performClick()
        // With a password set, the same row now starts the password screen; the right password
        // finishes that screen.
        val enter = open<AlbumPwdActivity>()
        enter.type("123456")
        TestBackend.waitFor { enter.isFinishing }
    }

    /** A wrong password is counted and shown; the album does not open. */
    @Test
    fun wrongPasswordIsCounted() {
        // Set before the main screen is built, so the album row leads straight to the password
        // check.
        EncryptAlbumUtils.setPwd("123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(com.jallalia.entry.R.id.tab_mine).performClick()
        main.findViewById<View>(com.jallalia.entry.R.id.tv_encrypt_album).performClick()
        val enter = open<AlbumPwdActivity>()
        enter.type("654321")
        // One wrong try makes the count 1 and the message says 4 tries are left, which the next
        // test's fifth wrong try bears out.
        assertEquals(1, EncryptAlbumUtils.getPwdTryCount())
        assertEquals("Wrong password, 4 tries left", enter.findViewById<TextView>(R.id.tv_error).text.toString())
        assertFalse(enter.isFinishing)
    }

    /** The fifth wrong password voids it: the SMS code the stand-in sent is checked, then a new one is set. */
    @Test
    fun tooManyWrongPasswordsLeadToTheSmsCheck() {
        // With the count preset to 4, the single wrong entry below is the fifth.
        EncryptAlbumUtils.setPwd("123456")
        EncryptAlbumUtils.setPwdTryCount(4)
        val enter = Robolectric.buildActivity(AlbumPwdActivity::class.java).setup().get()
        enter.type("000000")
        // The fifth wrong try shows a confirm dialog; confirming starts the SMS check screen.
        enter.dialog(com.jallalia.lib.widget.dialog.ConfirmDialog::class.java).requireView()
            .findViewById<View>(com.jallalia.lib.R.id.tv_confirm).performClick()
        val verify = Robolectric.buildActivity(AlbumVerifyActivity::class.java, TestBackend.waitForStarted(AlbumVerifyActivity::class.java)).setup().get()
        TestBackend.waitFor { server.albumSmsCode(7) != null }
        verify.findViewById<EditText>(R.id.et_code).setText(server.albumSmsCode(7))
        TestBackend.waitFor { verify.isFinishing }
        // The two screens were built separately, so the check's OK result is handed to the
        // password screen by hand, against the intent it started for a result.
        shadowOf(enter).receiveResult(shadowOf(enter).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val set = Robolectric.buildActivity(AlbumPwdActivity::class.java, TestBackend.waitForStarted(AlbumPwdActivity::class.java)).setup().get()
        // By the time the new password screen opens, the old password is already off.
        assertFalse(EncryptAlbumUtils.isAlbumPwdEnable())
        set.type("111111")
        set.type("111111")
        assertEquals("111111", EncryptAlbumUtils.getPwd())
    }

    /** Create an album from the list, rename it and delete it. */
    @Test
    fun createRenameAndDeleteAnAlbum() {
        // The list is built directly and its create dialog is opened through showCreateAlbumDialog
        // rather than through a tap.
        val albums = Robolectric.buildActivity(EncryptedAlbumActivity::class.java).setup().get()
        albums.showCreateAlbumDialog()
        val create = albums.dialog(NiceDialog::class.java).requireView()
        create.findViewById<EditText>(R.id.et_name).setText("Trips")
        create.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming creates the album and opens its detail screen; the server then holds exactly
        // one album of user 7, named Trips.
        val detail = open<AlbumDetailActivity>()
        assertEquals(listOf("Trips"), server.albumNames(7))

        // The action layout's more button opens the album control screen, where ll_add opens the
        // NiceDialog that renames the album.
        detail.findViewById<com.jallalia.lib.widget.CusAppActionLayout>(R.id.caal).more.performClick()
        val control = open<AlbumControlActivity>()
        control.findViewById<View>(R.id.ll_add).performClick()
        val rename = control.dialog(NiceDialog::class.java).requireView()
        rename.findViewById<EditText>(R.id.et_name).setText("Holidays")
        rename.findViewById<View>(R.id.tv_confirm).performClick()
        // The rename reaches the server asynchronously, so its stored name is waited for.
        TestBackend.waitFor { server.albumNames(7) == listOf("Holidays") }

        // Delete offers a list dialog whose first item deletes; once the server has dropped the
        // album, both the control and the detail screen finish.
        control.findViewById<View>(R.id.tv_delete).performClick()
        val items = control.dialog(com.jallalia.lib.widget.dialog.CenterListDialog::class.java).requireView()
            .findViewById<android.widget.LinearLayout>(com.jallalia.lib.R.id.ll_items)
        items.getChildAt(0).performClick()
        TestBackend.waitFor { server.albumNames(7).isEmpty() && control.isFinishing && detail.isFinishing }
    }

    /** A picked picture is uploaded into the album, moved to another album with the picker dialog, then deleted. */
    @Test
    fun uploadMoveAndDeleteFiles() {
        // Uploads need the engine that the IM sign-in starts, so its stored domain is waited for
        // first.
        TestBackend.waitForUploads()
        val ids = mutableListOf<Long>()
        // Albums A and B are created through the API rather than the screens; each success
        // callback adds the new album's id, in the order the answers arrive.
        listOf("A", "B").forEach { name ->
            com.jallalia.encryptalbum.http.IMAlbumApi.albumAdd(name).setOnSuss { bean, _ -> ids.add(bean!!.album!!.id) }
        }
        TestBackend.waitFor { ids.size == 2 }
        // album A from the album list
        val albums = Robolectric.buildActivity(EncryptedAlbumActivity::class.java).setup().get()
        val list = albums.findViewById<RecyclerView>(R.id.xRecyclerView)
        // Rows are laid out only once the adapter has its items; before that no row named A could
        // be found.
        TestBackend.waitFor { (list.adapter?.itemCount ?: 0) >= 3 }
        list.layOut()
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name)?.text == "A" }.performClick()
        val detail = open<AlbumDetailActivity>()
        // The media permissions are granted before the tap, so the upload button can go on to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        detail.findViewById<View>(R.id.tv_upload).performClick()
        val picker = TestBackend.waitForStarted(AlbumPickerActivity::class.java)
        // Two files of 3000 and 3001 bytes stand in for picked pictures; their different sizes
        // tell them apart on the server.
        val media = listOf("p1.jpg", "p2.jpg").mapIndexed { i, name ->
            val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(3000 + i) { it.toByte() }) }
            LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/jpeg"; width = 4; height = 3 }
        }
        // The picker's result is handed to the detail screen as an OK result against the picker's
        // intent, carrying the two media.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(ArrayList(media)))
        TestBackend.waitFor { server.albumFiles(7, "A").size == 2 }
        // Each stored object, looked up by what follows "/oss/" in a file's URL, has the size of
        // one picked file, so both arrived whole.
        assertEquals(setOf(3000, 3001), server.albumFiles(7, "A").map { server.`object`(it.substringAfter("/oss/"))!!.size }.toSet())

        // the grid shows them under their day once stored; a long press selects one, Move picks album B
        TestBackend.waitFor { com.jallalia.encryptalbum.db.AlbumManager.getInstance().getAlbumFileUpStatusToNotSussByAlbumId(ids[0]) == null }
        val grid = detail.findViewById<RecyclerView>(R.id.xRecyclerView)
        // Position 1 is the first picture, since position 0 is its day's header; the wait lays the
        // grid out again until that holder exists.
        fun longPressFirst() {
            TestBackend.waitFor { grid.layOut().findViewHolderForAdapterPosition(1) != null }
            grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_img).performLongClick()
        }
        longPressFirst()
        detail.findViewById<View>(R.id.tv_move).performClick()
        // The move dialog lists the albums to move to; as in the album list, its rows are laid out
        // once it holds items.
        val move = detail.dialog(NiceDialog::class.java).requireView().findViewById<RecyclerView>(R.id.xRecyclerView)
        TestBackend.waitFor { (move.adapter?.itemCount ?: 0) >= 3 }
        move.layOut()
        (0 until move.childCount).map { move.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name)?.text == "B" }.performClick()
        detail.dialog(com.jallalia.lib.widget.dialog.ConfirmCancelDialog::class.java).requireView()
            .findViewById<View>(com.jallalia.lib.R.id.tv_confirm).performClick()
        // The server moves one file: A and B then hold one each.
        TestBackend.waitFor { server.albumFiles(7, "B").size == 1 && server.albumFiles(7, "A").size == 1 }

        // one is left under its day, shown once, and the header counts it; it opens in the media pager, and is then deleted
        TestBackend.waitFor { grid.adapter!!.itemCount == 2 }
        // With one file left the grid holds 2 items, the day header and the picture, and is laid
        // out again before it is read.
        grid.layOut()
        // Exactly one text in the sticky layout starts with the today label, so the day is not
        // shown twice.
        assertEquals(1, TestBackend.texts(detail.findViewById(R.id.sticky_layout)).count { it.startsWith(detail.getString(R.string.album_today)) })
        assertEquals(detail.getString(R.string.album_totle_count, "1"), detail.findViewById<com.jallalia.lib.widget.CusAppActionLayout>(R.id.caal).subtitle.text.toString())
        // Tapping the picture opens the media pager, which holds only this one file.
        grid.layOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_img).performClick()
        val pager = open<com.jallalia.encryptalbum.ui.media.MediaPagerActivity>()
        assertEquals(1, pager.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpage).adapter!!.count)
        pager.finish()
        // The pager is finished first, and the picture is long pressed again, since the move ended
        // the earlier selection.
        longPressFirst()
        detail.findViewById<View>(R.id.tv_delete).performClick()
        detail.dialog(com.jallalia.lib.widget.dialog.CenterListDialog::class.java).requireView()
            .findViewById<android.widget.LinearLayout>(com.jallalia.lib.R.id.ll_items).getChildAt(0).performClick()
        // Deleting empties A while B keeps the file moved there.
        TestBackend.waitFor { server.albumFiles(7, "A").isEmpty() }
        assertEquals(1, server.albumFiles(7, "B").size)
    }

    /**
     * The moments photos with the public album's tab: the first tab is the selected one (full size, the
     * other shrunk), its photos come grouped by day, today's under "Today"; a tap on the second tab turns the page.
     */
    @Test
    fun momentsPhotosAreGroupedByDayUnderTheirTab() {
        // A bare host activity lets AllPhotoActivity be started through its go method, as the app
        // starts it.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AllPhotoActivity.go(host, 1L, 3, true)
        val photos = open<AllPhotoActivity>()
        val titles = photos.findViewById<View>(R.id.magicIndicator).titles()
        // The shrink comes after setup, so it is waited for; the tab scales are then exactly 1 and
        // 0.75.
        TestBackend.waitFor { titles[1].scaleX < 1f }
        assertEquals(listOf(1f, 0.75f), titles.map { it.scaleX })
        // The manager holds just one AllPhotoFragment, which single checks.
        val grid = photos.supportFragmentManager.fragments.filterIsInstance<AllPhotoFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rv_photos)
        // two days: a header and the children of each (and the footer while more may come)
        TestBackend.waitFor { (grid.adapter?.itemCount ?: 0) >= 5 }
        // Five items are 1 header and 2 photos for today, plus 1 header and 1 photo for the day
        // 400 days back; position 0 is today's header.
        val header = grid.layOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(header.findViewById<TextView>(R.id.tv_time).text.startsWith("Today"))
        // The tap turns the page at once; the tab scales change afterwards, so that swap is waited
        // for.
        titles[1].performClick()
        assertEquals(1, photos.findViewById<ViewPager>(R.id.viewPager).currentItem)
        TestBackend.waitFor { titles[0].scaleX < 1f && titles[1].scaleX == 1f }
    }

    /** The settings' reset: the SMS code dialog takes the code the stand-in sent, then a new password is asked for. */
    @Test
    fun forgottenPasswordIsResetWithTheSmsCodeDialog() {
        // A password is set first, so the settings have one to reset.
        EncryptAlbumUtils.setPwd("123456")
        // a7's phone is of a region other than the default one
        UserInfoUtils.getInstance().saveInfo(UserInfoUtils.getInstance().userInfo!!.apply { regionId = "852"; cellphone = "91234567" })
        val albums = Robolectric.buildActivity(EncryptedAlbumActivity::class.java).setup().get()
        albums.findViewById<com.jallalia.lib.widget.CusAppActionLayout>(R.id.caal).more.performClick()
        val settings = open<AlbumSettingActivity>()
        settings.findViewById<View>(R.id.tv_reset_pwd).performClick()
        val view = settings.dialog(SecurityCodeDialog::class.java).requireView()
        TestBackend.waitFor { server.albumSmsCode(7) != null }
        // Unlike the check screen, this dialog takes its code from the field only once tv_confirm
        // is tapped.
        view.findViewById<EditText>(R.id.et_code).setText(server.albumSmsCode(7))
        view.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming opens the password screen with the old password already off.
        val set = open<AlbumPwdActivity>()
        assertFalse(EncryptAlbumUtils.isAlbumPwdEnable())
        set.type("222222")
        set.type("222222")
        assertEquals("222222", EncryptAlbumUtils.getPwd())
    }

    /** From the settings: the password is changed (the current one first, the new one twice), then turned off. */
    @Test
    fun thePasswordIsChangedAndThenTurnedOffFromTheSettings() {
        EncryptAlbumUtils.setPwd("123456")
        val settings = Robolectric.buildActivity(AlbumSettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_change_pwd).performClick()
        val change = open<AlbumPwdActivity>()
        // Changing asks for the current password, then the new one twice: three calls, one per
        // entry.
        listOf("123456", "333333", "333333").forEach { change.type(it) }
        assertEquals("333333", EncryptAlbumUtils.getPwd())
        // Turning the password off asks for it once; after that entry it is no longer enabled.
        settings.findViewById<View>(R.id.tv_close_pwd).performClick()
        open<AlbumPwdActivity>().type("333333")
        assertFalse(EncryptAlbumUtils.isAlbumPwdEnable())
    }
}
