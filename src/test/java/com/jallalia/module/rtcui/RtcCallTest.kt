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
import com.jallalia.module.im.ui.chat.ChatActivity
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
    private var service: org.robolectric.android.controller.ServiceController<RtcService>? = null
    private var screen: org.robolectric.android.controller.ActivityController<RtcSingleVoiceActivity>? = null

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        server = TestBackend.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        TestBackend.signIn()
        caller = Peer("t8")
    }

    @After
    fun tearDown() {
        service?.destroy()
        screen?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        RtcStarer.finishRtc()
        RtcStarer.finishedRtc.clear()
        caller.socket.disConnect()
        TestBackend.endIm(server)
    }

    /** a8 sends a call message to a7. */
    private fun Peer.call(status: Int, rtcId: String) = socket.send(
        WSEnum.opMsgSend.op,
        """{"id":"7","msgType":11,"data":{"type":1019,"msg":"{\"room\":\"rtc_7_8\",\"token\":\"tok-$rtcId\",\"status\":$status,\"rtcId\":\"$rtcId\",\"voiceLen\":-1}"}}""",
        status.toLong()
    )

    /** The next call signal of this status for the call rtcId that a7 sent (others are passed over). */
    private fun Peer.nextSignal(status: Int, rtcId: String): JsonObject {
        while (true) {
            val signal = JsonParser.parseString(next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msg").asString).asJsonObject
            if (signal.get("status").asInt == status && signal.get("rtcId").asString == rtcId) return signal
        }
    }

    /** The invite came in: the call service and the call screen start, and the screen rings. */
    private fun ringing(): RtcSingleVoiceActivity {
        caller.call(RtcMsgCons.RTC_CALLER_INVITE, "r1")
        TestBackend.waitFor { RtcStarer.chatStatus != null }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(RtcService::class.java.name, started.component!!.className)
        service = Robolectric.buildService(RtcService::class.java, started).create()
        screen = Robolectric.buildActivity(
            RtcSingleVoiceActivity::class.java, TestBackend.waitForStarted(RtcSingleVoiceActivity::class.java)
        ).setup()
        TestBackend.waitFor { RtcStarer.isCallInvite() == true }
        return screen!!.get()
    }

    private fun advance(seconds: Long) = advance(Duration.ofSeconds(seconds))

    private fun advance(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    @Test
    fun anInviteRingsTellsTheCallerAndTimesOutAfterAMinute() {
        ringing()
        assertEquals(RtcStatus.CALLEE_RINGING, RtcStarer.curStatus)
        assertEquals(8L, RtcStarer.chatId)
        assertFalse(RtcStarer.isCaller)
        caller.nextSignal(RtcMsgCons.RTC_CALLEE_RING_STATUS, "r1")

        // a second invite while this one rings is answered busy
        caller.call(RtcMsgCons.RTC_CALLER_INVITE, "r2")
        caller.nextSignal(RtcMsgCons.RTC_CALLEE_BUSY, "r2")
        assertEquals("r1", RtcStarer.rtcId)

        advance(59 - RtcStarer.rtcTimerManager!!.currentTimer)
        assertEquals(RtcStatus.CALLEE_RINGING, RtcStarer.curStatus)
        advance(1)
        assertEquals(RtcStatus.CALLER_INVITE_TIMEOUT, RtcStarer.curStatus)
        advance(3)
        assertNull(RtcStarer.chatStatus)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
    }

    @Test
    fun refusingSendsTheRefusalToTheCallerAndClosesTheScreen() {
        val screen = ringing()
        screen.findViewById<View>(R.id.tvHandUp).performClick()
        caller.nextSignal(RtcMsgCons.RTC_REFUSE, "r1")
        advance(3)
        assertNull(RtcStarer.chatStatus)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun muteAndSpeakerReachTheCallEngine() {
        val screen = ringing()
        RtcStarer.rtcChat!!.exportStatus(RtcStatus.RTC_CONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        val features = RtcStarer.rtcChat!!.getRtcFeatureStatus()
        screen.findViewById<View>(R.id.tvMute).performClick()
        assertFalse(features.isMicrophoneEnable())
        screen.findViewById<View>(R.id.tvSpeakerphone).performClick()
        assertTrue(features.isSpeakerphoneEnable())
    }

    @Test
    fun acceptingJoinsTheRoomAndConnectsOnceTheCallerIsIn() {
        val screen = ringing()
        screen.findViewById<View>(R.id.tvAccept).performClick()
        caller.nextSignal(RtcMsgCons.RTC_CALLEE_ACCEPT, "r1")
        caller.nextSignal(RtcMsgCons.RTC_JOINED_ROOM, "r1")
        assertEquals("rtc_7_8", TRTCCloud.sharedInstance(screen).room.strRoomId)
        assertEquals(RtcStatus.RTC_IN_ROOM, RtcStarer.curStatus)

        caller.call(RtcMsgCons.RTC_JOINED_ROOM, "r1")
        // a signal for the call in progress is handled 200 ms after the one before
        val end = System.currentTimeMillis() + 10_000
        while (RtcStarer.curStatus != RtcStatus.RTC_CONNECTED) {
            assertTrue("not connected", System.currentTimeMillis() < end)
            advance(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        advance(5)
        assertEquals(5L, RtcStarer.rtcTimerManager!!.currentTimer)
    }

    @Test
    fun aCallFromTheChatPanelInvitesTheFriendAndASecondIsRefused() {
        // the tenant's config (calls open) comes as the IM signs in, for the server id chosen
        com.jallalia.lib.cons.SassCons.serverId = "10001"
        // loaded as getConfig loads it (whose own request an earlier test may have left waiting)
        com.jallalia.lib.utlis.SassConfigHelper.fetchConfig({ _, _, _ -> }) { com.jallalia.lib.utlis.SassConfigHelper.onConfigLoad(it) }
        TestBackend.waitFor { com.jallalia.lib.utlis.SassConfigHelper.getCurrentSaasConfig()?.trtcEnable == true }
        com.jallalia.lib.arouter.AroUtils.goChatActivity(8, com.jallalia.im.basic.enums.chat.IMConversationType.Single)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, TestBackend.waitForStarted(ChatActivity::class.java)).setup().get()
        chat.findViewById<View>(R.id.btn_more).performClick()
        chat.findViewById<View>(R.id.btn_call).performClick()
        // voice and video are both open: the list offers the voice call
        fun items() = chat.supportFragmentManager.fragments.firstNotNullOfOrNull { (it as? CenterListDialog)?.view?.findViewById<android.widget.LinearLayout>(R.id.ll_items) }
        TestBackend.waitFor { items() != null }
        items()!!.getChildAt(0).performClick()
        TestBackend.waitFor { RtcStarer.chatStatus != null }
        assertTrue(RtcStarer.isCaller)
        service = Robolectric.buildService(RtcService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create()
        // the call screen shows the dialing state for a second, then the invite goes out
        screen = Robolectric.buildActivity(RtcSingleVoiceActivity::class.java, TestBackend.waitForStarted(RtcSingleVoiceActivity::class.java)).setup()
        TestBackend.waitFor { RtcStarer.isCallInvite() == true }
        var status = -1
        while (status != RtcMsgCons.RTC_CALLER_INVITE) {
            status = JsonParser.parseString(caller.next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msg").asString).asJsonObject.get("status").asInt
        }
        // a second call while this one is on
        chat.findViewById<View>(R.id.btn_call).performClick()
        assertEquals(chat.getString(R.string.im_in_dialing_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
