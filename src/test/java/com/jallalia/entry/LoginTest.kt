/*
 * Drives sign-in through TestBackend.login against a StubServer that is started before each test
 * and stopped after it. It then checks the outcome in the UserInfoUtils singleton and in
 * Robolectric's latest toast. A correct password must reach MainActivity with the account's id and
 * nickname stored. A wrong password or an unknown server id must show the server's message as a
 * toast, leave the user signed out and keep the login screen open.
 */
package com.jallalia.entry

import com.jallalia.TestBackend
import com.jallalia.entry.ui.MainActivity
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun knownUserLandsOnMainSignedIn() {
        TestBackend.login("a7", "pw7")
        // Main is only started once the login reply has been handled, so waiting for it also
        // orders the reads of the stored profile below after the reply.
        TestBackend.waitForStarted(MainActivity::class.java)
        assertTrue(UserInfoUtils.getInstance().isLogin())
        assertEquals(7L, UserInfoUtils.getInstance().userId)
        assertEquals("Seven", UserInfoUtils.getInstance().getUserInfo()!!.nickname)
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val login = TestBackend.login("a7", "nope")
        // The error comes back asynchronously, so the test polls until any toast exists before
        // comparing its text; reading it at once would race the server's reply.
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast())
        assertFalse(UserInfoUtils.getInstance().isLogin())
        // The screen returned by login is still open, so a failed attempt leaves the user able to
        // retry.
        assertFalse(login.isFinishing)
    }

    @Test
    fun unknownServerIdShowsTheServersMessageAndDoesNotSignIn() {
        val login = TestBackend.login("a7", "pw7", serverId = "999")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("server id not found", ShadowToast.getTextOfLatestToast())
        assertFalse(UserInfoUtils.getInstance().isLogin())
        assertFalse(login.isFinishing)
    }
}
