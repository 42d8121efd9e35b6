package com.jallalia.module.im.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.TestBackend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private lateinit var server: StubServer
    private var peer: TestBackend.Peer? = null

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        server = TestBackend.start()
        signIn()
    }

    @After
    fun tearDown() {
        peer?.socket?.disConnect()
        TestBackend.endIm(server)
    }

    /** a7 signs in; the IM connects and syncs the friends and groups. */
    private fun signIn() {
        TestBackend.signIn()
        TestBackend.waitFor {
            IMFriendsManager.getInstance().getFriendInfo(8) != null &&
                IMGroupManager.getInstance().groupManager.getGroupDBById(100) != null
        }
    }

    private fun chatIntent(cls: Class<*>, id: Long, type: IMConversationType) =
        Intent().setClassName("com.jallalia.entry", cls.name).apply { setExtraId(id); setExtraType(type) }

    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tv_chat_title).text.toString()

    /** The texts of the rows on screen. */
    private fun rows(a: Activity): List<String> {
        val list = a.findViewById<RecyclerView>(R.id.xRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun send(a: Activity, text: String) {
        a.findViewById<EditText>(R.id.et_chat_input).setText(text)
        a.findViewById<View>(R.id.btn_send).performClick()
    }

    @Test
    fun aFriendsChatShowsTheNameAndStoredMessagesAndATypedTextReachesTheFriend() {
        IMManagerExt.getInstance().messageManager.createMessage(IMBeanMessage(
            chatId = 8, contactId = 8, type = IMConversationType.Single, msg = """{"content":"earlier"}""",
            contentType = IMElemType.TextNew, createTime = 1000
        ))
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = Robolectric.buildActivity(ChatActivity::class.java,
            chatIntent(ChatActivity::class.java, 8, IMConversationType.Single)).setup().get()
        assertEquals("a8", title(chat))
        assertEquals(listOf("earlier"), rows(chat))

        send(chat, "hello bob")

        val got = bob.next(WSEnum.opMsgReceive)
        assertEquals("7", got.get("id").asString)
        assertEquals("""{"content":"hello bob"}""", got.getAsJsonObject("data").get("msg").asString)
        assertEquals(listOf("earlier", "hello bob"), rows(chat))
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMessageByChat(8, IMConversationType.Single)
                .last().getSendStatus() == SendStatus.sendSuss
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aMessageForTheOpenChatAppearsAndAnotherChatTakesItsPlace() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val controller = Robolectric.buildActivity(ChatActivity::class.java,
            chatIntent(ChatActivity::class.java, 8, IMConversationType.Single)).setup()
        val chat = controller.get()

        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"7","msgType":11,"data":{"type":1021,"msg":"{\"content\":\"hi seven\"}"}}""", 3)
        TestBackend.waitFor { rows(chat).contains("hi seven") }
        // a group message is not this chat's
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"100","msgType":13,"data":{"type":1021,"msg":"{\"content\":\"to the team\"}"}}""", 4)
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMessageByChat(100, IMConversationType.Group).isNotEmpty()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("hi seven"), rows(chat))

        controller.newIntent(chatIntent(ChatActivity::class.java, 100, IMConversationType.Group))
        assertEquals("Team", title(chat))
        TestBackend.waitFor { rows(chat) == listOf("to the team") }
    }

    @Test
    fun aQuestionToTheCustomerServiceGetsItsAutoReply() {
        val service = Robolectric.buildActivity(CustomerServiceChatActivity::class.java).setup().get()
        assertEquals("Customer service", title(service))

        send(service, "How do I get a refund?")
        TestBackend.waitFor { rows(service).size == 2 }
        assertEquals(listOf("How do I get a refund?", "Refunds reach you in 3 days"), rows(service))

        send(service, "hello")
        TestBackend.waitFor { rows(service).size == 4 }
        assertTrue(rows(service)[3], rows(service)[3].endsWith("\nCustomer service"))
    }
}
