/*
 * Runs the IM client against the stub server end to end: signing in connects and syncs, offline
 * messages come in and are noticed, chat messages go out tagged with their database id as seq, a
 * sensitive word blocks a send, dropped connections are retried on a schedule, the connection
 * returns with the network, real-name checks are answered, and the frame header is encoded. Each
 * test gets a fresh event bus, a started server and the Events recorder registered on the bus;
 * afterwards any peer socket is closed and the IM is ended against the server. A Peer is a second
 * user's socket, token "t8", used to send and receive as user 8.
 */
package com.jallalia.lib.im

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.jallalia.TestBackend
import com.jallalia.TestBackend.Peer
import com.jallalia.TestBackend.signIn
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.im.websocket.mo.EventWsResponse
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.im.websocket.send.ChatMsgManager2
import com.jallalia.lib.im.websocket.send.CommonSendManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.oldsocket.socket.BruteForceCoding
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.stub.server.StubServer
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class IMTest {

    private lateinit var server: StubServer
    /**
     * Registered in setUp, so connection status changes and socket answers are recorded from the
     * start of every test.
     */
    private val events = Events()
    /**
     * Set when a test opens a second user's socket, so tearDown can close it.
     */
    private var peer: Peer? = null

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        server = TestBackend.start()
        EventBusUtils.register(events)
    }

    @After
    fun tearDown() {
        peer?.socket?.disConnect()
        TestBackend.endIm(server)
    }

    /** The app's events, as they are posted. */
    class Events {
        /**
         * Each status is kept with the time it arrived, so the gaps between retries can be
         * measured.
         */
        val connects = CopyOnWriteArrayList<Pair<WSConnect, Long>>()
        val answers = CopyOnWriteArrayList<EventWsResponse>()

        @Subscribe
        fun on(event: EventConnect) {
            connects.add(event.status to System.currentTimeMillis())
        }

        @Subscribe
        fun on(event: EventWsResponse) {
            answers.add(event)
        }
    }

    /**
     * Stores the message first to get its dbId, sends it, waits for the first result and checks
     * that result's seq equals the dbId.
     */
    private fun sendChat(to: Long, text: String): EventChatMsg {
        val message = IMBeanMessage(
            chatId = to, contactId = 7, type = IMConversationType.Single, msg = """{"content":"$text"}""",
            isSelf = true, contentType = IMElemType.TextNew
        )
        message.dbId = IMManagerExt.getInstance().messageManager.createMessage(message)
        val results = CopyOnWriteArrayList<EventChatMsg>()
        ChatMsgManager2(to, IMConversationType.Single).apply {
            setCallBack(object : IMDataCallBack<EventChatMsg> {
                override fun onSuccess(data: EventChatMsg) {
                    results.add(data)
                }

                override fun onError(code: Int, msg: String) {}
            })
        }.sendMessage(message)
        TestBackend.waitFor { results.isNotEmpty() }
        assertEquals(message.dbId, results[0].seq)
        return results[0]
    }

    @Test
    fun afterSignInTheImConnectsSyncsAndPullsOfflineMessages() {
        val bob = Peer("t8")
        peer = bob
        // User 8 sends before user 7 signs in, so the message waits on the server as offline.
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"7","msgType":11,"data":{"type":1021,"msg":"while away"}}""", 3)
        // The send reply holds the server's msgId, which is then used to find the message in user
        // 7's database.
        val sent = bob.next(WSEnum.opMsgSendReply)
        val serverId = sent.getAsJsonObject("data").get("msgId").asLong

        signIn()

        assertTrue(server.isImOnline(7))
        TestBackend.waitFor { server.imHeartbeats(7) > 0 }
        // The sync is done once friend 8 has relation true and group 100 is in the group list.
        TestBackend.waitFor {
            IMFriendsManager.getInstance().getFriendInfo(8)?.relation == true &&
                IMGroupManager.getInstance().groupManager.getGroupList().any { it.id == 100L }
        }
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMsgByServer(8, IMConversationType.Single, serverId) != null
        }
        val away = IMManagerExt.getInstance().messageManager.getMsgByServer(8, IMConversationType.Single, serverId)!!
        assertEquals("while away", away.msg)
        assertFalse(away.isSelf)
        // once the chat's offline messages are all in, its last unread one is noticed
        val notices = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java))
        // Allowed 20 s, since the notice comes only after all of the chat's offline messages are
        // in.
        TestBackend.waitFor(20_000) { notices.allNotifications.isNotEmpty() }
        val open = shadowOf(notices.allNotifications.single().contentIntent).savedIntent
        // The notification's intent opens the chat with user 8 through extraId.
        assertEquals(8L, open.getLongExtra("extraId", 0))
    }

    @Test
    fun aChatMessageGoesOutWithItsSeqIsMarkedSentAndReachesTheFriend() {
        signIn()
        val bob = Peer("t8")
        peer = bob

        val sent = sendChat(8, "hello")

        // Success is code 200 with status sendSuss, and the stored row gets the same status and
        // server id.
        assertEquals(200, sent.code)
        assertEquals(SendStatus.sendSuss, sent.status)
        val stored = IMManagerExt.getInstance().messageManager.getMessage(sent.seq)!!
        assertEquals(SendStatus.sendSuss, stored.getSendStatus())
        assertEquals(sent.serverId, stored.serverId)
        // User 8 receives it with sender id "7" and the same msgId and text.
        val got = bob.next(WSEnum.opMsgReceive)
        assertEquals("7", got.get("id").asString)
        assertEquals(sent.serverId, got.getAsJsonObject("data").get("msgId").asLong)
        assertEquals("""{"content":"hello"}""", got.getAsJsonObject("data").get("msg").asString)

        // Messages to the official account also come back as sent.
        val official = sendChat(SystemNotificationAccount.officalId, "hi")
        assertEquals(SendStatus.sendSuss, official.status)
        assertEquals(
            SendStatus.sendSuss,
            IMManagerExt.getInstance().messageManager.getMessage(official.seq)!!.getSendStatus()
        )
    }

    @Test
    fun signingOutEndsTheImConnection() {
        signIn()
        assertTrue(server.isImOnline(7))
        UserInfoUtils.getInstance().outLogin()
        TestBackend.waitFor { !server.isImOnline(7) }
        // nothing reconnects it: the reconnect schedule starts at 3 s
        val later = System.currentTimeMillis() + 4_000
        TestBackend.waitFor(15_000) { System.currentTimeMillis() > later }
        assertFalse(server.isImOnline(7))
    }

    @Test
    fun twoMessagesInFlightEachGetTheirOwnResult() {
        signIn()
        peer = Peer("t8")
        // Both messages are sent before either answer is awaited.
        val results = (1..2).map { i ->
            val message = IMBeanMessage(
                chatId = 8, contactId = 7, type = IMConversationType.Single, msg = """{"content":"m$i"}""",
                isSelf = true, contentType = IMElemType.TextNew
            )
            message.dbId = IMManagerExt.getInstance().messageManager.createMessage(message)
            val got = CopyOnWriteArrayList<EventChatMsg>()
            ChatMsgManager2(8, IMConversationType.Single).apply {
                setCallBack(object : IMDataCallBack<EventChatMsg> {
                    override fun onSuccess(data: EventChatMsg) {
                        got.add(data)
                    }

                    override fun onError(code: Int, msg: String) {}
                })
            }.sendMessage(message)
            message.dbId to got
        }
        TestBackend.waitFor { results.all { it.second.isNotEmpty() } }
        // Each callback gets exactly one result, carrying its own message's seq, so the answers
        // are not mixed up.
        results.forEach { (dbId, got) -> assertEquals(listOf(dbId), got.map { it.seq }) }
    }

    @Test
    fun aSensitiveWordKeepsTheMessageFromGoingOut() {
        signIn()
        val bob = Peer("t8")
        peer = bob
        // Waits until the word list has loaded and the check finds "badword".
        TestBackend.waitFor { SensitiveWordManager.instance.checkSenWord("a badword") != null }

        val blocked = sendChat(8, "a badword here")

        // The blocked send ends with code 400 and sendSensitiveFail, and the stored row says the
        // same.
        assertEquals(400, blocked.code)
        assertEquals(SendStatus.sendSensitiveFail, blocked.status)
        assertEquals(
            SendStatus.sendSensitiveFail,
            IMManagerExt.getInstance().messageManager.getMessage(blocked.seq)!!.getSendStatus()
        )
        val next = sendChat(8, "fine")
        // The blocked message never reached user 8, so the next message user 8 receives is "fine".
        assertEquals("""{"content":"fine"}""", bob.next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msg").asString)
        assertEquals(200, next.code)
    }

    @Test
    fun aDroppedConnectionIsRetriedOnScheduleAndFailsAfterThreeTries() {
        signIn()

        val dropped = System.currentTimeMillis()
        // The server drops the connection; the client reconnects no sooner than 3000 ms later.
        server.dropIm(7)
        TestBackend.waitFor { !IMManager.getInstance().isConnect() }
        TestBackend.waitFor { IMManager.getInstance().isConnect() }
        assertTrue(System.currentTimeMillis() - dropped >= 3000)

        // With the server stopped every retry fails, and only fresh events are counted from here.
        events.connects.clear()
        server.stop()
        TestBackend.waitFor { ReConnectManager.instance.reConnectCount >= 3 }
        // After three tries no FAIL has come yet; FAIL arrives only afterwards.
        assertTrue(events.connects.none { it.first == WSConnect.FAIL })
        TestBackend.waitFor { events.connects.any { it.first == WSConnect.FAIL } }
        val tries = events.connects.filter { it.first == WSConnect.ING }.map { it.second }
        assertEquals(3, tries.size)
        // Exactly three ING events, each at least 2900 ms after the one before.
        tries.zipWithNext().forEach { (a, b) -> assertTrue(b - a >= 2900) }
        // A new server is started so tearDown has one to end the IM against.
        server = TestBackend.start()
    }

    @Test
    fun itReconnectsWhenTheNetworkComesBack() {
        signIn()
        val context = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

        // The active network is removed and announced before the drop, so the client sees no
        // network.
        connectivity.setActiveNetworkInfo(null)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        server.dropIm(7)
        TestBackend.waitFor { events.connects.any { it.first == WSConnect.FAIL } && !IMWebSocket.getInstance().isConnect() }

        // Restores the earlier network, or a connected Wi-Fi one if there was none.
        connectivity.setActiveNetworkInfo(
            network ?: ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
        )
        val back = System.currentTimeMillis()
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestBackend.waitFor { IMManager.getInstance().isConnect() }
        // The network broadcast brings it back in under 3 s, sooner than the retry schedule.
        assertTrue(System.currentTimeMillis() - back < 3000)
        assertTrue(server.isImOnline(7))
    }

    @Test
    fun realNameAuthAnswersFromTheServer() {
        signIn()

        // Sent with seq 41 and 42; answers are matched back by seq, 200 with the name for the
        // first and 400 for the second.
        assertTrue(CommonSendManager.sendRealNameAuth(41, "11010519491231002X", "Zhang San"))
        assertTrue(CommonSendManager.sendRealNameAuth(42, "110105194912310021", "Zhang San"))
        TestBackend.waitFor { events.answers.size >= 2 }

        val answers = events.answers.associateBy { it.seq }
        assertEquals(200, answers[41]!!.code)
        assertEquals("Zhang San", answers[41]!!.data!!.asJsonObject.get("name").asString)
        assertEquals(400, answers[42]!!.code)
    }

    @Test
    fun theFrameHeaderIsBigEndian() {
        // Writes a 16-byte header: a 4-byte 21, a 2-byte 16, a 2-byte 1003, a 4-byte op and a
        // 4-byte 0x01020304, each call returning the next offset.
        val head = ByteArray(16)
        var offset = BruteForceCoding.encodeIntBigEndian(head, 21, 0, 4)
        offset = BruteForceCoding.encodeIntBigEndian(head, 16, offset, 2)
        offset = BruteForceCoding.encodeIntBigEndian(head, 1003, offset, 2)
        offset = BruteForceCoding.encodeIntBigEndian(head, WSEnum.opMsgSend.op, offset, 4)
        BruteForceCoding.encodeIntBigEndian(head, 0x01020304, offset, 4)
        // 1003 = 0x03EB gives bytes 3 and 0xEB, which reads as -21 as a signed byte; opMsgSend.op
        // shows as 0, 0, 0, 4.
        assertArrayEquals(
            byteArrayOf(0, 0, 0, 21, 0, 16, 3, -21, 0, 0, 0, 4, 1, 2, 3, 4), head
        )
        // Decoding reads back the 4 bytes at offset 12 and the 2 bytes at offset 6.
        assertEquals(0x01020304L, BruteForceCoding.decodeIntBigEndian(head, 12, 4))
        assertEquals(1003L, BruteForceCoding.decodeIntBigEndian(head, 6, 2))
    }
}
