/*
 * Drives the app's one-to-one and group call flows under Robolectric. A stub server and a second
 * IM peer exchange call messages with the signed-in app. The test builds the call services and
 * screens the app asks to start and clicks their buttons. Each test starts from setUp's fresh
 * event bus, server, microphone permission and sign-in. tearDown destroys what the test stored,
 * ends the call held in the RtcStarer singleton and closes the peer and IM. Time moves by idling
 * the main looper, and the peer reads its signals off its socket in order, filtered by status and
 * call id.
 */
package com.jallalia.module.rtcui

import android.os.Looper
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallalia.TestBackend
import com.jallalia.TestBackend.Peer
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.module.rtcui.service.RtcService
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.stub.server.StubServer
import com.tencent.trtc.TRTCCloud
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * a7 signs in; a8 (the caller, a plain IM connection) calls a7 with call messages over the IM
 * websocket, and hears the call signals a7's app sends back.
 */
@RunWith(RobolectricTestRunner::class)
class RtcCallTest {

    private lateinit var server: StubServer
    private lateinit var caller: Peer
    /**
     * Held so tearDown can destroy whichever call service a test built; it stays null in tests
     * that never build one.
     */
    private var service: org.robolectric.android.controller.ServiceController<out android.app.Service>? = null
    /**
     * Set by ringing and by tests that rebuild the call screen; tests that build other screens
     * destroy those themselves.
     */
    private var screen: org.robolectric.android.controller.ActivityController<RtcSingleVoiceActivity>? = null

    @Before
    fun setUp() {
        // Replaced before the server starts, so this test's events go to this test's subscribers.
        TestBackend.freshEventBus()
        server = TestBackend.start()
        // Granted before any call starts, so the call screens built later find the microphone
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        TestBackend.signIn()
        caller = Peer("t8")
    }

    @After
    fun tearDown() {
        service?.destroy()
        // Only a screen not yet destroyed is paused, stopped and destroyed.
        screen?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // the call's engine listeners go with it, as they go when the service ends a call
        RtcStarer.rtcChat?.dispose()
        // RtcStarer keeps its state across tests, so the call is ended here too.
        RtcStarer.finishRtc()
        // The finished-call list lives in the singleton and is emptied for the next test.
        RtcStarer.finishedRtc.clear()
        caller.socket.disConnect()
        TestBackend.endIm(server)
    }

    /** a8 sends a call message (type 1019 voice, 1020 video) to a7. */
    private fun Peer.call(status: Int, rtcId: String, type: Int = 1019) = socket.send(
        WSEnum.opMsgSend.op,
        """{"id":"7","msgType":11,"data":{"type":$type,"msg":"{\"room\":\"rtc_7_8\",\"token\":\"tok-$rtcId\",\"status\":$status,\"rtcId\":\"$rtcId\",\"voiceLen\":-1}"}}""",
        status.toLong()
    )

    /** The next call signal of this status for the call rtcId that a7 sent (others are passed over). */
    private fun Peer.nextSignal(status: Int, rtcId: String): JsonObject {
        // Each message comes from next on the receive op. The call payload is a JSON string inside
        // data.msg and is parsed a second time. Signals of other statuses or calls are dropped,
        // and the loop keeps reading until one matches.
        while (true) {
            val signal = JsonParser.parseString(next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msg").asString).asJsonObject
            if (signal.get("status").asInt == status && signal.get("rtcId").asString == rtcId) return signal
        }
    }

    /** The invite came in: the call service and the call screen start, and the screen rings. */
    private fun ringing(): RtcSingleVoiceActivity {
        // Call id r1 is the one every later check in these tests uses for the ringing call.
        caller.call(RtcMsgCons.RTC_CALLER_INVITE, "r1")
        // chatStatus turns non-null once the app has taken the invite and asked for the call
        // service.
        TestBackend.waitFor { RtcStarer.chatStatus != null }
        // Robolectric records a started service without running it, so the test takes the recorded
        // intent, checks that it names RtcService and builds the service from it.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(RtcService::class.java.name, started.component!!.className)
        service = Robolectric.buildService(RtcService::class.java, started).create()
        // The screen the app asked to start is built from its own intent, and setup takes it
        // through create, start and resume.
        screen = Robolectric.buildActivity(
            RtcSingleVoiceActivity::class.java, TestBackend.waitForStarted(RtcSingleVoiceActivity::class.java)
        ).setup()
        // Returns only once RtcStarer reports the call as an invite.
        TestBackend.waitFor { RtcStarer.isCallInvite() == true }
        return screen!!.get()
    }

    private fun advance(seconds: Long) = advance(Duration.ofSeconds(seconds))

    /**
     * idleFor runs the main-looper tasks due within the span, which is how the call timers here
     * move forward.
     */
    private fun advance(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    @Test
    fun anInviteRingsTellsTheCallerAndTimesOutAfterAMinute() {
        ringing()
        assertEquals(RtcStatus.CALLEE_RINGING, RtcStarer.curStatus)
        // The chat is with the caller, so chatId is 8 and this side is not the caller.
        assertEquals(8L, RtcStarer.chatId)
        assertFalse(RtcStarer.isCaller)
        // The app tells the caller it is ringing for r1.
        caller.nextSignal(RtcMsgCons.RTC_CALLEE_RING_STATUS, "r1")

        // a second invite while this one rings is answered busy
        caller.call(RtcMsgCons.RTC_CALLER_INVITE, "r2")
        // The busy answer carries the second call's id, r2.
        caller.nextSignal(RtcMsgCons.RTC_CALLEE_BUSY, "r2")
        // The busy reply leaves the ringing call r1 in place.
        assertEquals("r1", RtcStarer.rtcId)

        // currentTimer counts the seconds already run, so the ring reaches 59 s. For example, if 2
        // s have passed, advance(57) gives 59 and the call still rings. One more second reaches 60
        // and times it out.
        advance(59 - RtcStarer.rtcTimerManager!!.currentTimer)
        assertEquals(RtcStatus.CALLEE_RINGING, RtcStarer.curStatus)
        advance(1)
        assertEquals(RtcStatus.CALLER_INVITE_TIMEOUT, RtcStarer.curStatus)
        // Three more seconds let the timeout close the call: chatStatus is cleared and the service
        // stops itself.
        advance(3)
        assertNull(RtcStarer.chatStatus)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
    }

    @Test
    fun refusingSendsTheRefusalToTheCallerAndClosesTheScreen() {
        val screen = ringing()
        // On the ringing screen, tvHandUp refuses the call.
        screen.findViewById<View>(R.id.tvHandUp).performClick()
        caller.nextSignal(RtcMsgCons.RTC_REFUSE, "r1")
        // After the 3 s close delay the call state is gone and the screen is finishing.
        advance(3)
        assertNull(RtcStarer.chatStatus)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun muteAndSpeakerReachTheCallEngine() {
        val screen = ringing()
        // The connected status is pushed into the call directly, without joining a room. The
        // looper is then idled so the screen reacts before its buttons are used.
        RtcStarer.rtcChat!!.exportStatus(RtcStatus.RTC_CONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        // Read once before the clicks; the asserts expect the clicks to change this same object.
        val features = RtcStarer.rtcChat!!.getRtcFeatureStatus()
        screen.findViewById<View>(R.id.tvMute).performClick()
        assertFalse(features.isMicrophoneEnable())
        screen.findViewById<View>(R.id.tvSpeakerphone).performClick()
        assertTrue(features.isSpeakerphoneEnable())
    }

    /** The ringing screen's call accepted: a7 joins the room, and the call connects once a8 is in. */
    private fun connect(screen: RtcSingleVoiceActivity) {
        // Accepting sends accept and then joined-room for r1, in that order, and reads them in
        // that order.
        screen.findViewById<View>(R.id.tvAccept).performClick()
        caller.nextSignal(RtcMsgCons.RTC_CALLEE_ACCEPT, "r1")
        caller.nextSignal(RtcMsgCons.RTC_JOINED_ROOM, "r1")
        // The engine's room id comes from the invite's room field.
        assertEquals("rtc_7_8", TRTCCloud.sharedInstance(screen).room.strRoomId)
        assertEquals(RtcStatus.RTC_IN_ROOM, RtcStarer.curStatus)

        // The caller's own joined-room signal is what moves the call from in-room to connected.
        caller.call(RtcMsgCons.RTC_JOINED_ROOM, "r1")
        // a signal for the call in progress is handled 200 ms after the one before
        val end = System.currentTimeMillis() + 10_000
        // Each pass idles the looper 50 ms and sleeps 10 ms of real time, so both looper tasks and
        // work off the main thread can progress. The test fails after 10 s of wall-clock time.
        while (RtcStarer.curStatus != RtcStatus.RTC_CONNECTED) {
            assertTrue("not connected", System.currentTimeMillis() < end)
            advance(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun acceptingJoinsTheRoomAndConnectsOnceTheCallerIsIn() {
        connect(ringing())
        advance(5)
        // The assertion expects the timer to count call time from zero at connect, so 5 s of
        // idling reads 5.
        assertEquals(5L, RtcStarer.rtcTimerManager!!.currentTimer)
    }

    @Test
    fun aConnectedCallLeftForTheFloatWindowComesBackByTappingIt() {
        val screen = ringing()
        connect(screen)
        // The overlay permission lets the float window show when the screen is left.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        // Back on the action bar finishes the screen while the connected call goes on, and the
        // float manager reports itself shown.
        screen.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).back.performClick()
        assertTrue(screen.isFinishing)
        assertTrue(com.jallalia.module.rtcui.widget.RtcFloatManager.mHasPermissionAndShow.get())
        // the float is a window of its own over the app
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = org.robolectric.util.ReflectionHelpers.getField<List<View>>(
            org.robolectric.util.ReflectionHelpers.callStaticMethod(global, "getInstance"), "mViews")
        windows.last().performClick()
        // The tap asks to start the call screen again. It is built from that intent, the float is
        // hidden and the call is still connected.
        this.screen = Robolectric.buildActivity(RtcSingleVoiceActivity::class.java,
            TestBackend.waitForStarted(RtcSingleVoiceActivity::class.java)).setup()
        assertFalse(com.jallalia.module.rtcui.widget.RtcFloatManager.mHasPermissionAndShow.get())
        assertEquals(RtcStatus.RTC_CONNECTED, RtcStarer.curStatus)
    }

    @Test
    fun aConnectedCallShowsTheFloatWhileTheAppIsInTheBackground() {
        val screen = ringing()
        connect(screen)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        // the app-status count is static in the utility library: earlier tests' screens still count
        val status = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl")
        // The count is set to 1 so that stopping this one screen counts the app as gone to the
        // background.
        org.robolectric.util.ReflectionHelpers.setField(
            org.robolectric.util.ReflectionHelpers.getStaticField<Any>(status, "INSTANCE"), "mForegroundCount", 1)
        this.screen!!.pause().stop()
        assertTrue(com.jallalia.module.rtcui.widget.RtcFloatManager.mHasPermissionAndShow.get())
        // Coming back to the foreground hides the float.
        this.screen!!.start().resume()
        assertFalse(com.jallalia.module.rtcui.widget.RtcFloatManager.mHasPermissionAndShow.get())
    }

    /** The tenant's config (calls open) loaded as the IM signed in, then the chat with a8 opened. */
    private fun openChat(chatId: Long = 8, type: IMConversationType = IMConversationType.Single): ChatActivity {
        // The call entry in the chat depends on the SaaS config's trtcEnable flag, so the test
        // waits for it.
        TestBackend.waitFor { com.jallalia.lib.utlis.SassConfigHelper.getCurrentSaasConfig()?.trtcEnable == true }
        // The chat is opened through the route call, and the resulting intent is built into
        // ChatActivity.
        com.jallalia.lib.arouter.AroUtils.goChatActivity(chatId, type)
        return Robolectric.buildActivity(ChatActivity::class.java, TestBackend.waitForStarted(ChatActivity::class.java)).setup().get()
    }

    /** Waits for a call record that shows one of texts in chat, and taps its bubble. */
    private fun tapRecord(chat: ChatActivity, texts: List<String>) {
        var record: View? = null
        TestBackend.waitFor {
            // The first row holding a TextView whose text is one of texts is taken.
            record = TestBackend.rows(chat).firstNotNullOfOrNull { row -> TestBackend.find(row) { (it as? android.widget.TextView)?.text in texts } }
            record != null
        }
        // The matching TextView may have no click listener of its own, so the search climbs its
        // parents until one has.
        while (!record!!.hasOnClickListeners()) record = record!!.parent as View
        record!!.performClick()
    }

    @Test
    fun aCallFromTheChatPanelInvitesTheFriendAndASecondIsRefused() {
        val chat = openChat()
        // btn_more opens the panel that holds btn_call.
        chat.findViewById<View>(R.id.btn_more).performClick()
        chat.findViewById<View>(R.id.btn_call).performClick()
        // voice and video are both open: the list offers the voice call
        fun items() = chat.supportFragmentManager.fragments.firstNotNullOfOrNull { (it as? CenterListDialog)?.view?.findViewById<android.widget.LinearLayout>(R.id.ll_items) }
        // The choice list lives in a CenterListDialog fragment, so the test waits for the
        // fragment's view.
        TestBackend.waitFor { items() != null }
        items()!!.getChildAt(0).performClick()
        TestBackend.waitFor { RtcStarer.chatStatus != null }
        assertTrue(RtcStarer.isCaller)
        service = Robolectric.buildService(RtcService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create()
        // the call screen shows the dialing state for a second, then the invite goes out
        screen = Robolectric.buildActivity(RtcSingleVoiceActivity::class.java, TestBackend.waitForStarted(RtcSingleVoiceActivity::class.java)).setup()
        TestBackend.waitFor { RtcStarer.isCallInvite() == true }
        // Received messages are drained until one with invite status shows, so earlier call
        // signals are skipped.
        var status = -1
        while (status != RtcMsgCons.RTC_CALLER_INVITE) {
            status = JsonParser.parseString(caller.next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msg").asString).asJsonObject.get("status").asInt
        }
        // a second call while this one is on
        chat.findViewById<View>(R.id.btn_call).performClick()
        // A second tap while dialing shows the im_in_dialing_tip toast rather than starting
        // another call.
        assertEquals(chat.getString(R.string.im_in_dialing_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aVideoCallRecordCallsBackByVideoAndTheConnectedCallSwapsItsViewsAndCamera() {
        // a8 called by video and cancelled: the record shows in a7's chat
        caller.call(RtcMsgCons.RTC_CANCEL, "v0", 1020)
        val chat = openChat()
        // The record reads as cancelled by the caller, and tapping it calls back.
        tapRecord(chat, listOf(chat.getString(R.string.rtc_msg_canceled_by_caller)))
        TestBackend.waitFor { RtcStarer.chatStatus != null }
        // Calling back from a video record makes a video call.
        assertFalse(RtcStarer.isVoiceRtc)
        service = Robolectric.buildService(RtcService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create()
        val video = Robolectric.buildActivity(VideoCallActivity::class.java, TestBackend.waitForStarted(VideoCallActivity::class.java)).setup()
        TestBackend.waitFor { RtcStarer.isCallInvite() == true }
        var invite: JsonObject
        do invite = caller.next(WSEnum.opMsgReceive).getAsJsonObject("data")
        while (JsonParser.parseString(invite.get("msg").asString).asJsonObject.get("status").asInt != RtcMsgCons.RTC_CALLER_INVITE)
        // The invite's data.type is 1020, the video type.
        assertEquals(1020, invite.get("type").asInt)
        // The app created this call id, and the caller's replies use it so they are handled for
        // this call.
        val rtcId = RtcStarer.rtcId
        caller.call(RtcMsgCons.RTC_CALLEE_ACCEPT, rtcId, 1020)
        caller.call(RtcMsgCons.RTC_JOINED_ROOM, rtcId, 1020)
        // The same polling as in connect, with a 30 s limit.
        val end = System.currentTimeMillis() + 30_000
        while (RtcStarer.curStatus != RtcStatus.RTC_CONNECTED) {
            assertTrue("not connected", System.currentTimeMillis() < end)
            advance(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // tapping the small view puts its stream in the big one
        val big = video.get().findViewById<android.view.ViewGroup>(R.id.flt_big_video)
        val small = video.get().findViewById<android.view.ViewGroup>(R.id.flt_min_video)
        val wasBig = big.getChildAt(0)
        small.performClick()
        // The view that was in the big frame now sits in the small one.
        assertEquals(wasBig, small.getChildAt(0))
        // connected, the hands-free button turns the camera
        video.get().findViewById<View>(R.id.tv_handsfree).performClick()
        // After the click, the front camera is no longer in use.
        assertFalse(TRTCCloud.sharedInstance(video.get()).isFrontCamera)
        // Destroyed here, since tearDown only handles the screen field.
        video.pause().stop().destroy()
    }

    @Test
    fun aGroupCallRingsUnderTheGroupsNameAndItsNotificationOpensItsScreen() {
        // The invite below is for group 100, so the group has to be stored locally first.
        TestBackend.waitFor { com.jallalia.lib.im.IMGroupManager.getInstance().groupManager.getGroupDBById(100) != null }
        caller.socket.send(
            WSEnum.opMsgSend.op,
            """{"id":"100","msgType":13,"data":{"type":101911,"msg":"{\"room\":\"g100\",\"token\":\"\",\"status\":1,\"rtcId\":\"g1\",\"ids\":\"8,7\",\"voiceLen\":-1}"}}""",
            1
        )
        // The group invite leaves the call ringing, as a one-to-one invite does.
        TestBackend.waitFor { RtcStarer.chatStatus != null }
        assertEquals(RtcStatus.CALLEE_RINGING, RtcStarer.curStatus)
        service = Robolectric.buildService(com.jallalia.module.rtcui.service.RtcGroupVoiceService::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create()
        val group = Robolectric.buildActivity(com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity::class.java,
            TestBackend.waitForStarted(com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity::class.java)).setup()
        // The action bar shows the group's name rather than the caller's.
        assertEquals("Team", group.get().findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).title.text.toString())
        // the call's notification opens the group call's screen
        val notice = shadowOf(service!!.get()).lastForegroundNotification
        // The foreground notification's content intent targets the group screen's component.
        assertEquals(group.get().componentName, shadowOf(notice.contentIntent).savedIntent.component)
        // the ring buttons come as the screen takes the ringing status
        TestBackend.waitFor { group.get().findViewById<View>(R.id.tvRefuse) != null }
        // with the ringing hint
        val hint = group.get().getString(R.string.rtc_ui_invite_you_voice_call)
        // The time field starts with the invite hint while the call rings.
        TestBackend.waitFor { group.get().findViewById<android.widget.TextView>(R.id.tvTime).text.startsWith(hint) }
        group.get().findViewById<View>(R.id.tvRefuse).performClick()
        advance(3)
        // After the 3 s close delay the refused group call is gone.
        assertNull(RtcStarer.chatStatus)
        group.pause().stop().destroy()

        // the call's record in the group chat calls the group again
        val chat = openChat(100, IMConversationType.Group)
        // Any of the invite, refused or answered texts counts as the record.
        tapRecord(chat, listOf(R.string.rtc_msg_invite, R.string.rtc_msg_refused, R.string.rtc_msg_answered).map { chat.getString(it) })
        TestBackend.waitFor { RtcStarer.chatStatus != null }
        // Tapping the group record starts a new call with this side as caller.
        assertTrue(RtcStarer.isCaller && RtcStarer.isGroupRtc)
    }

    @Test
    fun aGroupCallFromTheGroupChatInvitesItsMembersAndShowsThemOnceInTheRoom() {
        // The test waits for both members to be loaded, since the invite names the group's
        // members.
        TestBackend.waitFor { com.jallalia.lib.im.IMGroupManager.getInstance().groupManager.getGroupDBById(100)?.memberIds?.size == 2 }
        val chat = openChat(100, IMConversationType.Group)
        chat.findViewById<View>(R.id.btn_more).performClick()
        chat.findViewById<View>(R.id.btn_call).performClick()
        TestBackend.waitFor { RtcStarer.chatStatus != null }
        assertTrue(RtcStarer.isCaller && RtcStarer.isGroupRtc)
        // For group 100 the room is rtc_g100.
        assertEquals("rtc_g100", RtcStarer.room)
        service = Robolectric.buildService(com.jallalia.module.rtcui.service.RtcGroupVoiceService::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create()
        val group = Robolectric.buildActivity(com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity::class.java,
            TestBackend.waitForStarted(com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity::class.java)).setup()
        assertEquals("Team", group.get().findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).title.text.toString())
        // the invite goes to the group and names its members
        var invite: JsonObject
        do invite = JsonParser.parseString(caller.next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msg").asString).asJsonObject
        while (invite.get("status").asInt != RtcMsgCons.RTC_CALLER_INVITE)
        // The order of the ids is not checked: they are compared as a set.
        assertEquals(setOf("7", "8"), invite.get("ids").asString.split(",").toSet())
        // in the room, the grid shows both members
        val grid = group.get().findViewById<android.view.ViewGroup>(R.id.groupMemberLayout)
        // The grid shows two children once both members are in the room.
        TestBackend.waitFor { grid.childCount == 2 }
        group.pause().stop().destroy()
    }
}
