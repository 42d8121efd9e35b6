/*
 * Drives the chat screens end to end under Robolectric against a stub server built from a JSON
 * state. User a7 is signed in, and where a test needs one, a second socket peer signed in as a8
 * sends messages and reads the frames a7's side produces. Each test builds activities from
 * intents, lays their RecyclerViews out by hand so rows exist, and acts through views, popup menus
 * and dialog fragments. It then checks the rows on screen, the local message store, the peer's
 * frames or the stub server's records. Tests wait on conditions through TestBackend.waitFor and
 * idle the main looper wherever UI work is posted.
 */
package com.jallalia.module.im.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.TestBackend
import com.jallalia.TestBackend.texts
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.group.GroupMemberNewActivity
import com.jallalia.module.im.ui.poke.PokeMessageActivity
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.ui.chat.ChatImageHistoryActivity
import com.jallalia.module.im.dapter.ChatImageHistoryAdapter
import com.jallalia.module.im.dapter.ChatImgAndVideoAdapter
import com.jallalia.lib.api.bean.BeanGalleryImage
import androidx.viewpager.widget.ViewPager
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import com.jallalia.stub.server.StubServer
import com.jallalia.utlis.FileUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPickerActivity
import java.io.File
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.jallalia.lib.extend.setExtraUrl
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.ui.chat.VideoRecorderActivity
import org.robolectric.shadows.ShadowMediaMetadataRetriever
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

/**
 * Every test starts from the same server state and sign-in made in setUp. Chat 8 is the friend a8
 * and chat 100 is the group "Team", both of which signIn waits for. The peer field is the only
 * state a test hands on to tearDown.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * Assigned in each setUp and handed to TestBackend.endIm in tearDown. Tests also query it for
     * what reached the server: stored objects, read marks, keyword reports and customer-service
     * messages.
     */
    private lateinit var server: StubServer
    /**
     * Stays null unless a test creates a peer, which each does with also { peer = it }. This lets
     * tearDown disconnect that peer's socket; a peer not stored here would stay connected after
     * its test.
     */
    private var peer: TestBackend.Peer? = null

    @Before
    fun setUp() {
        // Runs first in every setUp, before the server starts and before sign-in.
        TestBackend.freshEventBus()
        // a7 has one custom sticker and a privileged role (read receipts show); "discount" is a chat keyword
        server = TestBackend.start(TestBackend.STATE.replace("\"nickname\":\"Seven\",", "\"nickname\":\"Seven\",\"privilege\":1,")
            .replace("\"sensitive_words\":[\"badword\"]", "\"sensitive_words\":[\"badword\"],\"chat_words\":[\"discount\"]").trim().removeSuffix("}") +
            ""","custom_stickers":{"7":[{"id":1,"url":"http://127.0.0.1:1/c1.png","url_md5":"C1","width":40,"height":30}]},""" +
            """"pretty_numbers":{"7":[{"number":"888888","class_name":"Sixes","price":100000}]}}""")
        // Sign-in comes last, so it sees the patched state: the privilege, the chat keyword, the
        // custom sticker and the pretty number. String.replace leaves the state unchanged if its
        // target text is not found, so a change to TestBackend.STATE's wording would silently drop
        // these patches. removeSuffix("}") opens the top-level object so the two appended keys
        // land inside it, and the final "}}" closes both the pretty_numbers map and the state.
        signIn()
    }

    @After
    fun tearDown() {
        // The peer goes first, so its socket is closed before the IM and server it talks to are
        // shut down by endIm.
        peer?.socket?.disConnect()
        // Ends the IM for this server. It runs after every test, including those that never
        // created a peer.
        TestBackend.endIm(server)
    }

    /** a7 signs in; the IM connects and syncs the friends and groups. */
    private fun signIn() {
        // Only starts the sign-in; the condition below is what guarantees the sync has finished
        // before a test opens a chat.
        TestBackend.signIn()
        // Tests open chat 8 and group 100 straight away and expect the title "a8" and "Team", so
        // both must be in the local databases first. User 9 is never waited for;
        // aMessageTheServerRefusesShowsResend relies on that user not existing.
        TestBackend.waitFor {
            IMFriendsManager.getInstance().getFriendInfo(8) != null &&
                IMGroupManager.getInstance().groupManager.getGroupDBById(100) != null
        }
    }

    /**
     * Builds an explicit intent for a class in the "com.jallalia.entry" package, carrying the chat
     * id and conversation type as extras. It serves for starting a chat, for
     * ChatActivity.newIntent and for the image history screen.
     */
    private fun chatIntent(cls: Class<*>, id: Long, type: IMConversationType) =
        Intent().setClassName("com.jallalia.entry", cls.name).apply { setExtraId(id); setExtraType(type) }

    /**
     * Reads the action bar title. In multi-select mode the same view shows the selection count
     * instead of the contact name.
     */
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tv_chat_title).text.toString()

    /** The rows on screen, laid out on a phone-sized screen (height px high). */
    private fun rowViews(a: Activity, height: Int = 1920): List<View> {
        // Robolectric does not lay out views on its own, so a RecyclerView has no children until
        // it is measured and laid out.
        val list = a.findViewById<RecyclerView>(R.id.xRecyclerView)
        // Width 1080 is fixed; only the height varies. A small height such as 300 leaves most rows
        // off screen so the list can scroll, and a very large one makes every loaded row a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        // Only rows that fit inside 0..height become children, so the list returned holds the
        // visible rows and not the whole adapter.
        list.layout(0, 0, 1080, height)
        // Children are in screen order, top to bottom, which for these chats is oldest to newest.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** What each row on screen shows: its bubble's texts, or a system row's text. */
    private fun rows(a: Activity): List<String> = rowViews(a).map { row ->
        if (row is TextView) row.text.toString()
        else (texts(row.findViewById(R.id.rl_msg)) + texts(row.findViewById(R.id.tv_sys))).joinToString("\n")
    }

    /**
     * Returns the controller, already through setup (create, start, resume); tests call get() for
     * the activity, and one keeps the controller for newIntent.
     */
    private fun openChat(id: Long, type: IMConversationType) = Robolectric.buildActivity(ChatActivity::class.java,
        chatIntent(ChatActivity::class.java, id, type)).setup()

    /** A message of a8's to a7, stored as it would have arrived at time. */
    private fun stored(contentType: IMElemType, msg: String, time: Long) =
        IMManagerExt.getInstance().messageManager.createMessage(IMBeanMessage(
            chatId = 8, contactId = 8, type = IMConversationType.Single, msg = msg,
            contentType = contentType, createTime = time, sendStatus = SendStatus.sendSuss
        ))

    /**
     * Goes through the real input path: the typed text goes into et_chat_input and the send
     * button's click handler decides what message type goes out.
     */
    private fun send(a: Activity, text: String) {
        // Setting the text also fires the EditText's text watchers. In a group, an "@" typed this
        // way opens the member pick (see anAtTypedInAGroupMentionsTheMemberPicked).
        a.findViewById<EditText>(R.id.et_chat_input).setText(text)
        a.findViewById<View>(R.id.btn_send).performClick()
    }

    @Test
    fun aFriendsChatShowsTheNameAndStoredMessagesAndATypedTextReachesTheFriend() {
        // Written straight into the store before the chat opens, so the chat's first load must
        // show it. No sendStatus is given, so the bean's default applies.
        IMManagerExt.getInstance().messageManager.createMessage(IMBeanMessage(
            chatId = 8, contactId = 8, type = IMConversationType.Single, msg = """{"content":"earlier"}""",
            contentType = IMElemType.TextNew, createTime = 1000
        ))
        // "t8" is a8's token, the same one the read-mark request below sends as a bearer token.
        // Storing the peer in the field lets tearDown close it.
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = Robolectric.buildActivity(ChatActivity::class.java,
            chatIntent(ChatActivity::class.java, 8, IMConversationType.Single)).setup().get()
        // The title comes from the friend record that signIn waited for, not from the intent.
        assertEquals("a8", title(chat))
        assertEquals(listOf("earlier"), rows(chat))

        send(chat, "hello bob")

        // The peer receives a7's message as an opMsgReceive frame. Its "id" is the recipient, "7",
        // and data.msg is the body string as sent, which for typed text also carries an empty
        // bigUrl.
        val got = bob.next(WSEnum.opMsgReceive)
        assertEquals("7", got.get("id").asString)
        assertEquals("""{"content":"hello bob","bigUrl":""}""", got.getAsJsonObject("data").get("msg").asString)
        // The sent row is appended after the stored one, so the list keeps time order: "earlier"
        // first, then "hello bob".
        assertEquals(listOf("earlier", "hello bob"), rows(chat))
        // Waiting for sendSuss makes sure the server's acknowledgement has been written before the
        // test ends, so it does not land during tearDown.
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMessageByChat(8, IMConversationType.Single)
                .last().getSendStatus() == SendStatus.sendSuss
        }
        // Runs any UI work the status change posted to the main thread while the activity is still
        // alive.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aMessageForTheOpenChatAppearsAndAnotherChatTakesItsPlace() {
        // With msgType 11 and id "7", the peer's frame is a single chat to a7. Later in this test,
        // msgType 13 with id "100" goes to the group instead.
        val bob = TestBackend.Peer("t8").also { peer = it }
        val controller = Robolectric.buildActivity(ChatActivity::class.java,
            chatIntent(ChatActivity::class.java, 8, IMConversationType.Single)).setup()
        // The controller is kept because newIntent is called on it later to switch the same
        // activity to another chat.
        val chat = controller.get()

        // The third argument rises with each frame a peer sends within a test: 3, then 4.
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"7","msgType":11,"data":{"type":1021,"msg":"{\"content\":\"hi seven\"}"}}""", 3)
        // The row is expected to appear only after the frame has travelled through the server and
        // the IM, hence the wait.
        TestBackend.waitFor { rows(chat).contains("hi seven") }
        // a group message is not this chat's
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"100","msgType":13,"data":{"type":1021,"msg":"{\"content\":\"to the team\"}"}}""", 4)
        // The store is checked instead of the screen because the group message must not show here.
        // Waiting until it is stored proves it has arrived and was routed elsewhere.
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMessageByChat(100, IMConversationType.Group).isNotEmpty()
        }
        // Drains posted UI work, so a wrongly added row would already be on screen when the next
        // line checks.
        shadowOf(Looper.getMainLooper()).idle()
        // Still exactly one row: the group message did not enter the open single chat.
        assertEquals(listOf("hi seven"), rows(chat))

        // The same activity instance receives the group's intent. Title and rows must come from
        // the new chat, with nothing left over from chat 8.
        controller.newIntent(chatIntent(ChatActivity::class.java, 100, IMConversationType.Group))
        // The title changes as soon as newIntent returns, while the rows reload afterwards, hence
        // the wait on the next line.
        assertEquals("Team", title(chat))
        // Exact equality: "hi seven" from the previous chat must be gone, and only the group's
        // stored message shows.
        TestBackend.waitFor { rows(chat) == listOf("to the team") }
    }

    @Test
    fun aQuestionToTheCustomerServiceGetsItsAutoReply() {
        // Started without extras; the customer-service screen needs no chat id.
        val service = Robolectric.buildActivity(CustomerServiceChatActivity::class.java).setup().get()
        assertEquals("Customer service", title(service))

        // "refund" in the question is expected to bring the auto reply, asserted below as the
        // second row.
        send(service, "How do I get a refund?")
        // Two rows: the question and the server's reply. The reply's text is matched exactly on
        // the next line.
        TestBackend.waitFor { rows(service).size == 2 }
        assertEquals(listOf("How do I get a refund?", "Refunds reach you in 3 days"), rows(service))

        // A greeting with no matching question still gets a reply, the fourth row, at index 3.
        send(service, "hello")
        TestBackend.waitFor { rows(service).size == 4 }
        // Only the end of the row is checked. Its last line joined by rows is expected to be
        // "Customer service", the text that follows the reply's own texts.
        assertTrue(rows(service)[3], rows(service)[3].endsWith("\nCustomer service"))
    }

    @Test
    fun afterTheAutoReplyAnAgentsMessageShowsAndTheAnswerGoesToTheAgent() {
        val service = Robolectric.buildActivity(CustomerServiceChatActivity::class.java).setup().get()
        // The auto reply has to come first; the agent's message below is checked as the third row.
        send(service, "refund please")
        TestBackend.waitFor { rows(service).size == 2 }

        // The server pushes an agent's message to user 7. The new row is expected after the two
        // from the question and reply.
        server.csAgentSay(7, "Hi, Ann here")
        TestBackend.waitFor { rows(service).size == 3 }
        assertEquals("Hi, Ann here", rows(service)[2])

        // After an agent has spoken, the text must be routed to the agent on the server instead of
        // to a friend.
        send(service, "thanks")
        // csFromUser returns the raw bodies the server got from user 7. The body here is just
        // {"content":"thanks"}, without the empty bigUrl a friend's text carries.
        TestBackend.waitFor { server.csFromUser(7).isNotEmpty() }
        assertEquals(listOf("""{"content":"thanks"}"""), server.csFromUser(7))
    }

    @Test
    fun eachReceivedMessageTypeIsDrawnByItsModelAndAnUnknownTypeAsksForAnUpdate() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        // No stored messages, so each frame below becomes a new row, and rows come out in arrival
        // order.
        val chat = openChat(8, IMConversationType.Single).get()
        // Builds each frame with Gson, so the inner msg JSON is escaped correctly inside the data
        // string. Hand-written frames elsewhere escape it by hand.
        fun receive(type: Int, msg: String, seq: Long) = bob.socket.send(WSEnum.opMsgSend.op,
            com.google.gson.JsonObject().apply {
                addProperty("id", "7"); addProperty("msgType", 11)
                add("data", com.google.gson.JsonObject().apply { addProperty("type", type); addProperty("msg", msg) })
            }.toString(), seq)
        // Sequence numbers 3 to 7 follow the order of the frames.
        receive(IMElemType.TextNew.type, """{"content":"plain words"}""", 3)
        receive(IMElemType.Card.type, """{"userId":9,"nickname":"Nine","usericon":"","account":"a9"}""", 4)
        receive(IMElemType.Location.type, """{"title":"Harbour","content":"Pier 4","url":""}""", 5)
        receive(IMElemType.File.type, """{"name":"notes.txt","size":2048,"path":"k1","localPath":"","ut":0}""", 6)
        // A type number the enum does not know stands for a message from a newer app. Its row must
        // show the update hint instead of the body or nothing.
        receive(55555, "from a newer app", 7)
        // Five rows means every frame, the unknown one included, got a row.
        TestBackend.waitFor { rows(chat).size == 5 }
        val shown = rows(chat)
        assertEquals("plain words", shown[0])
        // Card, location and file rows show more than the asserted words, so these checks use
        // contains and not equality.
        assertTrue(shown[1], shown[1].contains("Nine"))
        assertTrue(shown[2], shown[2].contains("Harbour") && shown[2].contains("Pier 4"))
        assertTrue(shown[3], shown[3].contains("notes.txt"))
        // The whole row equals the hint string, so none of the unknown message's body text leaks
        // into it.
        assertEquals(chat.getString(R.string.im_version_update_hint), shown[4])
    }

    @Test
    fun olderPagesLoadAsTheListIsScrolledToItsTop() {
        (1..25).forEach { stored(IMElemType.TextNew, """{"content":"m$it"}""", 1_000L * it) }
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rows(chat).isNotEmpty() }
        // The first page is 20 messages, the newest ones: m6 to m25. That makes the oldest loaded
        // one m6, at 6 × 1000 = 6000 ms.
        assertEquals(20, chat.mDatas.size)
        // mDatas is ordered oldest first, so its first entry is the oldest message on the page.
        assertEquals(6_000L, chat.mDatas.first().getCreateTime())

        // on a short screen the list shows its newest rows; the user scrolls up to its top
        chat.scrollRVBottom()
        // Lays the list out 300 px high, so most rows are off screen and the list can scroll.
        rowViews(chat, height = 300)
        // A scroll far larger than the content, so the list reaches its top and the chat loads the
        // page before m6.
        chat.findViewById<RecyclerView>(R.id.xRecyclerView).scrollBy(0, -100_000)
        // The remaining five messages, m1 to m5, are added: 20 + 5 = 25.
        TestBackend.waitFor { chat.mDatas.size == 25 }
        // The oldest message, m1 at 1000 ms, is now first.
        assertEquals(1_000L, chat.mDatas.first().getCreateTime())
    }

    @Test
    fun aChatWithNothingStoredFetchesItsHistoryFromTheServer() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        // The group message goes through the server so the server keeps it. Deleting the local
        // copy afterwards leaves only the server's record.
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"100","msgType":13,"data":{"type":1021,"msg":"{\"content\":\"kept by the server\"}"}}""", 3)
        val messages = IMManagerExt.getInstance().messageManager
        // Deleting before the message has arrived would let it be stored again afterwards, so the
        // test waits for it first.
        TestBackend.waitFor { messages.getMessageByChat(100, IMConversationType.Group).isNotEmpty() }
        // Leaves group 100 with nothing stored locally, which is the case where the chat must ask
        // the server for history.
        messages.delMsgByChat(100, IMConversationType.Group)

        val group = openChat(100, IMConversationType.Group).get()
        // Exact equality: the fetched message shows once.
        TestBackend.waitFor { rows(group) == listOf("kept by the server") }
        // The fetch stores what it got, one message and not a duplicate.
        assertEquals(1, messages.getMessageByChat(100, IMConversationType.Group).size)
    }

    @Test
    fun aMessageTheServerRefusesShowsResend() {
        // user 9 does not exist: the send fails and its row offers to send it again
        val chat = openChat(9, IMConversationType.Single).get()
        send(chat, "anyone there?")
        // The failure is checked in the store first, then on screen, because the row only changes
        // after the status is written.
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMessageByChat(9, IMConversationType.Single)
                .lastOrNull()?.getSendStatus() == SendStatus.sendFail
        }
        // single() also proves no second row was added for the failed send.
        TestBackend.waitFor { rowViews(chat).single().findViewById<View>(R.id.tv_resend).visibility == View.VISIBLE }
        // A failed row still shows its text next to the resend control.
        assertEquals(listOf("anyone there?"), rows(chat))
    }

    @Test
    fun systemMessagesShowTheirTextsAndOneWithoutAKindIsDropped() {
        val messages = IMManagerExt.getInstance().messageManager
        // System messages in group 100. For self ones contactId is a7's id, 7; otherwise it is 0.
        // sendSuss keeps any failure mark off these rows.
        fun system(msg: String, time: Long, self: Boolean = false) = messages.createMessage(IMBeanMessage(
            chatId = 100, contactId = if (self) 7 else 0, type = IMConversationType.Group, msg = msg, isSelf = self,
            contentType = IMElemType.System, createTime = time, sendStatus = SendStatus.sendSuss
        ))
        // Times are taken from the server clock, and the withdraw notice below carries the same
        // value in its inner JSON.
        val now = com.jallalia.utlis.TimeUtils.getServerMillis()
        system("""{"sysType":800,"sysMsg":"a8 joined the group"}""", now - 3000)
        system("""{"sysType":55,"sysMsg":"{\"time\":$now}"}""", now - 2000, self = true)
        // This message has no sysType. The chat is expected to remove it from the store; its id is
        // kept to check that.
        val unknown = system("""{"sysMsg":"no kind"}""", now - 1000)
        // An empty sysMsg is enough for this kind; its row text comes from three string resources.
        system("""{"sysType":10092,"sysMsg":""}""", now - 900)
        system("""{"sysType":823,"sysMsg":"{\"senderId\":8,\"orderNo\":\"o1\",\"packetType\":1}"}""", now - 800, self = true)
        system("""{"sysType":822,"sysMsg":"{\"invite_id\":1,\"time\":1,\"status\":0}"}""", now - 700)

        // Rows come in createTime order: now−3000, −2000, −1000 (dropped), −900, −800, −700.
        val group = openChat(100, IMConversationType.Group).get()
        // the row without a kind shows empty until its removal reaches the chat
        TestBackend.waitFor { rows(group).size == 5 }
        assertEquals("a8 joined the group", rows(group)[0])
        // The self notice from the −2000 message shows the withdrew text and the re-edit action,
        // joined by a space.
        assertEquals(group.getString(R.string.im_you_withdrew_a_msg) + " " + group.getString(R.string.im_re_edit), rows(group)[1])
        // The −900 notice's three texts in order, joined by the newline that rows puts between a
        // row's texts.
        assertEquals(listOf(R.string.im_liang_renew_title, R.string.im_liang_renew_content, R.string.im_liang_renew_next)
            .joinToString("\n") { group.getString(it) }, rows(group)[2])
        // The −800 message names its sender, a8, through a formatted string.
        assertTrue(rows(group)[3].contains(group.getString(R.string.im_you_receive_whose, "a8")))
        // Only the start is checked, since the row's text continues after the resource string.
        assertTrue(rows(group)[4].startsWith(group.getString(R.string.im_msg_turned_on_msg_clean)))
        // The kindless message is gone from the store, not only hidden.
        assertEquals(null, messages.getMessage(unknown))
    }

    @Test
    fun everyTypeTheFactoryMapsIsDrawnSentAndReceived() {
        // The port is never served, so images and links in these bodies do not load; the test only
        // needs the rows to be created and bound.
        val url = "http://127.0.0.1:1/x"
        // One body per message type, each in the JSON shape its row reads. Text, Image and Stamp
        // use plain strings, and PLACEHOLDER an empty body.
        val bodies = listOf(
            IMElemType.Text to "plain", IMElemType.TextNew to """{"content":"t"}""",
            IMElemType.At to """{"content":"@a8 hi","userIds":"8"}""",
            IMElemType.Whisper to """{"whiType":1001,"whiMsg":"psst"}""",
            IMElemType.Image to url, IMElemType.ImageNew to """{"url":"$url","w":100,"h":80,"size":10,"o":0}""",
            IMElemType.Video to """{"videoPath":"$url","duration":3000,"snapshot":"$url","w":100,"h":80}""",
            IMElemType.Voice to """{"path":"$url","duration":3000}""", IMElemType.VoiceNew to """{"path":"$url","duration":3000}""",
            IMElemType.Stamp to "poke", IMElemType.Sticker to """{"url":"$url","w":100,"h":100,"type":1}""",
            IMElemType.Card to """{"userId":9,"nickname":"Nine","usericon":"","account":"a9"}""",
            IMElemType.File to """{"name":"n.txt","size":20,"path":"k","localPath":"","ut":0}""",
            IMElemType.Location to """{"title":"Harbour","content":"Pier 4","url":""}""",
            IMElemType.Share to """{"st":1,"an":"App","mi":"","mt":"Title","mc":"c","web":"$url"}""",
            IMElemType.MUnion to """{"mi":"","mt":"Title","mc":"c","web":"$url"}""",
            IMElemType.Version to """{"type":1,"name":"1.0.1","content":"new"}""",
            IMElemType.Reply to """{"rc":"reply","sc":"orig","sid":8}""",
            IMElemType.ReplyNew to """{"replyContent":"r","senderId":8,"sendType":1021,"sendContent":"{\"content\":\"o\"}"}""",
            IMElemType.FromGroupReply to """{"replyContent":"r","senderId":8,"sendType":1021,"sendContent":"{\"content\":\"o\"}","groupId":100,"groupName":"Team"}""",
            IMElemType.YunRed to """{"no":"1","title":"t","status":0,"type":1,"amount":100}""",
            IMElemType.CoinsRed to """{"no":"2","title":"t","status":0,"type":1,"amount":100}""",
            IMElemType.ALI_PAY_RED to """{"no":"3","title":"t","status":0,"type":1,"amount":100}""",
            IMElemType.CoinsRedNew to """{"orderNo":"o1","status":0,"remark":"r"}""",
            IMElemType.JxWalletRed to """{"orderNo":"o2","status":0,"remark":"r"}""",
            IMElemType.Transfer to """{"status":0}""", IMElemType.TransferNew to """{"status":0}""",
            IMElemType.JxWalletTransfer to """{"status":0}""",
            IMElemType.Merge to """{"title":"Chat history","content":"a: b"}""",
            IMElemType.GroupAlbum to """{"count":2,"cover":""}""",
            IMElemType.GroupInvite to """{"group_name":"G","avatar_type":0,"avatar":"","group_id":100,"isSuper":false}""",
            IMElemType.Taoukouling to """{"ui_title":"Shop","ui_intro":"i","ui_url":"$url"}""",
            IMElemType.CSFirstAuto to """{"isFirst":true,"data":["a"]}""",
            IMElemType.CSFirstAutoKey to """{"title":"t","content":"c"}""",
            IMElemType.PLACEHOLDER to "",
            IMElemType.Call to """{"status":3,"time":10}""", IMElemType.GroupCall to """{"status":3,"time":10}""",
            IMElemType.CallVideo to """{"status":3,"time":10}""",
            IMElemType.FriendApply to """{"name":"a9","icon":"","applyMsg":"hi","friendId":9,"way":1}"""
        )
        // Alternates sides: even indexes come from a8 (contactId 8) and odd ones are a7's own
        // (isSelf, contactId 7). Each type is thereby drawn as a received row or as a sent row,
        // depending on its position in the list. createTime is 1000 × (i + 1), so the Text body is
        // oldest at 1000 ms and the list order is the time order.
        bodies.forEachIndexed { i, (type, body) ->
            IMManagerExt.getInstance().messageManager.createMessage(IMBeanMessage(
                chatId = 8, contactId = if (i % 2 == 0) 8 else 7, type = IMConversationType.Single, msg = body,
                isSelf = i % 2 == 1, contentType = type, createTime = 1_000L * (i + 1), sendStatus = SendStatus.sendSuss
            ))
        }
        val chat = openChat(8, IMConversationType.Single).get()
        val list = chat.findViewById<RecyclerView>(R.id.xRecyclerView)
        // The first page is 20 messages, fewer than the bodies, so the rest need the scroll below.
        TestBackend.waitFor { chat.mDatas.size == 20 }
        // Starts from the bottom so that the scroll to the top below has content above it.
        chat.scrollRVBottom()
        rowViews(chat, height = 300)
        // A scroll to the top loads the older messages, after which every body is in mDatas.
        list.scrollBy(0, -100_000)
        // Every stored body is loaded; none was dropped as unknown.
        TestBackend.waitFor { chat.mDatas.size == bodies.size }
        // every row is bound on a tall screen
        rowViews(chat, height = 100_000)
        // A child per body means every row bound without an exception and none was left out.
        assertEquals(bodies.size, list.childCount)
    }

    /** Long-presses row's bubble and clicks the menu's action. */
    private fun choose(chat: Activity, row: Int, action: Int) {
        // The popup menu opens from a long press on the bubble (rl_msg), not on the whole row.
        rowViews(chat)[row].findViewById<View>(R.id.rl_msg).performLongClick()
        // Robolectric keeps the last shown popup window, so the menu must have just been opened by
        // the long press above.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Searches the menu's view tree depth first for the TextView showing the action's string.
        // It returns the first match.
        fun find(v: View): View? = when {
            v is TextView && v.text == chat.getString(action) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Fails here with a NullPointerException when the menu has no such action for this
        // message.
        find(menu)!!.performClick()
    }

    @Test
    fun aMessageDeletedFromItsMenuLeavesTheChatAndTheDevice() {
        // The two ids are kept to check the store after the delete: kept must still be there and
        // gone must not.
        val kept = stored(IMElemType.TextNew, """{"content":"keep"}""", 1_000)
        val gone = stored(IMElemType.TextNew, """{"content":"drop"}""", 2_000)
        val chat = openChat(8, IMConversationType.Single).get()
        // keep at 1000 ms and drop at 2000 ms, so row 1 is "drop".
        TestBackend.waitFor { rows(chat) == listOf("keep", "drop") }

        choose(chat, 1, R.string.screens_delete)

        // The row leaves the screen before the store is checked.
        TestBackend.waitFor { rows(chat) == listOf("keep") }
        val messages = IMManagerExt.getInstance().messageManager
        assertEquals(null, messages.getMessage(gone))
        // The surviving record still has its id, so only the chosen message was removed.
        assertEquals(kept, messages.getMessage(kept)!!.dbId)
    }

    /** A message favourited from its menu shows in the favourites, which the me tab's route opens. */
    @Test
    fun aMessageFavouritedFromItsMenuShowsInTheFavourites() {
        // A single stored message, so it is row 0.
        stored(IMElemType.TextNew, """{"content":"keep this"}""", 1_000)
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rows(chat) == listOf("keep this") }

        choose(chat, 0, R.string.im_favorite)

        // The favourite is written asynchronously, so the test waits until CollectUtils holds an
        // entry.
        TestBackend.waitFor { com.jallalia.module.im.utils.CollectUtils.getAll().isNotEmpty() }
        // Opens the favourites through the route the me tab uses. waitForStarted then returns the
        // intent that was started, used to build the activity.
        AroUtils.goActivity(AroConstants.ARO_IM_FAVORITE)
        val cls = com.jallalia.module.im.ui.favorite.FavoriteActivity::class.java
        val favourites = Robolectric.buildActivity(cls, TestBackend.waitForStarted(cls)).setup().get()
        val list = favourites.findViewById<RecyclerView>(R.id.rv_favorite)
        // As rowViews does for the chat, the favourites list is laid out by hand so its rows
        // exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // One favourite whose text is the message's content.
        assertEquals(listOf("keep this"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tv_content).text.toString()
        })
    }

    @Test
    fun twoMessagesSelectedTogetherAreDeletedTogether() {
        // Times 1000, 2000 and 3000 put the rows in the order one, two, three.
        val one = stored(IMElemType.TextNew, """{"content":"one"}""", 1_000)
        val two = stored(IMElemType.TextNew, """{"content":"two"}""", 2_000)
        stored(IMElemType.TextNew, """{"content":"three"}""", 3_000)
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rows(chat) == listOf("one", "two", "three") }

        // Multi-select can be entered from any message's menu; row 0 is used here.
        choose(chat, 0, R.string.im_multi_select)
        // Ticks the checkboxes of the first two rows, "one" and "two".
        rowViews(chat).take(2).forEach { it.findViewById<View>(R.id.cb_sel).performClick() }
        // In multi-select mode the title turns into the count of selected messages, here 2.
        assertEquals(chat.getString(R.string.im_already_select_count, "2"), title(chat))
        // Deletes every selected message at once.
        chat.findViewById<View>(R.id.tv_sel_delete).performClick()

        TestBackend.waitFor { rows(chat) == listOf("three") }
        val messages = IMManagerExt.getInstance().messageManager
        // Both selected records are gone from the store; "three" stays.
        assertEquals(listOf(null, null), listOf(messages.getMessage(one), messages.getMessage(two)))
        // After the delete the chat leaves multi-select mode: the title is the friend's name again
        // and the input bar is back.
        assertEquals("a8", title(chat))
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.chatInput).visibility)
    }

    @Test
    fun aGroupMessageShownInTheChatIsMarkedReadOnTheServer() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        // A group frame from a8 to group 100.
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"100","msgType":13,"data":{"type":1021,"msg":"{\"content\":\"read me\"}"}}""", 3)
        // The peer's send reply carries the server's id for the message. That is the id the read
        // mark below must name.
        val serverId = bob.next(WSEnum.opMsgSendReply).getAsJsonObject("data").get("msgId").asLong
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMessageByChat(100, IMConversationType.Group).isNotEmpty()
        }
        // Nothing is marked read while the message is stored but not shown in an open chat.
        assertEquals(emptyList<Long>(), server.groupReads(7))

        // Opening the group shows the message, and showing it is what marks it read on the server.
        val group = openChat(100, IMConversationType.Group).get()
        TestBackend.waitFor { rows(group) == listOf("read me") }
        // Exactly one read mark from user 7, for this message's server id.
        TestBackend.waitFor { server.groupReads(7) == listOf(serverId) }
    }

    @Test
    fun aGroupMessageReadByAMemberShowsItsReadCountAndWhoReadIt() {
        // a7 has privilege 1 from setUp, which lets the read status show on her own group
        // messages.
        val group = openChat(100, IMConversationType.Group).get()
        send(group, "who read this")
        val messages = IMManagerExt.getInstance().messageManager
        // The serverId is set only once the server acknowledges the send, and the request below
        // needs it.
        TestBackend.waitFor { (messages.getMessageByChat(100, IMConversationType.Group).singleOrNull()?.serverId ?: 0) > 0 }
        val mine = messages.getMessageByChat(100, IMConversationType.Group).single()
        // A function and not a value: the row view may be rebound, so the icon is looked up again
        // each time.
        val icon = { rowViews(group).single().findViewById<android.widget.ImageView>(R.id.iv_read_status) }
        TestBackend.waitFor { icon().visibility == View.VISIBLE }
        // Before anyone reads it, the icon is the sent-success drawable.
        assertEquals(R.drawable.icon_message_status_send_success, shadowOf(icon().drawable).createdFromResId)

        // a8 reads it on another device
        (java.net.URL(server.baseUrl() + "/test/batch_group_mark_read").openConnection() as java.net.HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            // Sent as a8, with a8's token, so the server records a read by member 8.
            setRequestProperty("Authorization", "Bearer t8"); setRequestProperty("Content-Type", "application/json")
            // msg_id is a list holding the one server id of a7's message.
            outputStream.write("""{"group_id":100,"msg_id":[${mine.serverId}]}""".toByteArray())
            // responseCode sends the request and blocks until the server answers, so the mark is
            // recorded before the wait below.
            assertEquals(200, responseCode)
        }
        // The read pushed from the server must reach the chat and switch the icon to the read
        // drawable.
        TestBackend.waitFor { shadowOf(icon().drawable).createdFromResId == R.drawable.icon_message_read_status_pre }
        // The stored record agrees: one reader out of one other member, shown as 1 to 1.
        assertEquals(1 to 1, messages.getMessage(mine.dbId)!!.let { it.readCount to it.totalUserCount })

        // Tapping the read icon starts the list of members who read the message.
        icon().performClick()
        val readers = Robolectric.buildActivity(com.jallalia.module.im.ui.group.GroupMsgReadUsersActivity::class.java,
            TestBackend.waitForStarted(com.jallalia.module.im.ui.group.GroupMsgReadUsersActivity::class.java)).setup().get()
        // The header shows the same 1 of 1 count.
        assertEquals(group.getString(R.string.screens_read_count, 1, 1), readers.findViewById<TextView>(R.id.tv_read_count).text.toString())
        val list = readers.findViewById<RecyclerView>(R.id.rv_read_users)
        TestBackend.waitFor { list.adapter?.itemCount == 1 }
        // The only reader is a8.
        assertEquals(listOf("a8"), texts(list.cell(0)))
    }

    @Test
    fun aPictureFromTheAlbumIsUploadedAndReachesTheFriendAsAnImage() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        // Called before the chat opens, and likewise in every test below that uploads a file.
        TestBackend.waitForUploads()
        val chat = openChat(8, IMConversationType.Single).get()
        // The file starts with a few fixed bytes followed by "picture". Its MD5 names the uploaded
        // object, computed below.
        val jpeg = File(RuntimeEnvironment.getApplication().cacheDir, "p.jpg").apply {
            writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + "picture".toByteArray())
        }
        // Object key for a single chat image, built from the file's MD5 and the .jpg extension.
        val key = "chat/imgsingle/image/${FileUtils.getFileMD5ToString(jpeg)}.jpg"

        // Starts the album picker. Its intent is fetched below so the result can be delivered to
        // it.
        chat.findViewById<View>(R.id.btn_album).performClick()
        // A LocalMedia as the picker returns it: the file's path, MIME type, a 4 by 3 size and its
        // length.
        val media = LocalMedia().apply { path = jpeg.path; mimeType = "image/jpeg"; width = 4; height = 3; size = jpeg.length() }
        // Delivers the picker's result to the chat as RESULT_OK, as if the user had picked the
        // file.
        shadowOf(chat).receiveResult(TestBackend.waitForStarted(AlbumPickerActivity::class.java), Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(media)))

        // The image message reaches a8 only after the upload, so this frame also proves the upload
        // happened.
        val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
        assertEquals(IMElemType.ImageNew.type, got.get("type").asInt)
        val url = com.google.gson.JsonParser.parseString(got.get("msg").asString).asJsonObject.get("url").asString
        // The url points to the uploaded object under the server's /oss/ path.
        assertEquals("${server.baseUrl()}/oss/$key", url)
        // The server holds the file's bytes unchanged under the same key.
        assertTrue(jpeg.readBytes().contentEquals(server.`object`(key)))
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMessageByChat(8, IMConversationType.Single)
                .single().getSendStatus() == SendStatus.sendSuss
        }
        // The progress bar hides once the message is marked sent.
        TestBackend.waitFor { rowViews(chat).single().findViewById<View>(R.id.pb_send).visibility != View.VISIBLE }
    }

    @Test
    fun aVideoFromTheCameraIsUploadedWithItsCoverAndReachesTheFriend() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        TestBackend.waitForUploads()
        val chat = openChat(8, IMConversationType.Single).get()
        // The clip is placed in the app's video cache folder, and the parent folders are created
        // if missing.
        val mp4 = File(SDCacheHelper.getInstance().videoPath, "recorded.mp4").apply { parentFile?.mkdirs(); writeBytes("video".toByteArray()) }
        val md5 = FileUtils.getFileMD5ToString(mp4)
        // Robolectric reads nothing from a file: the clip's size, turn and length, and the first frame of it and of its stored copy
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "640", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "360",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0", MediaMetadataRetriever.METADATA_KEY_DURATION to "3000")
            .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(mp4.path, key, value) }
        // Frames are registered for both the recorded path and the copy stored under the clip's
        // MD5 name. The test expects a first frame to be read from each.
        for (path in listOf(mp4.path, SDCacheHelper.getInstance().getVideoPathByFileName(md5) + "/" + md5))
            ShadowMediaMetadataRetriever.addFrame(path, FileUpLoadUtils.FIRST_FRAME, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888))

        // Starts the recorder. Its intent is fetched below so the recording's result can be
        // delivered to it.
        chat.findViewById<View>(R.id.btn_camera).performClick()
        // The recorder answers with its own video result code, the clip's path and its length of
        // 3000 ms.
        shadowOf(chat).receiveResult(TestBackend.waitForStarted(VideoRecorderActivity::class.java), VideoRecorderActivity.RESULT_TYPE_VIDEO,
            Intent().apply { setExtraUrl(mp4.path); setExtraValue(3000) })

        val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
        assertEquals(IMElemType.Video.type, got.get("type").asInt)
        val body = com.google.gson.JsonParser.parseString(got.get("msg").asString).asJsonObject
        // The video's object key for a single chat is built from the clip's MD5 with the .mp4
        // extension.
        assertEquals("${server.baseUrl()}/oss/chat/videosingle/video/$md5.mp4", body.get("videoPath").asString)
        // The server stores the clip's bytes, "video", unchanged.
        assertTrue("video".toByteArray().contentEquals(server.`object`("chat/videosingle/video/$md5.mp4")))
        // The cover goes up as a .jpg under the snapshot path, named by the same MD5.
        assertEquals("${server.baseUrl()}/oss/chat/videosingle/snapshot/$md5.jpg", body.get("snapshot").asString)
    }

    @Test
    fun aTappedPictureOpensTheViewerAtItAndSwipingShowsTheChatsOtherPictures() {
        // Pictures 1 to 3 with distinct urls, so the page shown can be told apart by its
        // imagePath.
        fun picture(n: Int) = """{"url":"http://127.0.0.1:1/p$n.png","w":4,"h":3,"size":100,"o":0}"""
        // At 1000, 2000 and 3000 ms. The text at 2500 ms sits between pictures 2 and 3, so the
        // rows are p1, p2, text, p3.
        val ids = (1..3).map { stored(IMElemType.ImageNew, picture(it), 1_000L * it) }
        stored(IMElemType.TextNew, """{"content":"between"}""", 2_500)
        val chat = openChat(8, IMConversationType.Single).get()
        // Four rows, so row 1 is picture 2.
        TestBackend.waitFor { rowViews(chat).size == 4 }

        // A tap on picture 2's bubble opens the viewer.
        rowViews(chat)[1].findViewById<View>(R.id.rl_msg).performClick()
        val viewer = Robolectric.buildActivity(ChatImageAndVideoActivity::class.java,
            TestBackend.waitForStarted(ChatImageAndVideoActivity::class.java)).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.viewpage)
        // The pager's pages are the chat's pictures only; the text message in between has no page.
        val pages = (pager.adapter as ChatImgAndVideoAdapter).mediaList
        fun shown() = (pages[pager.currentItem].media as BeanGalleryImage).imagePath
        // Pages are in chat order, and each holds the message with the stored id.
        assertEquals(ids, pages.map { it.getBean()!!.dbId })
        // The viewer opens at the tapped picture, page 1.
        assertEquals("http://127.0.0.1:1/p2.png", shown())

        // Setting currentItem stands in for swiping: page 2 is picture 3 and page 0 is picture 1.
        pager.currentItem = 2
        assertEquals("http://127.0.0.1:1/p3.png", shown())
        pager.currentItem = 0
        assertEquals("http://127.0.0.1:1/p1.png", shown())
    }

    @Test
    fun theMediaHistoryShowsTheChatsPicturesByMonthNewestFirstAndOpensOneInTheViewer() {
        val now = System.currentTimeMillis()
        // Forty days back always falls in an earlier calendar month than one minute back, since no
        // month has 40 days. The two pictures therefore land in different month groups.
        val old = stored(IMElemType.ImageNew, """{"url":"http://127.0.0.1:1/a.png","w":4,"h":3}""", now - 40L * 86_400_000)
        val new = stored(IMElemType.ImageNew, """{"url":"http://127.0.0.1:1/b.png","w":4,"h":3}""", now - 60_000)
        // A text in the chat, which the media history must leave out.
        stored(IMElemType.TextNew, """{"content":"between"}""", now - 30_000)

        val history = Robolectric.buildActivity(ChatImageHistoryActivity::class.java,
            chatIntent(ChatImageHistoryActivity::class.java, 8, IMConversationType.Single)).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // mGroups holds one group per month, each with its pictures as childs.
        val groups = (list.adapter as ChatImageHistoryAdapter).mGroups
        // Newest month first: the picture from a minute ago, then the one from 40 days ago.
        assertEquals(listOf(listOf(new), listOf(old)), groups.map { g -> g.childs.map { it.dbId } })

        // Position 0 is taken by the first month group's own item, so the newest picture is at
        // position 1.
        list.cell(1).findViewById<View>(R.id.iv_img).performClick()
        // The viewer's intent carries the tapped picture's id under extraTime.
        assertEquals(new, TestBackend.waitForStarted(ChatImageAndVideoActivity::class.java).getLongExtra("extraTime", 0))
    }

    /** The message bob gets next: its type and its body. */
    private fun received(bob: TestBackend.Peer) = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data").let {
        // data.msg is the body as a JSON string, so it is parsed a second time into an object.
        it.get("type").asInt to com.google.gson.JsonParser.parseString(it.get("msg").asString).asJsonObject
    }

    /** The member pick asked for opens, its one member is picked and confirmed; the pick's result. */
    private fun pickTheOnlyMember(asked: Intent): Intent {
        // Built from the intent the chat started, so the pick runs with the same extras the chat
        // gave it.
        val pick = Robolectric.buildActivity(GroupMemberNewActivity::class.java, asked).setup().get()
        val list = pick.findViewById<RecyclerView>(R.id.rv_member)
        // The a7 user is left out of the pick, so group 100 lists a single member, a8.
        TestBackend.waitFor { list.adapter!!.itemCount == 1 }
        list.cell(0).performClick()
        // The action bar's more button confirms the pick and sets the activity's result.
        pick.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.performClick()
        // The result intent is given to the test, which delivers it to the chat with
        // receiveResult.
        return shadowOf(pick).resultIntent
    }

    private fun RecyclerView.cell(position: Int): View {
        // Lays the list out 1080 by 1800 so rows near the top get view holders.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1800)
        // Throws if the position is not laid out, for example one beyond the 1800 px height.
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theInputsEmojiStickerFileCardAndVoiceReachTheFriend() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        TestBackend.waitForUploads()
        val chat = openChat(8, IMConversationType.Single).get()

        // an emoji from the panel goes into the text
        chat.findViewById<View>(R.id.btn_emoji).performClick()
        // The sticker panel's grid. The same view first shows the emoji tab and later the custom
        // stickers.
        val grid = chat.findViewById<RecyclerView>(com.jallalia.lib.sticket.R.id.recyclerSticker)
        // Tapping the first emoji inserts it into the text box; nothing is sent until the send
        // button below.
        grid.cell(0).performClick()
        chat.findViewById<View>(R.id.btn_send).performClick()
        // The text goes out as TextNew whose content is that emoji character.
        assertEquals(IMElemType.TextNew.type to "\uD83D\uDE00", received(bob).let { it.first to it.second.get("content").asString })
        // a custom sticker from the panel's second tab
        chat.findViewById<RecyclerView>(com.jallalia.lib.sticket.R.id.recyclerTag).cell(1).performClick()
        // The grid is expected to hold two items, and the sticker from setUp is at position 1.
        TestBackend.waitFor { grid.adapter!!.itemCount == 2 }
        // Tapping a sticker sends it at once as a Sticker message.
        grid.cell(1).performClick()
        val sticker = received(bob)
        assertEquals(IMElemType.Sticker.type to "http://127.0.0.1:1/c1.png", sticker.first to sticker.second.get("url").asString)

        // a file picked in the more panel is uploaded and sent, and the words with it
        val doc = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("minutes") }
        chat.findViewById<View>(R.id.btn_more).performClick()
        chat.findViewById<View>(R.id.btn_file).performClick()
        // The file picker's result: the FileBean list and the words sent with it.
        shadowOf(chat).receiveResult(TestBackend.waitForStarted(com.jallalia.lib.file.ui.SelectFileActivity::class.java), Activity.RESULT_OK,
            Intent().apply {
                setExtraData(arrayListOf(FileBean("notes.txt", false, doc.path, doc.length())))
                setExtraValue("see the file")
            })
        // The file and the words arrive as two separate messages. partition splits them by type
        // whatever their order.
        val (file, words) = listOf(received(bob), received(bob)).partition { it.first == IMElemType.File.type }
        assertEquals("notes.txt", file.single().second.get("name").asString)
        // The object key is the part of the file's url after "/oss/".
        val key = file.single().second.get("path").asString.substringAfter("/oss/")
        // The server holds the file's bytes unchanged.
        assertTrue("minutes".toByteArray().contentEquals(server.`object`(key)))
        assertEquals("see the file", words.single().second.get("content").asString)

        // a friend's card picked in the more panel
        chat.findViewById<View>(R.id.btn_card).performClick()
        // The card picker's result holds the friend's ContactEntity: id 9, name "Nine", account
        // "a9".
        shadowOf(chat).receiveResult(TestBackend.waitForStarted(com.jallalia.module.im.ui.friends.SelectFriendsActivity::class.java),
            Activity.RESULT_OK, Intent().apply { setExtraData(com.jallalia.lib.bean.ContactEntity(friendId = 9, nickName = "Nine", account = "a9")) })
        val card = received(bob)
        assertEquals(IMElemType.Card.type to "Nine", card.first to card.second.get("nickname").asString)

        // a recording, as the hold-to-talk button hands it over
        val voice = File(RuntimeEnvironment.getApplication().cacheDir, "v.aac").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Calls the chat's voice entry point directly with a 2300 ms length and the file path, as
        // the hold-to-talk button does.
        chat.sendVoice(2300, voice.path, "")
        val got = received(bob)
        // The duration reaches a8 as given, 2300 ms, in a VoiceNew body.
        assertEquals(IMElemType.VoiceNew.type to 2300L, got.first to got.second.get("duration").asLong)
        // The path sent is the uploaded file's url on the stub server.
        assertTrue(got.second.get("path").asString.startsWith(server.baseUrl()))
    }

    @Test
    fun aReplyFromAMessagesMenuQuotesIt() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        stored(IMElemType.TextNew, """{"content":"lunch?"}""", 1000)
        val chat = openChat(8, IMConversationType.Single).get()
        // Row 0 is the one stored message. Reply arms the quote, and the next text sent carries
        // it.
        choose(chat, 0, R.string.im_reply)
        send(chat, "yes")
        val got = received(bob)
        assertEquals(IMElemType.ReplyNew.type, got.first)
        // The body quotes the reply "yes", the original sender's id 8, and the original's content
        // as plain text.
        assertEquals(listOf("yes", "8", "lunch?"), listOf("replyContent", "senderId", "sendContent").map { got.second.get(it).asString })
        // The quote bar hides once the reply is sent, so the next text is not a reply.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.ll_reply).visibility)
    }

    @Test
    fun aWithdrawnMessageBecomesANoticeOnBothSides() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = openChat(8, IMConversationType.Single).get()
        // Like the frame builder above, with an added msgId, which the withdrawal uses to name its
        // target. It defaults to 0 for a normal message.
        fun bobSends(type: Int, msg: String, seq: Long, msgId: Long = 0) = bob.socket.send(WSEnum.opMsgSend.op,
            com.google.gson.JsonObject().apply {
                addProperty("id", "7"); addProperty("msgType", 11)
                add("data", com.google.gson.JsonObject().apply { addProperty("type", type); addProperty("msg", msg); addProperty("msgId", msgId) })
            }.toString(), seq)
        // bob withdraws his message
        bobSends(IMElemType.TextNew.type, """{"content":"oops"}""", 3)
        // The peer's send reply gives the server id of a8's message, which the withdrawal frame
        // must carry.
        val his = bob.next(WSEnum.opMsgSendReply).getAsJsonObject("data").get("msgId").asLong
        TestBackend.waitFor { rows(chat) == listOf("oops") }
        // An empty body with msgId set to the message to be withdrawn.
        bobSends(IMElemType.Withdraw.type, "", 4, his)
        // The withdrawn message's row turns into the they-withdrew notice.
        TestBackend.waitFor { rows(chat) == listOf(chat.getString(R.string.im_they_withdrew_a_msg)) }

        // a7 withdraws hers from its menu: bob gets the withdrawal under its id
        send(chat, "mine")
        // The id of a7's message as it reached a8, kept to match the withdrawal below.
        val mine = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msgId").asLong
        // The test waits until a7's message is confirmed sent before it is withdrawn.
        TestBackend.waitFor {
            IMManagerExt.getInstance().messageManager.getMessageByChat(8, IMConversationType.Single)
                .last().getSendStatus() == SendStatus.sendSuss
        }
        // Row 1 is a7's "mine", below the notice.
        choose(chat, 1, R.string.screens_withdraw)
        val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
        // The withdrawal reaches a8 carrying the id of the message a8 received.
        assertEquals(IMElemType.Withdraw.type to mine, got.get("type").asInt to got.get("msgId").asLong)
        // A7's own row turns into the you-withdrew notice, which may be followed by more text,
        // hence startsWith.
        TestBackend.waitFor { rows(chat)[1].startsWith(chat.getString(R.string.im_you_withdrew_a_msg)) }
    }

    @Test
    fun aMessageOfAChatNotOnScreenIsNotifiedAndTheNoticeOpensIt() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        fun bobSays(text: String, seq: Long) = bob.socket.send(WSEnum.opMsgSend.op,
            """{"id":"7","msgType":11,"data":{"type":${IMElemType.TextNew.type},"msg":"{\"content\":\"$text\"}"}}""", seq)
        val manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)
        val notices = shadowOf(manager)
        // No chat is open, so a message from a8 must raise a notification.
        bobSays("ping", 3)
        TestBackend.waitFor { notices.allNotifications.isNotEmpty() }
        // Exactly one notification, for this one message.
        val notice = notices.allNotifications.single()
        // Title is the sender's name and text is the message's content.
        assertEquals(listOf("a8", "ping"), listOf(android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT)
            .map { notice.extras.getCharSequence(it).toString() })
        val open = shadowOf(notice.contentIntent).savedIntent
        // Tapping the notice starts BlankActivity with extraId 8, the chat to open.
        assertEquals(com.jallalia.entry.ui.BlankActivity::class.java.name to 8L, open.component!!.className to open.getLongExtra("extraId", 0))

        // the chat on screen gets no notice
        manager.cancelAll()
        val chat = openChat(8, IMConversationType.Single).get()
        bobSays("pong", 4)
        // The message shows in the open chat.
        TestBackend.waitFor { rows(chat).last() == "pong" }
        // A message for the chat on screen raises no notification.
        assertTrue(notices.allNotifications.isEmpty())
    }

    /** The more panel's poke reaches the friend; a tap on the friend's poke opens the poke messages, which name it. */
    @Test
    fun aPokeReachesTheFriendAndAPokeReceivedOpensThePokes() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = openChat(8, IMConversationType.Single).get()
        // In a single chat the poke goes out at once, with no member pick.
        chat.findViewById<View>(R.id.btn_poke).performClick()
        assertEquals(IMElemType.Stamp.type, bob.next(WSEnum.opMsgReceive).getAsJsonObject("data").get("type").asInt)

        // A poke from a8 to a7. Stamp bodies are the plain string "poke".
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"7","msgType":11,"data":{"type":${IMElemType.Stamp.type},"msg":"poke"}}""", 3)
        // Two rows: the poke a7 sent and the one she received.
        TestBackend.waitFor { rows(chat).size == 2 }
        // The tap is on the whole row, not on a bubble.
        rowViews(chat)[1].performClick()
        val pokes = Robolectric.buildActivity(PokeMessageActivity::class.java,
            TestBackend.waitForStarted(PokeMessageActivity::class.java)).setup().get()
        val list = pokes.findViewById<RecyclerView>(R.id.rv_poke)
        // A single poke, the one received.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("a8 poked you in a8", list.cell(0).findViewById<TextView>(R.id.tv_name).text.toString())
        // Opening the pokes stores a time under "im_poke_time" for user 7; any value above 0
        // passes.
        assertTrue(com.jallalia.utlis.SPUtils.get("im_poke_time", "7", 0L) > 0)
    }

    /** A group's poke opens the member pick (the user left out); the members picked, the poke reaches the group. */
    @Test
    fun aGroupPokeGoesOutOnceMembersArePicked() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = openChat(100, IMConversationType.Group).get()
        // In a group the poke first asks whom to poke; nothing is sent before the pick returns.
        chat.findViewById<View>(R.id.btn_poke).performClick()
        val asked = TestBackend.waitForStarted(GroupMemberNewActivity::class.java)
        val picked = pickTheOnlyMember(asked)
        // The only member offered is a8, id 8.
        assertEquals(listOf(8L), picked.getLongArrayExtra(GroupMemberNewActivity.KEY_RESULT)!!.toList())

        // Hands the pick's result back to the chat, which then sends the poke.
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, picked)
        val got = bob.next(WSEnum.opMsgReceive)
        // The poke goes to the group, id "100", as a Stamp.
        assertEquals("100" to IMElemType.Stamp.type, got.get("id").asString to got.getAsJsonObject("data").get("type").asInt)
        // The chat keeps the ids that were picked.
        assertEquals(listOf(8L), chat.mPokeSelectedIds)
    }

    /** The complaint notice over a chat rolls by once and is then hidden. */
    @Test
    fun theComplaintNoticeHidesOnceItHasRolledBy() {
        val chat = openChat(8, IMConversationType.Single).get()
        val notice = chat.findViewById<View>(R.id.mv_complaint)
        // The notice is shown when the chat opens.
        assertEquals(View.VISIBLE, notice.visibility)
        // Advances the main looper's clock by 20 seconds, running its posted work without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20))
        assertEquals(View.GONE, notice.visibility)
    }

    /** A text to a friend holding a chat keyword of the server's keyword file is reported with it. */
    @Test
    fun aTextHoldingAChatKeywordIsReported() {
        val chat = openChat(8, IMConversationType.Single).get()
        // as the start does once the server is known (HttpCons.initKeyWord); the sign-in here skips the splash
        com.jallalia.lib.utlis.SingleChatKeywordManager.getInstance().init()
        // The test waits until "discount", from the chat_words set in setUp, is known as a
        // keyword.
        TestBackend.waitFor { com.jallalia.lib.utlis.SingleChatKeywordManager.instance.getMatchedKeywords("discount").isNotEmpty() }
        send(chat, "any discount today?")
        TestBackend.waitFor { server.keywordReports(7).isNotEmpty() }
        // One report: friend 8 and the keyword found, joined with a colon.
        assertEquals(listOf("8:discount"), server.keywordReports(7))
    }

    /** A whisper shows its words once tapped, tells its sender it was seen, and goes when its time is up. */
    @Test
    fun aWhisperOpensOnceTellsItsSenderAndGoesWhenItsTimeIsUp() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = openChat(8, IMConversationType.Single).get()
        // A whisper from a8: its kind is 1001 and its words are "psst".
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"7","msgType":11,"data":{"type":${IMElemType.Whisper.type},"msg":"{\"whiType\":1001,\"whiMsg\":\"psst\"}"}}""", 3)
        // The server id of the whisper, which the seen notice below must carry.
        val serverId = bob.next(WSEnum.opMsgSendReply).getAsJsonObject("data").get("msgId").asLong
        TestBackend.waitFor { rows(chat).size == 1 }
        // Before the tap the row hides the whisper's words.
        assertTrue(rows(chat)[0], !rows(chat)[0].contains("psst"))

        rowViews(chat)[0].findViewById<View>(R.id.rl_msg).performClick()
        // The tap shows the words at once, with no wait.
        assertTrue(rows(chat)[0], rows(chat)[0].contains("psst"))
        val look = received(bob)
        // a8 is told the whisper was seen by a System message whose sysMsg is the whisper's server
        // id.
        assertEquals(IMElemType.System.type to "$serverId", look.first to look.second.get("sysMsg").asString)
        // Each check advances the main looper's clock by one second. The 20_000 passed to waitFor
        // bounds how long it keeps checking until the whisper's time is up.
        TestBackend.waitFor(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            rows(chat).none { it.contains("psst") }
        }
        // When its time is up the whisper leaves the store as well as the screen.
        assertTrue(IMManagerExt.getInstance().messageManager.getMessageByChat(8, IMConversationType.Single)
            .none { it.contentType == IMElemType.Whisper })
    }

    /** With the more panel's Whisper switch on, a text goes to the friend as a whisper; switched off, as a text again. */
    @Test
    fun theWhisperSwitchSendsTextsAsWhispers() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = openChat(8, IMConversationType.Single).get()
        val whisper = chat.findViewById<View>(R.id.btn_whisper)
        // The first tap turns whisper mode on and the second, below, turns it off.
        whisper.performClick()
        send(chat, "psst")
        val (type, body) = received(bob)
        // With the switch on, the typed text is sent as the body's whiMsg.
        assertEquals(IMElemType.Whisper.type to "psst", type to body.get("whiMsg").asString)
        whisper.performClick()
        send(chat, "hi")
        // With it off, the next text is a plain TextNew again.
        assertEquals(IMElemType.TextNew.type, received(bob).first)
    }

    /** A screenshot notice's "clear", confirmed, clears the chat here and asks the friend's side to clear it. */
    @Test
    fun aScreenshotNoticesClearEmptiesTheChatAndTellsTheFriend() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        stored(IMElemType.TextNew, """{"content":"before"}""", 1_000)
        val time = com.jallalia.utlis.TimeUtils.getServerMillis()
        // A screenshot notice stored after the text, with time set to the current server time and
        // enable set to true.
        stored(IMElemType.System, """{"sysType":8002,"sysMsg":"{\"time\":$time,\"enable\":true}"}""", 2_000)
        val chat = openChat(8, IMConversationType.Single).get()
        // Two rows: the text, then the notice.
        TestBackend.waitFor { rows(chat).size == 2 }
        val notice = rowViews(chat)[1].findViewById<TextView>(R.id.tv_sys)
        (notice.text as android.text.Spanned).getSpans(0, notice.text.length, android.text.style.ClickableSpan::class.java)
            .single().onClick(notice)
        // Lets the dialog fragment the click showed be added and created, so its view exists.
        shadowOf(Looper.getMainLooper()).idle()
        (chat.supportFragmentManager.fragments.last() as androidx.fragment.app.DialogFragment).requireView()
            .findViewById<View>(com.jallalia.lib.R.id.tv_confirm).performClick()

        // a8 is asked to clear the chat by a System message.
        val (type, body) = received(bob)
        // That message has sysType 825.
        assertEquals(IMElemType.System.type to 825, type to body.get("sysType").asInt)
        // It carries the notice's time unchanged.
        assertEquals(time, com.google.gson.JsonParser.parseString(body.get("sysMsg").asString).asJsonObject.get("time").asLong)
        // Both the text and the notice are gone from the store.
        assertTrue(IMManagerExt.getInstance().messageManager.getMessageByChat(8, IMConversationType.Single)
            .none { it.msg.contains("before") || it.msg.contains("8002") })
    }

    /** A forwarded chat history's bubble opens its messages, each under its sender's name. */
    @Test
    fun aForwardedChatHistoryOpensItsMessages() {
        // A forwarded history holding one message by a8, whose content is "see you".
        val merge = com.jallalia.im.basic.bean.MsgMerge("Chat history", "a8: see you", listOf(
            com.jallalia.im.basic.bean.MsgMergeChild("""{"content":"see you"}""", IMElemType.TextNew, 8, "", "a8", 1_000)))
        // Stored as a Merge message with the history serialized to JSON as its body.
        stored(IMElemType.Merge, com.jallalia.lib.im.utils.JsonUtils.getJsonStr(merge), 2_000)
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rows(chat).size == 1 }

        // A tap on the history's bubble opens its messages.
        rowViews(chat)[0].findViewById<View>(R.id.rl_msg).performClick()
        val cls = com.jallalia.module.im.ui.chat.MergeMsgActivity::class.java
        val history = Robolectric.buildActivity(cls, TestBackend.waitForStarted(cls)).setup().get()
        // The history's title shows as the screen's title.
        assertEquals("Chat history", history.findViewById<TextView>(R.id.tv_title).text.toString())
        val shown = texts(history.findViewById<RecyclerView>(R.id.rv_merge).cell(0))
        // The first row shows both the sender's name and the content.
        assertTrue(shown.toString(), shown.containsAll(listOf("a8", "see you")))
    }

    /** A group member's avatar long-pressed puts "@name" in the text, which goes out mentioning them. */
    @Test
    fun aLongPressedAvatarMentionsTheMemberInTheTextSent() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val group = openChat(100, IMConversationType.Group).get()
        // A group message from a8, so a row with a8's avatar is on screen.
        bob.socket.send(WSEnum.opMsgSend.op, """{"id":"100","msgType":13,"data":{"type":1021,"msg":"{\"content\":\"hi all\"}"}}""", 3)
        TestBackend.waitFor { rows(group).size == 1 }

        // A long press on the avatar, not on the bubble.
        rowViews(group)[0].findViewById<View>(R.id.head).performLongClick()
        val input = group.findViewById<EditText>(R.id.et_chat_input)
        // The mention is put into the text box, followed by a space.
        assertEquals("@a8 ", input.text.toString())
        // Appended after the mention, so the cursor position is not needed here.
        input.append("lunch?")
        group.findViewById<View>(R.id.btn_send).performClick()
        val (type, body) = received(bob)
        // Sent as an At message that names the mentioned member, 8, in userIds.
        assertEquals(listOf(IMElemType.At.type, "@a8 lunch?", "8"), listOf(type, body.get("content").asString, body.get("userIds").asString))
    }

    /** A video's menu in the viewer forwards it to a chat picked among the recent ones. */
    @Test
    fun aVideoForwardedFromTheViewerReachesThePickedChat() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val url = "http://127.0.0.1:1/v.mp4"
        // A stored video from a8, with its url.
        stored(IMElemType.Video, """{"videoPath":"$url","duration":3000,"snapshot":"http://127.0.0.1:1/s.jpg","w":100,"h":80}""", 1_000)
        // Records chat 8 as a recent conversation, so the forward pick has it as its first row.
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(8, IMConversationType.Single)
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rowViews(chat).size == 1 }

        rowViews(chat)[0].findViewById<View>(R.id.rl_msg).performClick()
        val viewer = Robolectric.buildActivity(ChatImageAndVideoActivity::class.java,
            TestBackend.waitForStarted(ChatImageAndVideoActivity::class.java)).setup().get()
        // A long press on the video's view in the viewer opens its menu.
        viewer.findViewById<View>(R.id.fl_thum).performLongClick()
        // Lets the menu's dialog fragment be created before its view is used.
        shadowOf(Looper.getMainLooper()).idle()
        (viewer.supportFragmentManager.fragments.last() as androidx.fragment.app.DialogFragment).requireView()
            .findViewById<ViewGroup>(com.jallalia.lib.R.id.ll_items).getChildAt(0).performClick()
        val pick = Robolectric.buildActivity(com.jallalia.module.im.ui.forward.SelectSendRecentActivity::class.java,
            TestBackend.waitForStarted(com.jallalia.module.im.ui.forward.SelectSendRecentActivity::class.java)).setup().get()
        // Picking the first recent chat, chat 8, sends the video there.
        pick.findViewById<RecyclerView>(R.id.rv_recent).cell(0).performClick()

        val (type, body) = received(bob)
        // The video reaches a8 with its original url; the stored video is not uploaded again.
        assertEquals(IMElemType.Video.type to url, type to body.get("videoPath").asString)
    }

    /** A message starred from its menu is kept among the starred messages. */
    @Test
    fun aMessageStarredFromItsMenuIsKeptAmongTheStarred() {
        val id = stored(IMElemType.TextNew, """{"content":"remember"}""", 1_000)
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rows(chat) == listOf("remember") }
        choose(chat, 0, R.string.im_star)
        // The star is saved at once, so no wait is needed. The list holds this one message's id.
        assertEquals(listOf(id), com.jallalia.module.im.utils.ImportantThingUtil.getImportantThings().map { it.msgDbId })
    }

    /** A number's renewal notice opens the user's pretty numbers, by class with their renewal prices. */
    @Test
    fun theNumberRenewalNoticeOpensMyPrettyNumbers() {
        // A renewal notice whose kind needs no body.
        stored(IMElemType.System, """{"sysType":10092,"sysMsg":""}""", 1_000)
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rows(chat).size == 1 }
        // Tapping the notice's bubble opens the user's pretty numbers.
        rowViews(chat)[0].findViewById<View>(R.id.rl_msg).performClick()
        val mine = Robolectric.buildActivity(com.jallalia.module.wallet.pay.ui.UserLiangMyActivity::class.java,
            TestBackend.waitForStarted(com.jallalia.module.wallet.pay.ui.UserLiangMyActivity::class.java)).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.rv_liang)
        // Two items for one number: the class header, then the number row.
        TestBackend.waitFor { list.adapter!!.itemCount == 2 }
        // The header shows the class name and the row shows the number. The price of 100000 from
        // setUp shows as "1000" through the price string.
        assertEquals(listOf("Sixes", "888888", mine.getString(R.string.user_liang_center_price, "1000")),
            listOf(list.cell(0).findViewById<TextView>(R.id.tv_head).text, list.cell(1).findViewById<TextView>(R.id.tv_horn).text,
                list.cell(1).findViewById<TextView>(R.id.tv_price).text).map { it.toString() })
    }

    /** A new chat's say-hello notice offers greetings; the one picked goes to the friend. */
    @Test
    fun aGreetingPickedFromTheSayHelloNoticeReachesTheFriend() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        // The say-hello notice, with an empty body.
        stored(IMElemType.System, """{"sysType":904,"sysMsg":""}""", 1_000)
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rows(chat).size == 1 }
        val notice = rowViews(chat)[0].findViewById<TextView>(R.id.tv_sys)
        // The notice's text is three strings in a row.
        assertEquals(chat.getString(R.string.im_say_hello1) + chat.getString(R.string.im_say_hello2) + chat.getString(R.string.im_say_hello3), notice.text.toString())

        (notice.text as android.text.Spanned).getSpans(0, notice.text.length, android.text.style.ClickableSpan::class.java)
            .single().onClick(notice)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        val (type, body) = received(bob)
        // The greeting is sent as a plain text whose content is the first hello word.
        assertEquals(IMElemType.TextNew.type to chat.resources.getStringArray(R.array.screens_hello_words)[0], type to body.get("content").asString)
    }

    /** The more panel's File opens the picker for this chat: its send dialog names the group, and the file picked reaches it. */
    @Test
    fun aFilePickedInAGroupChatsPickerReachesTheGroup() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        // Uploads run before the chat opens, as in the other upload tests.
        TestBackend.waitForUploads()
        // the picker opens at WeChat's folder of files
        File(com.jallalia.lib.file.ui.selectFileWxPath(), "plan.txt").apply { parentFile!!.mkdirs(); writeText("plan") }
        // The file picker's folder now holds a single file, plan.txt.
        val group = openChat(100, IMConversationType.Group).get()
        group.findViewById<View>(R.id.btn_more).performClick()
        group.findViewById<View>(R.id.btn_file).performClick()
        val asked = TestBackend.waitForStarted(com.jallalia.lib.file.ui.SelectFileActivity::class.java)
        val picker = Robolectric.buildActivity(com.jallalia.lib.file.ui.SelectFileActivity::class.java, asked).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // The folder's single file.
        TestBackend.waitFor { list.adapter!!.itemCount == 1 }
        // Ticks the file; sending needs at least one ticked.
        list.cell(0).findViewById<View>(R.id.cb_select).performClick()
        picker.findViewById<View>(R.id.btn_send).performClick()
        // Lets the send dialog be created before its view is used.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = picker.supportFragmentManager.fragments.first { it is androidx.fragment.app.DialogFragment }.requireView()
        // The dialog names the group the file goes to.
        assertEquals("Team", dialog.findViewById<TextView>(R.id.tv_name).text.toString())
        // Confirming sets the picker's result to the picked file.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()

        // Delivers the picker's result to the group chat, which then uploads and sends the file.
        shadowOf(group).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val (type, body) = received(bob)
        // The file reaches the group with its name.
        assertEquals(IMElemType.File.type to "plan.txt", type to body.get("name").asString)
    }

    /** Forward, from a message's menu or for the messages selected, sends them to the chat picked among the recent ones. */
    @Test
    fun messagesForwardedFromTheMenuOrSelectedReachThePickedChat() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        stored(IMElemType.TextNew, """{"content":"one"}""", 1_000)
        stored(IMElemType.TextNew, """{"content":"two"}""", 2_000)
        // Records chat 8 as a recent conversation, so the pick's first row is chat 8.
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(8, IMConversationType.Single)
        val chat = openChat(8, IMConversationType.Single).get()
        TestBackend.waitFor { rows(chat) == listOf("one", "two") }
        val cls = com.jallalia.module.im.ui.forward.SelectSendRecentActivity::class.java
        // Opens the recent-chat pick and taps its first row, which sends what was chosen.
        fun pickTheRecentChat() = Robolectric.buildActivity(cls, TestBackend.waitForStarted(cls)).setup().get()
            .findViewById<RecyclerView>(R.id.rv_recent).cell(0).performClick()

        // Row 1 is "two". Forwarding one message needs only its menu.
        choose(chat, 1, R.string.im_transfer)
        pickTheRecentChat()
        // The forwarded message reaches a8 with its content.
        assertEquals("two", received(bob).second.get("content").asString)

        choose(chat, 0, R.string.im_multi_select)
        rowViews(chat).take(2).forEach { it.findViewById<View>(R.id.cb_sel).performClick() }
        // Forwards the two selected messages to the picked chat.
        chat.findViewById<View>(R.id.tv_sel_forward).performClick()
        pickTheRecentChat()
        // They arrive one by one in chat order, "one" then "two".
        assertEquals(listOf("one", "two"), listOf(received(bob), received(bob)).map { it.second.get("content").asString })
    }

    /** "@" typed in a group opens the member pick; the member picked is mentioned in the text sent. */
    @Test
    fun anAtTypedInAGroupMentionsTheMemberPicked() {
        val bob = TestBackend.Peer("t8").also { peer = it }
        val group = openChat(100, IMConversationType.Group).get()
        val input = group.findViewById<EditText>(R.id.et_chat_input)
        // Typing "@" alone opens the member pick.
        input.append("@")
        val asked = TestBackend.waitForStarted(GroupMemberNewActivity::class.java)
        // The pick's result puts the member's mention in place of the "@".
        shadowOf(group).receiveResult(asked, Activity.RESULT_OK, pickTheOnlyMember(asked))
        assertEquals("@a8 ", input.text.toString())

        // Inserted at the cursor, which sits after the mention and its space.
        input.text.insert(input.selectionStart, "lunch?")
        group.findViewById<View>(R.id.btn_send).performClick()
        val (type, body) = received(bob)
        // Sent as an At message naming member 8, as with the long-pressed avatar.
        assertEquals(listOf(IMElemType.At.type, "@a8 lunch?", "8"), listOf(type, body.get("content").asString, body.get("userIds").asString))
    }

    /** In a group chat the action bar's button opens the group's info. */
    @Test
    fun theBarsButtonInAGroupChatOpensTheGroupsInfo() {
        val group = openChat(100, IMConversationType.Group).get()
        val more = group.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more
        // The action bar's button is shown in a group chat.
        assertEquals(View.VISIBLE, more.visibility)
        more.performClick()
        val info = TestBackend.waitForStarted(com.jallalia.module.im.ui.group.GroupInfoActivity::class.java)
        // The group's info screen opens for group 100.
        assertEquals(100L, info.getLongExtra("extraId", 0))
    }
}
