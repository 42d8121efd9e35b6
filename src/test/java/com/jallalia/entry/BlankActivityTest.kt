package com.jallalia.entry

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.blankj.utilcode.util.EncryptUtils
import com.jallalia.TestBackend
import com.jallalia.entry.ui.BlankActivity
import com.jallalia.entry.ui.MainActivity
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.extraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.service.RtcService
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.setting.ui.ScreenPwdActivity
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.stub.server.StubServer
import com.jallalia.utlis.SPUtils
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A notification's tap (ymty://chat.com/blank with extraType and extraId): the main screen first,
 * then the chat or the call that the notification is about.
 */
@RunWith(RobolectricTestRunner::class)
class BlankActivityTest {

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestBackend.start()
        // The microphone permission is granted up front for the call tests.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        RtcStarer.finishRtc()
        RtcStarer.finishedRtc.clear()
        UserInfoUtils.getInstance().outLogin()
        server.stop()
    }

    /**
     * The resolve check shows the manifest routes the ymty URI to BlankActivity, which building
     * the activity by class would not show.
     */
    private fun tap(type: Any, id: Long, data: String? = null): BlankActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("ymty://chat.com/blank")).setPackage(app.packageName)
            .apply { setExtraType(type); setExtraId(id); data?.let { extraData = it } }
        assertEquals(BlankActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(BlankActivity::class.java, intent).setup().get()
    }

    /** The main screen is started first; what the notification is about follows 300 ms later. */
    private fun mainThen(cls: Class<*>): Intent {
        TestBackend.waitForStarted(MainActivity::class.java)
        // The looper's clock is moved 300 ms, the delay before the notification's target starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // a call's service opens its screen
        shadowOf(app).nextStartedService?.let { Robolectric.buildService(RtcService::class.java, it).create() }
        return TestBackend.waitForStarted(cls)
    }

    @Test
    fun aChatNotificationOpensMainThenTheChatAndNothingWithoutAUser() {
        tap(IMConversationType.Single, 8)
        val routed = listOf(MainActivity::class.java.name, ChatActivity::class.java.name)
        // Without a saved user, the drained starts hold neither the main screen nor the chat.
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className in routed })

        TestBackend.saveLogin()
        tap(IMConversationType.Single, 8)
        val chat = mainThen(ChatActivity::class.java)
        assertEquals(8L to IMConversationType.Single, chat.getExtraId() to chat.getExtraType())

        tap(IMConversationType.CustomerSev, 10001)
        mainThen(CustomerServiceChatActivity::class.java)
    }

    @Test
    fun withTheScreenLockOnTheChatOpensOnceItIsPassed() {
        TestBackend.saveLogin()
        // Storing the MD5 of "1234" under pwd_7 turns the screen lock on for user 7.
        SPUtils.put(ScreenPwdUtils.SP_NAME, "pwd_7", EncryptUtils.encryptMD5ToString("1234"))
        val blank = tap(IMConversationType.Group, 100)
        val lock = TestBackend.waitForStarted(ScreenPwdActivity::class.java)
        assertFalse(shadowOf(app).peekNextStartedActivity()?.component?.className == ChatActivity::class.java.name)
        // the unlock may take a while; the screen waits for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(blank.isFinishing)

        // Passing the lock is an OK result against the lock screen's intent; the chat then follows
        // the main screen.
        shadowOf(blank).receiveResult(lock, android.app.Activity.RESULT_OK, null)
        assertEquals(100L, mainThen(ChatActivity::class.java).getExtraId())
    }

    @Test
    fun aCallInviteNotificationRingsAndTheCallNotificationReopensTheCallScreen() {
        TestBackend.saveLogin()
        tap(BlankActivity.FROM_TYPE_SINGLE_RTC_INVITE, 8, """{"room":"rtc_7_8","rtcId":"r1","voiceLen":-1}""")
        mainThen(RtcSingleVoiceActivity::class.java)
        // Tapping the invite makes this side the callee, of chat 8 and call r1.
        assertEquals(8L to "r1", RtcStarer.chatId to RtcStarer.rtcId)
        assertFalse(RtcStarer.isCaller)

        // The ongoing call's notification, with id 0, reopens the same call screen.
        tap(BlankActivity.FROM_TYPE_SINGLE_RTC, 0)
        mainThen(RtcSingleVoiceActivity::class.java)
    }
}
