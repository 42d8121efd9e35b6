package com.jallalia

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallalia.entry.R
import com.jallalia.entry.ui.LoginActivity
import com.jallalia.entry.ui.MainActivity
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.cons.ServerEndpoint
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.oldsocket.socket.BruteForceCoding
import com.jallalia.lib.oldsocket.socket.WebSocketManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.stub.server.StubServer
import java.net.URI
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okio.ByteString
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in for tests, started in-process on the address that the chat.backend setting
 * names: one tenant, an entrance mirror in the cloud IP list, and two users: a7 has a full
 * profile, a8 has no nickname yet. They are friends and in one group, 100; "badword" is a
 * sensitive word; the customer service answers questions about a "refund".
 */
object TestBackend {

    /** The rows of the screen's message list (xRecyclerView), laid out on a phone-sized screen. */
    fun rows(a: android.app.Activity): List<View> {
        val list = a.findViewById<androidx.recyclerview.widget.RecyclerView>(com.jallalia.module.im.R.id.xRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The first view in v's tree (v included) that matches. */
    fun find(v: View, match: (View) -> Boolean): View? = when {
        match(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), match) }
        else -> null
    }

    const val STATE = """
        {"entrance_mirrors":["http://127.0.0.1:18090"],
         "tenants":[{"app_id":"10001","company_name":"Acme","storage_provider":"minio","trtc_enable":true}],
         "users":[{"id":7,"account":"a7","phone":"13800000007","password":"pw7","token":"t7","nickname":"Seven",
                   "friends":[8]},
                  {"id":8,"account":"a8","password":"pw8","token":"t8","nickname":"","friends":[7]}],
         "groups":[{"id":100,"name":"Team","owner":7,"members":[{"user_id":7},{"user_id":8}]}],
         "keywords":{"sensitive_words":["badword"]},
         "cs_auto_replies":[{"keyword":"refund","title":"Refunds","content":"Refunds reach you in 3 days"}]}
    """

    fun start(state: String = STATE): StubServer {
        started.clear()
        // utilcode and AppManager keep earlier tests' activities; each test starts with none
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        runCatching { AppManager.getInstance().finishAllActivity() }
        // nor earlier taps: their times on an earlier test's clock would drop this test's first tap
        org.robolectric.util.ReflectionHelpers.getStaticField<MutableMap<String, Long>>(
            com.blankj.utilcode.util.DebouncingUtils::class.java, "KEY_MILLIS_MAP").clear()
        return StubServer.start(URI(ServerEndpoint.getDefaultUrl()).port, state)
    }

    /** Runs the main looper, its clock going with real time, until done says so, or fails after timeout ms. */
    fun waitFor(timeout: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** Activities the app started that no test has waited for yet. */
    private val started = mutableListOf<Intent>()

    /** Waits for the app to start an activity of cls, and answers its intent. */
    fun waitForStarted(cls: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        waitFor {
            generateSequence { app.nextStartedActivity }.forEach { started.add(it) }
            found = started.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        started.remove(found)
        return found!!
    }

    /**
     * A new default EventBus: Robolectric clears the main looper after each test, and a bus whose
     * main-thread delivery message was cleared never delivers on the main thread again.
     */
    fun freshEventBus() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Ends an IM test: signing out ends the IM connection (IMLifecycle), the server stops, and the
     * connections' last events come in before the bus is left to the next test.
     */
    fun endIm(server: StubServer) {
        // answers still on their way reach the app while it is signed in; a message's answer that came
        // later would mark the next test's message of the same dbId
        val messages = IMManagerExt.getInstance().messageManager
        waitFor { messages.newDB == null || messages.getSendingMessages().isEmpty() }
        // and the frames answered have their wait ended (on the main thread, whose tasks the next test
        // drops): a frame still waiting goes out again as the next test's IM connects
        waitFor(20_000) { com.jallalia.lib.im.websocket.send.SendOutTimerManager.getInstance().getWaitingContents().isEmpty() }
        // and the tenant's config that the IM's sign-in asked for
        waitFor { !com.jallalia.lib.utlis.SassConfigHelper.isRequesting }
        settle()
        UserInfoUtils.getInstance().outLogin()
        IMWebSocket.getInstance().setAuthStatus(WSConnect.FAIL)
        // an offline pull cut off with the test's looper would hold its latch into the next test
        IMManager.getInstance().isGetOfflineData = false
        IMManager.getInstance().isGetOfflineDataByErr = false
        // a chat screen the test left open (it is never paused) still names its chat
        com.jallalia.lib.im.IMConfig.CHATID = null
        server.stop()
        settle()
        freshEventBus()
    }

    /** Runs the main looper for 300 ms. */
    private fun settle() {
        val settled = System.currentTimeMillis() + 300
        waitFor { System.currentTimeMillis() > settled }
    }

    /** The login screen, with server id (the tenant's), account and password typed in and the login button tapped. */
    fun login(account: String, password: String, serverId: String = "10001"): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_server_id)!!.setText(serverId)
        login.findViewById<EditText>(R.id.et_account)!!.setText(account)
        login.findViewById<EditText>(R.id.et_password)!!.setText(password)
        login.findViewById<View>(R.id.btn_login)!!.performClick()
        return login
    }

    /** a7 signs in on the login screen, and the IM signs in as the main screen opens. */
    fun signIn() {
        login("a7", "pw7")
        Robolectric.buildActivity(MainActivity::class.java, waitForStarted(MainActivity::class.java)).setup()
        waitFor { IMManager.getInstance().isConnect() }
    }

    /** The visible texts in v, depth first. */
    fun texts(v: View?): List<String> = when {
        v == null || v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text.toString().takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits for the upload engine that the IM's sign-in starts: the MinIO domain it checked is kept. */
    fun waitForUploads() = waitFor { SPUtils.get("ossDomain", "").isNotEmpty() }

    /** A saved login of a7 (user 7), as a start finds it; without a nickname its profile is incomplete. */
    fun saveLogin(nickname: String = "Seven") {
        UserInfoUtils.getInstance().saveTokenId("t7")
        UserInfoUtils.getInstance().saveInfo(BeanUserInfo(id = 7, nickname = nickname, account = "a7"))
    }

    /** Another user's IM connection, through the app's WebSocketManager: the frames it gets, by op. */
    class Peer(token: String) : WebSocketManager.IMWebSocketListener {
        val socket = WebSocketManager().also { it.listener = this }
        private val frames = LinkedBlockingQueue<Pair<Long, JsonObject>>()

        init {
            socket.connect(HttpCons.getWebScoketAddr())
            waitFor { socket.isConnect() }
            socket.send(WSEnum.opAuthSend.op, """{"token":"$token"}""")
            assertEquals(200, next(WSEnum.opAuthReply).get("code").asInt)
        }

        /** The next frame of op (others are passed over); the app's main looper runs meanwhile. */
        fun next(op: WSEnum): JsonObject {
            val end = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                val frame = frames.poll(20, TimeUnit.MILLISECONDS) ?: continue
                if (frame.first == op.op) return frame.second
            }
            throw AssertionError("no frame $op")
        }

        override fun onMessage(bytes: ByteString) {
            val data = bytes.toByteArray()
            val op = BruteForceCoding.decodeIntBigEndian(data, 8, 4)
            frames.add(op to JsonParser.parseString(String(data, 16, data.size - 16)).asJsonObject)
        }

        override fun onOpen() {}
        override fun onMessage(text: String) {}
        override fun onClosed(code: Int, reason: String) {}
        override fun onFailure(t: Throwable, response: Response?) {}
    }
}
