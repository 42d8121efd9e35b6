/*
 * Launches SplashActivity as the launcher would and follows where it goes after the privacy
 * dialog. Agreeing loads the entrance and saas service lists, which must contain the local
 * server's address, and then opens login, or main when a login is saved. Declining calls for the
 * process to exit, which the test catches with a temporary SecurityManager. A saved profile that
 * is not complete is logged out instead, which clears the token.
 */
package com.jallalia.entry

import android.view.View
import androidx.fragment.app.DialogFragment
import com.jallalia.TestBackend
import com.jallalia.entry.ui.LoginActivity
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.SplashActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.ui.ScreenPwdActivity
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.stub.server.StubServer
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.SPUtils
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start, from the launcher: the privacy dialog, the cloud IP list, and the route that a saved
 * login decides.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * setup() resumes the splash screen so that it adds its privacy dialog fragment.
     */
    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** The privacy dialog's button, once the dialog shows. */
    private fun privacyButton(splash: SplashActivity, id: Int): View {
        // The dialog is committed asynchronously, so this polls the first DialogFragment and looks
        // in its Dialog window rather than in a fragment view.
        var button: View? = null
        TestBackend.waitFor {
            val dialog = splash.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
            button = dialog?.dialog?.findViewById(id)
            button != null
        }
        return button!!
    }

    @Test
    fun agreeingGoesOnToTheCloudListAndLogin() {
        val splash = launch()
        privacyButton(splash, R.id.tv_agree).performClick()
        TestBackend.waitForStarted(LoginActivity::class.java)
        assertTrue(HttpCons.getEntranceServices().contains("http://127.0.0.1:18090"))
        assertTrue(HttpCons.getSassServices().contains("http://127.0.0.1:18090"))
    }

    @Test
    fun decliningEndsTheApp() {
        val splash = launch()
        val close = privacyButton(splash, R.id.tv_close)
        // Declining ends the process: the exit is caught here so that the test goes on.
        val previous = System.getSecurityManager()
        // The replacement manager allows every permission check and blocks only the exit, turning
        // it into an exception; restoring the previous manager in finally keeps later tests from
        // inheriting it.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            close.performClick()
            // This runs only if the click returned normally, which means nothing asked to exit.
            fail("the app did not exit")
        } catch (e: SecurityException) {
            // The exception message carries the exit status, and declining must exit with 0.
            assertEquals("exit 0", e.message)
        } finally {
            System.setSecurityManager(previous)
        }
    }

    @Test
    fun savedFullProfileOpensMainWithTheScreenLockOnTop() {
        TestBackend.saveLogin()
        // Storing the MD5 of a lock password under "pwd_7" for the saved account is what makes
        // ScreenPwdActivity open above main.
        SPUtils.put(ScreenPwdUtils.SP_NAME, "pwd_7", EncryptUtils.encryptMD5ToString("1234"))
        privacyButton(launch(), R.id.tv_agree).performClick()
        TestBackend.waitForStarted(MainActivity::class.java)
        TestBackend.waitForStarted(ScreenPwdActivity::class.java)
    }

    @Test
    fun savedIncompleteProfileLogsOutAndOpensLogin() {
        TestBackend.saveLogin("")
        privacyButton(launch(), R.id.tv_agree).performClick()
        TestBackend.waitForStarted(LoginActivity::class.java)
        // Logging out leaves an empty token rather than the saved one.
        assertEquals("", UserInfoUtils.getInstance().getTokenId())
    }
}
