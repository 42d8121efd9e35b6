/*
 * Signs in accounts whose profiles are not complete and walks through the screens the app opens
 * for them. For "a8" that is a nickname prompt that leads on to main; for the default account it
 * is a real-name check reached through a dialog over main. A screen that the app starts is only
 * recorded by Robolectric, so each one is rebuilt with buildActivity from the intent that
 * waitForStarted returns. Teardown goes through TestBackend.endIm with the server rather than
 * stopping the server directly.
 */
package com.jallalia.entry

import android.view.View
import android.widget.EditText
import com.jallalia.TestBackend
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.RealNameActivity
import com.jallalia.entry.ui.RegisterInfoActivity
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The profile screens that the sign-in and the real-name gate open by path. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() = TestBackend.endIm(server)

    @Test
    fun signingInWithoutANicknameAsksForOneThenOpensMain() {
        TestBackend.login("a8", "pw8")
        // Building from the captured intent gives the rebuilt screen the same extras the app sent.
        val info = Robolectric.buildActivity(RegisterInfoActivity::class.java, TestBackend.waitForStarted(RegisterInfoActivity::class.java)).setup().get()
        // an empty nickname is not sent
        info.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(info.getString(R.string.register_info_nickname_hint), ShadowToast.getTextOfLatestToast())
        // The padded text shows that the nickname is trimmed before it is saved, as the check for
        // "Eight" expects.
        info.findViewById<EditText>(R.id.et_nickname).setText(" Eight ")
        info.findViewById<View>(R.id.btn_confirm).performClick()
        TestBackend.waitForStarted(MainActivity::class.java)
        assertEquals("Eight", UserInfoUtils.getInstance().userInfo?.nickname)
        // Once the nickname is saved, the stored profile counts as complete.
        assertTrue(UserInfoUtils.getInstance().isInfoPerfect)
    }

    @Test
    fun theRealNameGateOpensTheCheckWhichRefusesABadNumber() {
        TestBackend.signIn()
        assertFalse(UserInfoUtils.getInstance().isRealAuthDialog)
        // the dialog stands over the screen on top, the main screen
        val main = com.blankj.utilcode.util.ActivityUtils.getTopActivity() as MainActivity
        var confirm: View? = null
        // The dialog is added after sign-in, so each poll searches main's fragments for a
        // BaseNiceDialog whose view already holds a confirm button and stops at the first one
        // found.
        TestBackend.waitFor { confirm = main.supportFragmentManager.fragments.firstNotNullOfOrNull { (it as? BaseNiceDialog)?.view?.findViewById(R.id.tv_confirm) }; confirm != null }
        confirm!!.performClick()
        val check = Robolectric.buildActivity(RealNameActivity::class.java, TestBackend.waitForStarted(RealNameActivity::class.java)).setup().get()
        check.findViewById<EditText>(R.id.et_real_name).setText("张三")
        check.findViewById<EditText>(R.id.et_identity).setText("110105194912310021")
        check.findViewById<View>(R.id.btn_confirm).performClick()
        // The server refuses the first identity number with this message, and the check screen
        // stays open so a corrected number can be sent from it.
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "identity number and name do not match" }
        check.findViewById<EditText>(R.id.et_identity).setText("11010519491231002X")
        check.findViewById<View>(R.id.btn_confirm).performClick()
        // Only a successful check finishes the screen, after which the user is marked as having
        // passed the real-name check.
        TestBackend.waitFor { check.isFinishing }
        assertTrue(UserInfoUtils.getInstance().isReadAuth())
    }
}
