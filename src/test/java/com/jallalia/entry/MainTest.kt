/*
 * Opens MainActivity straight onto a tab through EXTRA_INDEX and checks what that tab does. The
 * work tab's WebView loads the server's workbench page, and the "mine" tab's black-list row starts
 * BlackListActivity. Applying a language restarts Main in a cleared task. The language test also
 * runs IntlUtils.init again to show that the choice is stored and read back on a later start. Each
 * test gets a fresh server whose baseUrl the URL check compares against.
 */
package com.jallalia.entry

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.jallalia.TestBackend
import com.jallalia.entry.ui.MainActivity
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.module.im.ui.black.BlackListActivity
import com.jallalia.stub.server.StubServer
import java.util.Locale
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

@RunWith(RobolectricTestRunner::class)
class MainTest {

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
     * setup() takes the activity through create, start and resume, so its views exist when a test
     * looks them up by id.
     */
    private fun openOnTab(index: Int): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent().putExtra(MainActivity.EXTRA_INDEX, index)
    ).setup().get()

    @Test
    fun workTabShowsTheWorkbenchPage() {
        val main = openOnTab(MainActivity.INDEX_WORK)
        val web = main.findViewById<WebView>(R.id.work_webview)!!
        val url = shadowOf(web).lastLoadedUrl
        // The loaded URL is also the assertion message, so a failure shows what was loaded; only
        // the prefix is checked because the lang value follows the current locale.
        assertTrue(url, url.startsWith(server.baseUrl() + "/web/workbench?lang="))
    }

    @Test
    fun theMeTabsBlackListRowOpensTheBlackList() {
        openOnTab(MainActivity.INDEX_MINE).findViewById<View>(R.id.tv_black_list).performClick()
        TestBackend.waitForStarted(BlackListActivity::class.java)
    }

    @Test
    fun changingTheLanguageRestartsMain() {
        val main = openOnTab(0)
        IntlUtils.applyLanguage(Locale.TRADITIONAL_CHINESE, main)
        val restart = TestBackend.waitForStarted(MainActivity::class.java)
        // Masking the flags with FLAG_ACTIVITY_CLEAR_TASK checks that this bit is set whatever
        // other flags the restart intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertTrue(main.isFinishing)
        // With Traditional Chinese applied, the parameter is appended after "?" as "lang=zh-Hant".
        assertEquals("u?lang=zh-Hant", IntlUtils.appendLanguageParam("u"))
        // the next start keeps the choice
        IntlUtils.init(RuntimeEnvironment.getApplication())
        assertEquals("u?lang=zh-Hant", IntlUtils.appendLanguageParam("u"))
    }
}
