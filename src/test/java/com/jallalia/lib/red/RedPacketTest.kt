package com.jallalia.lib.red

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jallalia.TestBackend
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.red.ui.wallet.red.CreateSingleCoinsRedActivity
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RedPacketTest {

    private lateinit var server: StubServer
    private var peer: TestBackend.Peer? = null

    @After
    fun tearDown() {
        peer?.socket?.disConnect()
        TestBackend.endIm(server)
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun aSingleRedPacketIsPaidFromTheBalanceAndReachesTheFriend() {
        TestBackend.freshEventBus()
        // a7's mo wallet: 100.00 yuan, pay password 123456 (kept as its MD5)
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") +
            ""","wallets":[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7","mo_balance":10000,"pay_pwd":"e10adc3949ba59abbe56e057f20f883e"}]}""")
        TestBackend.signIn()
        TestBackend.waitFor { IMFriendsManager.getInstance().getFriendInfo(8) != null }
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().setClassName("com.jallalia.entry", ChatActivity::class.java.name)
            .apply { setExtraId(8L); setExtraType(IMConversationType.Single) }).setup().get()
        chat.findViewById<View>(com.jallalia.module.im.R.id.btn_more).performClick()
        chat.findViewById<View>(com.jallalia.module.im.R.id.btn_red).performClick()
        val red = Robolectric.buildActivity(CreateSingleCoinsRedActivity::class.java,
            TestBackend.waitForStarted(CreateSingleCoinsRedActivity::class.java)).setup().get()
        val root = red.window.decorView

        // over the single packet limit (200 yuan): refused on the screen, nothing is paid
        red.findViewById<EditText>(R.id.et_amount).setText("300")
        red.findViewById<View>(R.id.tv_create).performClick()
        assertEquals("单个红包金额不可超过200元", text(root, R.id.tv_amount_tip))

        red.findViewById<EditText>(R.id.et_amount).setText("5.20")
        red.findViewById<EditText>(R.id.et_title).setText("For you")
        TestBackend.waitFor { text(root, R.id.tv_total) == "5.20" }
        // the button takes one tap a second
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        red.findViewById<View>(R.id.tv_create).performClick()
        var dialog: DialogFragment? = null
        TestBackend.waitFor {
            dialog = red.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.view != null }
            dialog != null
        }
        assertEquals("5.20", text(dialog!!.requireView(), R.id.tv_yuan))
        dialog!!.requireView().findViewById<EditText>(R.id.et_password).setText("123456")

        val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
        assertEquals(1026, got.get("type").asInt)
        assertTrue(got.get("msg").asString, got.get("msg").asString.contains("\"remark\":\"For you\""))
        assertTrue(red.isFinishing)
        val wallet = server.wallet(7)!!
        assertTrue(wallet, wallet.contains("\"mo_balance\":9480") && wallet.contains("\"amount\":520,\"remark\":\"For you\""))
    }
}
