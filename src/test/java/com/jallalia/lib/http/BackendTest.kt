/*
 * Tests the app's network code against the stub server: the server-info lookup that fills the host
 * table, the profile fetch that sends the stored token, and the long socket's request and answer.
 * Each test starts the server first, and afterwards the socket is signed out before the server
 * stops. Calls answer on other threads, so each result goes into a local variable that waitFor
 * polls until it is set.
 */
package com.jallalia.lib.http

import com.google.gson.JsonElement
import com.jallalia.TestBackend
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.scoket.impl.ISocketConf
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.stub.server.StubServer
import cons.BHttpCons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's network side against the backend stand-in, started in-process on the address that
 * the chat.backend setting names.
 */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() {
        // Signs the socket out so a connection from one test does not run on into the next.
        SocketClient.outLogin(RuntimeEnvironment.getApplication())
        server.stop()
    }

    @Test
    fun serverInfoFillsTheHostTable() {
        // "10001" is a server id the stub knows, while "999" below is not and fails.
        SassCons.saveServerId("10001")
        var ok: Boolean? = null
        HttpCons.getProServerInfo { ok = it }
        TestBackend.waitFor { ok != null }
        assertEquals(true, ok)
        // The short-link host is the stub's base URL plus /short, and the long service is a ws
        // address on the next port up.
        assertEquals(server.baseUrl() + "/short", BHttpCons.HTTP_GET_SHORT_ADDR)
        assertEquals("ws://127.0.0.1:${server.port() + 1}/long", HttpCons.getLongService())
        assertEquals("Acme", SassCons.getMServiceName())

        var unknown: Boolean? = null
        HttpCons.checkServerId("999") { success, _, _ -> unknown = success }
        TestBackend.waitFor { unknown != null }
        assertEquals(false, unknown)
    }

    @Test
    fun profileComesWithTheToken() {
        // The profile call sends token "t7", which the stub answers with user 7's nickname and
        // phone.
        UserInfoUtils.getInstance().saveTokenId("t7")
        var user: BeanUserInfo? = null
        var error: Throwable? = null
        AddrApi.getInstance().userInfo().subscribe({ user = it.data }, { error = it })
        TestBackend.waitFor { user != null || error != null }
        assertNull(error)
        assertEquals("Seven", user!!.nickname)
        assertEquals("13800000007", user!!.cellphone)
    }

    @Test
    fun longSocketSignsInAndAnswers() {
        // The socket takes its token and address from this conf, the address being the one the
        // host table now holds.
        SocketClient.init(object : ISocketConf {
            override fun getToken() = "t7"
            override fun log(v: String) = println(v)
            override fun getAddress() = HttpCons.getLongService()
            override fun isLogin() = true
            override fun onError(t: Throwable?, code: Int?) = println("socket error $t $code")
        })
        SocketClient.connect(RuntimeEnvironment.getApplication())
        var msg: String? = null
        // "/ping" is answered "pong" through the success callback.
        SocketClient.sendTask(BaseTaskWrapper("/ping", mapOf<String, Any>(), 5000, 0, true).setOnSuss { _, m -> msg = m })
        TestBackend.waitFor { msg != null }
        assertEquals("pong", msg)

        var code: Int? = null
        // An unknown path reaches the fail callback with code 404.
        SocketClient.sendTask(BaseTaskWrapper("/nothing", mapOf<String, Any>(), 5000, 0, true)
            .setOnFail { c, _, _ -> code = c })
        TestBackend.waitFor { code != null }
        assertEquals(404, code)
        assertNotNull(msg)

        // an answer that comes before the caller sets its callback waits for it
        val back = sendBase64Task<JsonElement>("/nothing", hashMapOf(), JsonElement::class.java)
        // The pause lets the answer arrive before setOnFail runs, so the callback is set only
        // after the answer has come.
        Thread.sleep(500)
        var early: Int? = null
        back.setOnFail { c, _, _ -> early = c }
        TestBackend.waitFor { early != null }
        assertEquals(404, early)
    }
}
