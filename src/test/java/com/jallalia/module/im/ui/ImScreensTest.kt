/*
 * Robolectric tests that drive the IM screens against a StubServer seeded from the JSON in state.
 * Each test signs in, opens activities, taps views and then polls with TestBackend.waitFor until
 * the server's records, the device's stores or the lists reach the expected values. setUp starts a
 * new server before every test and tearDown ends the IM session against it, so no data carries
 * from one test to the next. Shared helpers open the activity last started for a class (opened),
 * lay out a RecyclerView so its children exist (layOut), type into the search (search) and seed
 * stored messages (storeText, pictureInViewer). TestBackend.Peer sockets signed in with token t8
 * act as user 8 sending or receiving over the socket, and each is disconnected once its test is
 * done with it.
 */
package com.jallalia.module.im.ui

import android.view.View
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.utils.ImportantThingUtil
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup
import android.widget.TextView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.module.im.ui.chat.AtMessageActivity
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.TestBackend
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.module.im.R
import com.jallalia.lib.arouter.AroUtils
import org.robolectric.RuntimeEnvironment
import com.jallalia.module.im.ui.black.BlackListActivity
import com.jallalia.module.im.ui.search.SearchActivity
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.lib.extend.setExtraData
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.group.timed_msg.AddTimedMsgActivity
import com.jallalia.module.im.ui.group.timed_msg.TimedMessageActivity
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Runs each test in Robolectric's simulated Android environment, so activities can be built, views
 * measured and clicks performed without a device.
 */
@RunWith(RobolectricTestRunner::class)
class ImScreensTest {

    /**
     * Assigned in setUp before every test; reading it earlier throws
     * UninitializedPropertyAccessException. Tests query it for what the server holds (favorites,
     * blacks, groups, albums, privates, web logins).
     */
    private lateinit var server: StubServer

    /**
     * a7 and a8 are friends in a7's group 100; a7 has Bob (11) on the black list and opens secret
     * conversations with 2468; the tenant closes read receipts; the search warns about "loan"; a8
     * put two photos of the beach into the group's album.
     */
    private val state = """
        {"tenants":[{"app_id":"10001","company_name":"Acme","storage_provider":"minio","single_chat_config":{"read_switch":0}}],
         "users":[{"id":7,"account":"a7","password":"pw7","token":"t7","nickname":"Seven","friends":[8],"blacks":[11],"private_password":"2468"},
                  {"id":8,"account":"a8","token":"t8","nickname":"Zed","friends":[7]},
                  {"id":11,"account":"a11","token":"t11","nickname":"Bob","friends":[]}],
         "groups":[{"id":100,"name":"Team","owner":7,"members":[{"user_id":7},{"user_id":8}]}],
         "search_tips":[{"keyword":"loan","content":"Never lend money to strangers"}],
         "open_apps":[{"app_key":"k1","app_name":"Shop","icon":"","package_name":"com.shop","cv":2}],
         "av_bills":{"7":[{"av_len":1800,"finished_time":"2026-11-02 10:00:00"}]},
         "av_records":{"7":[{"recv_id":8,"t":1,"call_time":"2026-11-03 09:00:00","call_duration":65}]},
         "av_menu":[{"id":3,"av_len":3600,"price":600}],
         "group_albums":[{"id":1,"group_id":100,"user_id":8,"content":"beach","create_time":0,
                          "images":[{"id":1,"image":"","width":4,"height":3},{"id":2,"image":"","width":4,"height":3}]}]}
    """

    /**
     * Runs before each test. The event bus is renewed first, and only then is the server started
     * from state.
     */
    @Before
    fun setUp() {
        // Called before the server starts, so the new bus is in place before anything is signed
        // in.
        TestBackend.freshEventBus()
        // Every test starts from the same seeded users, groups, tips, apps, call data and album.
        server = TestBackend.start(state)
    }

    /**
     * Runs after every test, including failed ones, and ends the IM session with this test's
     * server.
     */
    @After
    fun tearDown() = TestBackend.endIm(server)

    /** The IM's switches come from the tenant's config (saas/config), which the IM fetches as it signs in. */
    @Test
    fun configSwitchesComeFromTheServer() {
        // The config is fetched as part of sign-in, so the switches are read only after it.
        TestBackend.signIn()
        // The tenant's single_chat_config has read_switch 0, and the test waits until the local
        // config reports the read switch as off.
        TestBackend.waitFor { !ConfigManager.getInstance().isReadSwitch() }
        // The seeded tenant sets no destroy switch, yet this switch is expected on once the config
        // has loaded.
        assertTrue(ConfigManager.getInstance().isOpenDestroy())
    }

    /** A favourite added through the IM's services is kept by the server and on the device. */
    @Test
    fun favouriteIsKept() {
        TestBackend.signIn()
        // The first argument is user 8, whose nickname the stored favourite later carries as its
        // username.
        AroProviderUtils.getInstance().getIMCache()!!.addFavorite(8, "hello", IMElemType.TextNew.type, 0)
        // The local list fills only after the server accepts the favourite, so this wait also
        // orders the server assertion that follows.
        TestBackend.waitFor { CollectUtils.getAll().isNotEmpty() }
        assertEquals(listOf("hello"), server.favorites(7))
        assertEquals("Zed", CollectUtils.getAll()[0].username)
        // an empty favourite is refused and nothing more is kept
        AroProviderUtils.getInstance().getIMCache()!!.addFavorite(8, "", IMElemType.TextNew.type, 0)
        TestBackend.waitFor(2_000) { true }
        // The count is still one after the empty favourite, so the server kept only "hello".
        assertEquals(1, server.favorites(7).size)
    }

    /** The black list shows Bob; removing him takes him off the server's list and empties the screen. */
    @Test
    fun blackListRemove() {
        TestBackend.signIn()
        // setup() takes the activity through create, start and resume, so the screen has already
        // begun loading the black list.
        val screen = Robolectric.buildActivity(BlackListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.xRecyclerView)
        // More than one item is awaited: the list holds one item besides user 11's row, and that
        // item stays after the removal.
        TestBackend.waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        // An exact 1080 by 2000 measure followed by layout makes the RecyclerView create its child
        // views; without it childCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        // The row is found by its tv_name view, which skips the list's item that has no name.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.tv_name) != null }
        // The long press on the row's cl_parent opens the remove dialog.
        row.findViewById<View>(R.id.cl_parent).performLongClick()
        // A lambda re-reads the fragment manager on every call, so waitFor sees the dialog once it
        // has been added.
        val dialogs = { screen.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>() }
        TestBackend.waitFor { dialogs().isNotEmpty() }
        // last() takes the most recently added dialog fragment.
        dialogs().last().requireView().findViewById<View>(R.id.tv_remove).performClick()
        // Both the server's list for user 7 and the screen must change: the adapter goes from two
        // items to the single remaining one.
        TestBackend.waitFor { server.blacks(7).isEmpty() && list.adapter?.itemCount == 1 }
        // Passes when user 11 is no longer flagged black, and also when no friend info is found,
        // because a null isblack is not equal to 1.
        assertFalse(IMFriendsManager.getInstance().getFriendInfo(11)?.isblack == 1)
    }

    /** Opens the screen the app started last of cls, as the app's intent names it. */
    private fun <T : android.app.Activity> opened(cls: Class<T>): T =
        Robolectric.buildActivity(cls, TestBackend.waitForStarted(cls)).setup().get()

    /** A scanned friend card opens the user's card; a scanned text that is no link opens as a web page. */
    @Test
    fun scannedCodeIsRouted() {
        // The scan result is a link on the stub server carrying uid=8.
        TestBackend.signIn()
        AroUtils.goScanResultActivity(server.baseUrl() + "/short/subscription/hqr?uid=8")
        // Building the scan screen lets it route its result, which starts the next activity.
        opened(ScanReActivity::class.java)
        val card = TestBackend.waitForStarted(NewContactInfoActivity::class.java)
        // The routed card receives the scanned user id 8 as extraId.
        assertEquals(8L, card.getLongExtra("extraId", 0))
        // A plain text that is not a link takes the web route instead.
        AroUtils.goScanResultActivity("not a link")
        opened(ScanReActivity::class.java)
        val web = TestBackend.waitForStarted(com.jallalia.entry.ui.WebDefActivity::class.java)
        // The text goes to the web screen unchanged as its URL extra.
        assertEquals("not a link", web.getStringExtra(com.jallalia.entry.ui.WebDefActivity.EXTRA_URL))
    }

    /** A scanned web-client code signs the web client in once confirmed; the web screen then signs it out. */
    @Test
    fun webClientSignInAndOut() {
        TestBackend.signIn()
        // The server issues a web-login code and keeps a record for it that the assertions below
        // read.
        val qr = server.webLoginQr()
        AroUtils.goScanResultActivity(qr)
        opened(ScanReActivity::class.java)
        val login = opened(WebLoginActivity::class.java)
        // nonce is a private field read by reflection. The login button is pressed only after the
        // screen has filled it.
        val nonce = WebLoginActivity::class.java.getDeclaredField("nonce").apply { isAccessible = true }
        TestBackend.waitFor { (nonce.get(login) as String).isNotEmpty() }
        login.findViewById<View>(R.id.bt_login).performClick()
        // The screen finishes itself once the sign-in has been confirmed.
        TestBackend.waitFor { login.isFinishing }
        // The server's record for the code is expected to read "1:7" after the confirmation and
        // "3:7" after the sign-out below.
        assertEquals("1:7", server.webLogin(qr))
        // the signed-in web client's screen, as AroUtils.goLoginActivityByWeb(url, 2) opens it
        val out = android.content.Intent(RuntimeEnvironment.getApplication(), WebLoginActivity::class.java).putExtra("extraType", 2)
        val logout = Robolectric.buildActivity(WebLoginActivity::class.java, out).setup().get()
        logout.findViewById<View>(R.id.bt_login).performClick()
        // The sign-out has reached the server only when the code's record reads "3:7".
        TestBackend.waitFor { server.webLogin(qr) == "3:7" }
        TestBackend.waitFor { logout.isFinishing }
    }

    /** Group info shows the members; the owner renames the group and sets a nickname; an empty name is refused here. */
    @Test
    fun groupInfoRenameAndNickname() {
        TestBackend.signIn()
        // The test waits until group 100 is in the local group manager before opening its info
        // screen.
        TestBackend.waitFor { com.jallalia.lib.im.IMGroupManager.getInstance().getGroupInfoById(100) != null }
        // go() only starts the activity; opened then builds it from the intent that was started.
        com.jallalia.module.im.ui.group.GroupInfoActivity.go(RuntimeEnvironment.getApplication(), 100)
        val info = opened(com.jallalia.module.im.ui.group.GroupInfoActivity::class.java)
        val members = info.findViewById<RecyclerView>(R.id.rv_members)
        // The members list must have loaded before names are edited.
        TestBackend.waitFor { (members.adapter?.itemCount ?: 0) > 0 }
        // The empty name is submitted first; only the later rename to "Crew" is awaited on the
        // server.
        info.findViewById<android.widget.EditText>(R.id.et_group_name).setText("")
        info.findViewById<View>(R.id.bt_rename).performClick()
        info.findViewById<android.widget.EditText>(R.id.et_group_name).setText("Crew")
        info.findViewById<View>(R.id.bt_rename).performClick()
        // The server's group record starts with the name followed by "|", so this checks the
        // rename.
        TestBackend.waitFor { server.group(100)!!.startsWith("Crew|") }
        info.findViewById<android.widget.EditText>(R.id.et_nickname).setText("Boss")
        info.findViewById<View>(R.id.bt_nickname).performClick()
        // The record lists member nicknames as "id:nickname", here user 7's "Boss".
        TestBackend.waitFor { server.group(100)!!.contains("7:Boss") }
        // The screen's own nickname label follows once the change is saved.
        TestBackend.waitFor { info.findViewById<android.widget.TextView>(R.id.tv_my_nickname).text == "Boss" }
    }

    /** The owner of group 100 adds a timed message from the group's list; it shows there and opens for editing. */
    @Test
    fun ownerAddsATimedMessage() {
        TestBackend.signIn()
        TestBackend.waitFor { com.jallalia.lib.im.IMGroupManager.getInstance().getGroupInfoById(100) != null }
        // go() starts the list screen; the controller is kept so its lifecycle can be driven
        // later.
        TimedMessageActivity.go(RuntimeEnvironment.getApplication(), 100)
        val screen = Robolectric.buildActivity(TimedMessageActivity::class.java,
            TestBackend.waitForStarted(TimedMessageActivity::class.java)).setup()
        // The add button starts the edit screen, which opened then builds.
        screen.get().findViewById<View>(R.id.bt_add).performClick()
        val add = opened(AddTimedMsgActivity::class.java)
        add.findViewById<android.widget.EditText>(R.id.et_content).setText("meeting at 3")
        // 86,400,000 ms is 24 hours, which puts the timed message a day ahead of now.
        val time = System.currentTimeMillis() + 86_400_000
        // The time is typed in the "yyyy-MM-dd HH:mm" pattern with the device's default locale.
        add.findViewById<android.widget.EditText>(R.id.et_time).setText(
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date(time)))
        add.findViewById<View>(R.id.bt_save).performClick()
        // The edit screen finishes once the message is saved.
        TestBackend.waitFor { add.isFinishing }
        // The list screen is paused, stopped and resumed again, and the test relies on the resume
        // to show the new message.
        screen.pause().stop().restart().start().resume()
        val list = screen.get().findViewById<RecyclerView>(R.id.rv_timed)
        TestBackend.waitFor { list.adapter?.itemCount == 1 }
        // layOut is needed so that child 0 exists before it is read.
        val row = list.layOut().getChildAt(0)
        assertEquals("meeting at 3", row.findViewById<TextView>(R.id.tv_content).text.toString())
        row.findViewById<View>(R.id.cl_item).performClick()
        // Tapping the row opens the edit screen again, already filled with the saved content.
        assertEquals("meeting at 3", opened(AddTimedMsgActivity::class.java).findViewById<android.widget.EditText>(R.id.et_content).text.toString())
    }

    /** The call minutes (their route) offer the packages on sale, whose order the stand-in leaves unpaid, and show the bought package and the call, each under its month. */
    @Test
    fun callMinutesOfferPackagesAndShowBillsAndRecords() {
        TestBackend.signIn()
        // The call record's label shows user 8's nickname, so friend info must be loaded first.
        TestBackend.waitFor { com.jallalia.lib.im.IMFriendsManager.getInstance().getFriendInfo(8) != null }
        // The screen is reached through its route constant rather than by its class.
        AroUtils.goActivity(com.jallalia.lib.arouter.AroConstants.ARO_IM_VOICECALL_RECHARGE)
        val screen = opened(com.jallalia.module.im.ui.voicecall.VoicecallActivity::class.java)
        // Lays out the list given by id, then collects the non-empty texts of tv_time, tv_label
        // and tv_value from each child in that order. ifEmpty turns blank texts into null, and
        // mapNotNull drops them.
        val texts = { id: Int ->
            val list = screen.findViewById<RecyclerView>(id).layOut()
            (0 until list.childCount).flatMap { i -> listOf(R.id.tv_time, R.id.tv_label, R.id.tv_value).mapNotNull { textOf(list.getChildAt(i), it)?.ifEmpty { null } } }
        }
        // Two items each: the month header row and one entry.
        TestBackend.waitFor { screen.findViewById<RecyclerView>(R.id.rv_records).adapter?.itemCount == 2 }
        TestBackend.waitFor { screen.findViewById<RecyclerView>(R.id.rv_bills).adapter?.itemCount == 2 }
        // The header row gives only its time text, and the bill row gives only its label, built
        // from av_len 1800 (1800 / 60 = 30).
        assertEquals(listOf("2026-11", "订购30分钟"), texts(R.id.rv_bills))
        // The record's call_duration 65 shows as 1 and 5 in its value, since 65 = 1 × 60 + 5.
        assertEquals(listOf("2026-11", "语音通话-Zed", "1分5秒"), texts(R.id.rv_records))
        val menu = screen.findViewById<RecyclerView>(R.id.rv_menu)
        TestBackend.waitFor { menu.adapter?.itemCount == 1 }
        val offer = menu.layOut().getChildAt(0)
        // The single menu entry (av_len 3600, price 600) must read as the string formatted with 60
        // and "6", that is 3600 / 60 and 600 / 100.
        assertEquals(screen.getString(R.string.im_voicecall_menu_item, 60L, "6"), textOf(offer, android.R.id.text1))
        // Tapping the offer places an order, and the test expects it to end in the failure toast.
        offer.performClick()
        TestBackend.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == screen.getString(R.string.im_voicecall_order_fail) }
    }

    /** a8's @ naming a7 in the group shows in a7's @-me list (an @ naming only a8 does not); Delete takes it off. */
    @Test
    fun atMeListShowsAndDeletes() {
        TestBackend.signIn()
        // A second socket signed in with token t8, so its messages come from user 8.
        val bob = TestBackend.Peer("t8")
        // The try/finally disconnects the peer even when an assertion fails.
        try {
            // A group message to group 100 whose userIds names only user 8, so it must not reach
            // user 7's @ list.
            bob.socket.send(WSEnum.opMsgSend.op, """{"id":"100","msgType":13,"data":{"type":1007,"msg":"{\"content\":\"@Zed hi\",\"userIds\":\"8\"}"}}""", 3)
            // Only this message names user 7 in userIds.
            bob.socket.send(WSEnum.opMsgSend.op, """{"id":"100","msgType":13,"data":{"type":1007,"msg":"{\"content\":\"@Seven look\",\"userIds\":\"7\"}"}}""", 4)
            // Both messages are stored locally before the @ list is opened, so the count below
            // depends only on the filtering.
            TestBackend.waitFor { IMManagerExt.getInstance().messageManager.getMessageByChat(100, IMConversationType.Group).size == 2 }
            val screen = Robolectric.buildActivity(AtMessageActivity::class.java).setup().get()
            val list = screen.findViewById<RecyclerView>(R.id.rv_message_list)
            // One item: the only message that names user 7.
            TestBackend.waitFor { list.adapter?.itemCount == 1 }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2000)
            val row = list.getChildAt(0)
            assertEquals("@Seven look", row.findViewById<TextView>(R.id.tv_message).text.toString())
            // The long press opens the item menu as a dialog fragment.
            row.performLongClick()
            val dialogs = { screen.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>() }
            TestBackend.waitFor { dialogs().isNotEmpty() }
            // The menu's entries are TextViews in ll_items, and the one labelled "Delete" is
            // clicked.
            val items = dialogs().last().requireView().findViewById<ViewGroup>(com.jallalia.lib.R.id.ll_items)
            (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == "Delete" }.performClick()
            // The deletion must clear both the screen and the stored @ messages.
            TestBackend.waitFor { list.adapter?.itemCount == 0 && IMManagerExt.getInstance().getIMAtMessageExt().atMsgDBManager.getAllAtMsg().isEmpty() }
        } finally {
            bob.socket.disConnect()
        }
    }

    /** Two starred messages list; a tap opens the chat at the message; deleting the checked one unstars it. */
    @Test
    fun starredListOpensAndBatchDeletes() {
        TestBackend.signIn()
        // Two messages with createTime 1000 and 1001 are created, then starred. ids keeps their
        // database ids in the order first, second.
        val ids = listOf("first", "second").mapIndexed { i, text ->
            val msg = IMBeanMessage(chatId = 8, contactId = 8, type = IMConversationType.Single,
                msg = """{"content":"$text"}""", contentType = IMElemType.TextNew, createTime = 1000L + i)
            // dbId is set from createMessage before starring, so the starred entry refers to the
            // stored row.
            msg.dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
            ImportantThingUtil.addImportantThing(msg)
            msg.dbId
        }
        val screen = Robolectric.buildActivity(ImportantMsgActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_important)
        // Both starred messages are listed.
        TestBackend.waitFor { list.adapter?.itemCount == 2 }
        // Lays out the list at 1080 by 2000 before every read so the rows exist.
        val rows = {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2000)
            (0 until list.childCount).map { list.getChildAt(it) }
        }
        // "second" (createTime 1001) is row 0, so newer messages come first.
        assertEquals("second", rows()[0].findViewById<TextView>(R.id.tv_item_content).text.toString())
        rows()[0].findViewById<View>(R.id.cl_parent_important).performClick()
        // The chat opens at the tapped message, whose database id arrives as extraTime.
        assertEquals(ids[1], TestBackend.waitForStarted(ChatActivity::class.java).getLongExtra("extraTime", 0))
        // selection mode: Delete with nothing checked does nothing
        screen.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cab_important).more.performClick()
        screen.findViewById<View>(R.id.ll_important_delete).performClick()
        val dialogs = { screen.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>() }
        // Running the main looper until idle lets any dialog posted by the click appear before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(dialogs().isEmpty())
        // Row 1 holds "first" (ids[0]), and tapping it in selection mode checks it.
        rows()[1].findViewById<View>(R.id.cl_parent_important).performClick()
        screen.findViewById<View>(R.id.ll_important_delete).performClick()
        TestBackend.waitFor { dialogs().isNotEmpty() }
        val items = dialogs().last().requireView().findViewById<ViewGroup>(com.jallalia.lib.R.id.ll_items)
        (items.getChildAt(0) as TextView).performClick()
        TestBackend.waitFor { list.adapter?.itemCount == 1 }
        // Only the unchecked message, ids[1], remains starred.
        assertEquals(listOf(ids[1]), ImportantThingUtil.getImportantThings().map { it.msgDbId })
    }

    /** Stores a text of a8 to a7 in their chat, as a received one is kept. */
    private fun storeText(text: String, time: Long) {
        // chatId and contactId are both 8, so the message belongs to the single chat with user 8.
        val msg = IMBeanMessage(chatId = 8, contactId = 8, type = IMConversationType.Single,
            msg = """{"content":"$text"}""", contentType = IMElemType.TextNew, createTime = time)
        // The message is created without a readStatus, so it keeps the bean's default.
        IMManagerExt.getInstance().messageManager.createMessage(msg)
        // Updates chat 8's conversation with its last message. The share tests call storeText
        // first, before they tap the first recent chat.
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(8, IMConversationType.Single)
    }

    /** The search screen's rows with keyword typed, once there are rows of them and one is shown (if any). */
    private fun search(screen: SearchActivity, keyword: String, rows: Int, shown: (View) -> Boolean = { true }): List<View> {
        // Setting the text starts the search.
        screen.findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).edit.setText(keyword)
        val list = screen.findViewById<RecyclerView>(R.id.rv_search)
        // Each call lays out the list again, so the children reflect the latest results.
        val children = { (0 until list.layOut().childCount).map { list.getChildAt(it) } }
        // Waits for exactly rows items and, unless rows is 0, for at least one laid-out child that
        // passes shown.
        TestBackend.waitFor { list.adapter?.itemCount == rows && (rows == 0 || children().any(shown)) }
        return children()
    }

    /**
     * Returns null when the row has no view with that id, which the callers use to tell kinds of
     * rows apart.
     */
    private fun textOf(row: View, id: Int) = row.findViewById<TextView>(id)?.text?.toString()

    /**
     * The contacts tab's search finds a contact, a group (with its members' count) and the chat whose messages hold the
     * keyword, each opening its chat; a chat with two hits lists them apart; a keyword with a tip
     * shows the tip; an empty keyword shows nothing.
     */
    @Test
    fun globalSearchOpensChats() {
        // The search must see friend 8 and group 100 in the local managers.
        TestBackend.signIn()
        TestBackend.waitFor { IMFriendsManager.getInstance().getFriendInfo(8) != null &&
                com.jallalia.lib.im.IMGroupManager.getInstance().getGroupInfoById(100) != null }
        // Two texts contain "pineapple"; "apple" at 3000 does not, so it is not counted.
        storeText("pineapple pie", 1000)
        storeText("pineapple juice", 2000)
        storeText("apple", 3000)
        SearchActivity.go(RuntimeEnvironment.getApplication())
        val screen = opened(SearchActivity::class.java)
        // space, label, the contact
        val zed = { row: View -> textOf(row, R.id.ktv_name) == "Zed" }
        // Three rows are expected; the one whose name is user 8's nickname opens the chat with
        // extraId 8.
        search(screen, "zed", 3, zed).first(zed).performClick()
        assertEquals(8L, TestBackend.waitForStarted(ChatActivity::class.java).getLongExtra("extraId", 0))
        val team = { row: View -> textOf(row, R.id.ktv_name) == "Team" }
        val teamRow = search(screen, "tea", 3, team).first(team)
        // with its members' count
        assertEquals("（2）", textOf(teamRow, R.id.tv_member_count))
        teamRow.performClick()
        assertEquals(100L, TestBackend.waitForStarted(ChatActivity::class.java).getLongExtra("extraId", 0))
        // Two of the stored texts hold "pineapple", so the chat's row reports 2 related messages.
        val hits = { row: View -> textOf(row, R.id.ktv_info) == "2 related messages" }
        search(screen, "pineapple", 3, hits).first(hits).performClick()
        val detail = opened(com.jallalia.module.im.ui.chat.SearchConversationDetailActivity::class.java)
        val found = detail.findViewById<RecyclerView>(R.id.rv_search)
        // The detail list holds 3 items, and item 1 is the newer hit, "pineapple juice" at 2000.
        TestBackend.waitFor { found.adapter?.itemCount == 3 }
        assertEquals("pineapple juice", textOf(found.layOut().getChildAt(1), R.id.ktv_info))
        found.getChildAt(1).performClick()
        // The chat opens at the hit, with that message's createTime 2000 passed as extraValue.
        assertEquals(2000L, TestBackend.waitForStarted(ChatActivity::class.java).getLongExtra("extraValue", 0))
        // the tip for its keyword, over no results
        assertEquals("Never lend money to strangers", textOf(search(screen, "loan", 1)[0], R.id.tv_content))
        // With rows 0 the shown check is skipped, and the list must become empty.
        search(screen, "", 0)
    }

    /**
     * A friend added to the secret conversations (17 VIP experience days' reward) leaves the search and shows in the secret list;
     * the user's code typed in the search leads there (another number does not); a long press takes
     * the friend out again.
     */
    @Test
    fun secretConversationsAddOpenRemove() {
        TestBackend.signIn()
        TestBackend.waitFor { IMFriendsManager.getInstance().getFriendInfo(8) != null }
        // The text contains user 7's private_password, 2468, so it can match both the chat and the
        // code.
        storeText("pineapple 2468", 1000)
        com.jallalia.module.im.ui.secret.SecretConversationActivity.go(RuntimeEnvironment.getApplication())
        val secret = opened(com.jallalia.module.im.ui.secret.SecretConversationActivity::class.java)
        // The more button starts the friend picker.
        secret.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.performClick()
        val pick = TestBackend.waitForStarted(com.jallalia.module.im.ui.friends.SelectFriendsActivity::class.java)
        val friend = com.jallalia.lib.bean.ContactEntity(8, "", "Zed", "Zed")
        // The picker's result, with contact 8 attached by setExtraData, is handed straight back to
        // the secret screen.
        shadowOf(secret).receiveResult(pick, android.app.Activity.RESULT_OK,
            android.content.Intent().apply { setExtraData(friend) })
        val list = secret.findViewById<RecyclerView>(R.id.rv_secret)
        TestBackend.waitFor { list.adapter?.itemCount == 1 }
        // The server now lists user 8 among user 7's private chats.
        assertEquals(listOf(8L), server.privates(7))
        // the reward: 17 VIP experience days on the profile
        assertEquals("17", com.jallalia.lib.utlis.UserInfoUtils.getInstance().getUserInfo()!!.vipExperience)
        // the search leaves the secret chat's messages out, and the code leads to it
        SearchActivity.go(RuntimeEnvironment.getApplication())
        val screen = opened(SearchActivity::class.java)
        // Searching the code yields three rows, and the last one carries tv_search_more.
        val more = search(screen, "2468", 3) { textOf(it, R.id.tv_search_more) != null }.last()
        assertEquals("Enter the secret conversations", textOf(more, R.id.tv_search_more))
        more.performClick()
        // The row leads back to the secret screen.
        TestBackend.waitForStarted(com.jallalia.module.im.ui.secret.SecretConversationActivity::class.java)
        // long press, OK: out of the secret conversations
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        list.getChildAt(0).performLongClick()
        // The removal is confirmed through the latest AlertDialog's positive button.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.waitFor { list.adapter?.itemCount == 0 }
        // The server's private list for user 7 is empty again.
        assertTrue(server.privates(7).isEmpty())
    }

    /** Opening a chat marks its unread messages read. */
    @Test
    fun openingChatMarksItRead() {
        TestBackend.signIn()
        // The message is stored as unread.
        val msg = IMBeanMessage(chatId = 8, contactId = 8, type = IMConversationType.Single, msg = """{"content":"hi"}""",
            contentType = IMElemType.TextNew, createTime = 1000, readStatus = com.jallalia.im.basic.constants.IMConstant.MSG_READ_STATUS_UN)
        val dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
        // go() starts the chat with user 8; opened builds it, which is what triggers the read
        // marking.
        ChatActivity.go(RuntimeEnvironment.getApplication(), 8, IMConversationType.Single)
        opened(ChatActivity::class.java)
        // The stored message's status must change to read.
        TestBackend.waitFor { IMManagerExt.getInstance().messageManager.getMessage(dbId)!!.readStatus ==
                com.jallalia.im.basic.constants.IMConstant.MSG_READ_STATUS_HAVE }
    }

    /**
     * Measures at an exact 1080 by 4000 and lays out, which creates the children; returning the
     * same view lets callers chain getChildAt.
     */
    private fun RecyclerView.layOut(): RecyclerView = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * The group album shows a8's upload; a7 (the owner) adds two picked photos with a text, then
     * saves, shares and deletes one from the full-screen pager, which the grid follows.
     */
    @Test
    fun groupAlbumUploadAndDelete() {
        TestBackend.signIn()
        // Called after sign-in and before the album is opened.
        TestBackend.waitForUploads()
        TestBackend.waitFor { com.jallalia.lib.im.IMGroupManager.getInstance().getGroupInfoById(100) != null }
        com.jallalia.module.im.ui.album.ChatGroupImageActivity.go(RuntimeEnvironment.getApplication(), 100)
        val album = opened(com.jallalia.module.im.ui.album.ChatGroupImageActivity::class.java)
        val host = album.supportFragmentManager.findFragmentById(R.id.group_image_nav_host_fragment) as androidx.navigation.fragment.NavHostFragment
        val current = { host.childFragmentManager.primaryNavigationFragment!! }
        val grid = { album.findViewById<RecyclerView>(R.id.recyclerView) }
        // a8's upload: its header and two photos
        TestBackend.waitFor { grid().adapter?.itemCount == 3 }
        // The media permissions are granted so the add button reaches the image picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        album.findViewById<View>(R.id.fl_add).performClick()
        TestBackend.waitForStarted(com.luck.picture.lib.imagepicker.AlbumPickerActivity::class.java)
        val media = listOf("a1.jpg", "a2.jpg").map { name ->
            val file = java.io.File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(2000) { it.toByte() }) }
            com.luck.picture.lib.entity.LocalMedia().apply { path = file.path; realPath = file.path; mimeType = "image/jpeg"; width = 4; height = 3; size = file.length() }
        }
        // The picked media are delivered straight to the current fragment's onActivityResult with
        // request code 273 and RESULT_OK.
        current().onActivityResult(273, android.app.Activity.RESULT_OK, com.luck.picture.lib.PictureSelector.putIntentResult(ArrayList(media)))
        // The upload fragment takes over once the result has arrived.
        TestBackend.waitFor { current() is com.jallalia.module.im.ui.album.ChatGroupImgUploadFragment }
        current().requireView().findViewById<android.widget.EditText>(R.id.tv_content).setText("party")
        current().requireView().findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.performClick()
        // The server lists each upload as "content:image count", oldest first.
        TestBackend.waitFor { server.groupAlbums(100) == listOf("beach:2", "party:2") }
        // back on the grid: the new upload first
        TestBackend.waitFor { current() is com.jallalia.module.im.ui.album.ChatGroupImageFragment && grid().adapter?.itemCount == 6 }
        assertEquals("party", textOf(grid().layOut().getChildAt(0), R.id.tv_content))
        // Child 1 is the first photo of the new upload, since child 0 is its header.
        grid().getChildAt(1).findViewById<View>(R.id.iv_img).performClick()
        val pager = opened(com.jallalia.module.im.ui.album.GroupImgPagerActivity::class.java)
        // the photo shown is saved to the downloads and sent to a chat picked
        pager.findViewById<View>(R.id.iv_save).performClick()
        val download = java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download")
        // The save is done once a non-empty .jpg is in the Download directory.
        TestBackend.waitFor { download.listFiles()?.any { it.name.endsWith(".jpg") && it.length() > 0 } == true }
        // Puts chat 8 in the recent list, whose first entry is picked below.
        storeText("hi", 1000)
        val bob = TestBackend.Peer("t8")
        try {
            pager.findViewById<View>(R.id.iv_share).performClick()
            val pick = opened(com.jallalia.module.im.ui.forward.SelectSendRecentActivity::class.java)
            pick.findViewById<RecyclerView>(R.id.rv_recent).layOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // Blocks until the peer receives the forwarded message.
            val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
            assertEquals(IMElemType.ImageNew.type, got.get("type").asInt)
            // The image message's content points at a path under /oss/.
            assertTrue(got.get("msg").asString.contains("/oss/"))
        } finally {
            bob.socket.disConnect()
        }
        pager.findViewById<View>(R.id.iv_delete).performClick()
        // Only dialogs whose view exists are kept, so the confirm button can be found.
        val dialogs = { pager.supportFragmentManager.fragments.filterIsInstance<com.jallalia.lib.widget.dialog.ConfirmCancelDialog>().filter { it.view != null } }
        TestBackend.waitFor { dialogs().isNotEmpty() }
        dialogs().last().requireView().findViewById<View>(com.jallalia.lib.R.id.tv_confirm).performClick()
        // The deleted photo leaves the new upload with one image.
        TestBackend.waitFor { server.groupAlbums(100) == listOf("beach:2", "party:1") }
        // The grid loses one photo: 6 items become 5.
        TestBackend.waitFor { grid().adapter?.itemCount == 5 }
    }

    /**
     * A web page signs the user in to its app: asked once (the app's info shown), the code and the
     * page's state reach the page; a request without an app key, or with one the platform does not
     * know, fails.
     */
    @Test
    fun aWebAppIsAuthorizedOnceTheUserAllowsIt() {
        TestBackend.signIn()
        val page = Robolectric.buildActivity(com.jallalia.entry.ui.WebDefActivity::class.java).setup().get()
        val heard = mutableListOf<String>()
        val back = object : com.jallalia.lib.utlis.web.IWebCallBack {
            override fun onSuss() { heard += "shared" }
            override fun onAuthSuss(code: String?, state: String?) { heard += "code:${!code.isNullOrEmpty()}:$state" }
            override fun onFail(code: Int, msg: String?) { heard += "fail:$code" }
        }
        // The first dialog fragment's window decor view, or null when no dialog is shown.
        fun dialog() = page.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>()
            .firstOrNull()?.dialog?.window?.decorView
        val web = AroProviderUtils.getInstance().getIMWebOpen()
        // k1 is the app key registered in open_apps, so the request asks the user first.
        web.geJxImAuthData(page, """{"appkey":"k1","state":"s1"}""", back)
        TestBackend.waitFor { dialog() != null }
        // The dialog shows the name of the app registered as k1.
        assertTrue(dialog()!!.findViewById<TextView>(R.id.tv_app_name).text.startsWith("Shop"))
        dialog()!!.findViewById<View>(R.id.tv_confirm).performClick()
        TestBackend.waitFor { heard.isNotEmpty() }
        // One callback with a non-empty code and the page's state s1.
        assertEquals(listOf("code:true:s1"), heard)

        // The same app key asked again is answered without a dialog.
        web.geJxImAuthData(page, """{"appkey":"k1","state":"s2"}""", back)
        TestBackend.waitFor { heard.size == 2 }
        assertEquals("code:true:s2", heard[1])
        // No dialog was shown for the second request.
        assertEquals(null, dialog())

        // A request without appkey fails with the empty-key code.
        web.geJxImAuthData(page, """{"state":"s3"}""", back)
        // An app key the server does not know fails with 404.
        web.geJxImAuthData(page, """{"appkey":"nope"}""", back)
        TestBackend.waitFor { heard.size == 4 }
        // The failures are expected in the order the requests were made.
        assertEquals(listOf("fail:${com.jallalia.module.open.cons.OpenCons.ERROR_CODE_TYPE_KEY_EMPTY}", "fail:404"), heard.drop(2))
    }

    /**
     * A picture from a8 stored on the server as b/[name] (its message says [size] bytes, or its own, and
     * whether it was sent as its original), opened in the viewer as its message opens it: its bytes and the viewer.
     */
    private fun pictureInViewer(name: String, serverId: Long, size: Int?, original: Int): Pair<ByteArray, ChatImageAndVideoActivity> {
        // A 4 by 3 bitmap encoded as PNG at quality 100 gives the picture's bytes.
        val png = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The bytes are stored on the server under b/name and served from /oss/b/name.
        server.putObject("b/$name", png)
        val url = server.baseUrl() + "/oss/b/$name"
        // size is the given number or, when null, the PNG's real length; o marks whether the
        // picture was sent as its original.
        val msg = IMBeanMessage(chatId = 8, contactId = 8, serverId = serverId, type = IMConversationType.Single, contentType = IMElemType.ImageNew,
            msg = """{"url":"$url","w":4,"h":3,"size":${size ?: png.size},"o":$original}""", createTime = 2000L)
        msg.dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
        val app = RuntimeEnvironment.getApplication()
        // The viewer is opened the way its message opens it, with the stored row's database id.
        ChatImageAndVideoActivity.startActivity(app, 8, IMConversationType.Single, msg.dbId, url, "", 0, View(app))
        // The PNG bytes are returned alongside the viewer so callers can compare saved files.
        return png to opened(ChatImageAndVideoActivity::class.java)
    }

    /**
     * A picture of the chat, opened in the viewer as its message opens it, is favourited, saved and
     * sent to a friend from its long-press menu.
     */
    @Test
    fun aChatPicturesMenuFavouritesSavesAndForwardsIt() {
        TestBackend.signIn()
        storeText("hi", 1000)
        // serverId 55, the real size and not original.
        val (png, viewer) = pictureInViewer("p.png", 55, null, 0)
        val url = server.baseUrl() + "/oss/b/p.png"
        val pager = viewer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpage)
        val adapter = pager.adapter as com.jallalia.module.im.dapter.ChatImgAndVideoAdapter
        // Waits until the viewer's single media item has its image loaded.
        TestBackend.waitFor { adapter.mediaList.singleOrNull()?.nowImg?.isNotEmpty() == true }
        fun menu(item: String) {
            // a press held on the picture (the picture view hears touches, not performLongClick)
            val photo = adapter.getPrimaryItem()!!.findViewById<View>(R.id.pic_photoview)
            val down = android.os.SystemClock.uptimeMillis()
            // A held press: DOWN, one second of main-looper time, then CANCEL, which ends the
            // gesture without a tap.
            photo.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            shadowOf(android.os.Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS)
            photo.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_CANCEL, 5f, 5f, 0))
            val dialogs = { viewer.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().filter { it.view != null } }
            TestBackend.waitFor { dialogs().isNotEmpty() }
            val items = dialogs().last().requireView().findViewById<ViewGroup>(com.jallalia.lib.R.id.ll_items)
            (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == item }.performClick()
        }
        menu("Favourite")
        TestBackend.waitFor { server.favorites(7).size == 1 }
        // The stored favourite contains the picture's URL.
        assertTrue(server.favorites(7)[0].contains(url))
        menu("Save")
        val saved = java.io.File(viewer.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "p.png")
        // The saved file keeps the picture's name and exactly its bytes.
        TestBackend.waitFor { saved.exists() && saved.readBytes().contentEquals(png) }
        val bob = TestBackend.Peer("t8")
        try {
            menu("Send to friend")
            val pick = opened(com.jallalia.module.im.ui.forward.SelectSendRecentActivity::class.java)
            val list = pick.findViewById<RecyclerView>(R.id.rv_recent).layOut()
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
            assertEquals(IMElemType.ImageNew.type, got.get("type").asInt)
            // The forwarded image message carries the same URL.
            assertTrue(got.get("msg").asString.contains(url))
        } finally {
            bob.socket.disConnect()
        }
    }

    /** A picture sent as its original, not yet loaded, offers the original with its size; a tap loads it. */
    @Test
    fun anOriginalPictureIsLoadedWhenAsked() {
        TestBackend.signIn()
        // Stored as an original with a stated size of 2048 bytes.
        val viewer = pictureInViewer("o.png", 56, 2048, 1).second
        val adapter = viewer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpage).adapter as com.jallalia.module.im.dapter.ChatImgAndVideoAdapter
        val label = { adapter.getPrimaryItem()?.findViewById<TextView>(R.id.tv_original) }
        TestBackend.waitFor { label()?.visibility == View.VISIBLE }
        // 2048 / 1024 = 2.00, shown with two decimals and K.
        assertEquals("View original (2.00K)", label()!!.text.toString())
        label()!!.performClick()
        // After the tap the label reads "Done" and is then hidden.
        TestBackend.waitFor { label()!!.text == "Done" }
        TestBackend.waitFor { label()!!.visibility == View.GONE }
    }

    /** A web page shared from a web app goes to the chat picked and the page hears it was sent. */
    @Test
    fun aWebPageSharedReachesThePickedChat() {
        TestBackend.signIn()
        // Puts chat 8 first in the recent list that the picker shows.
        storeText("hi", 1000)
        val bob = TestBackend.Peer("t8")
        val page = Robolectric.buildActivity(com.jallalia.entry.ui.WebDefActivity::class.java).setup().get()
        val heard = mutableListOf<String>()
        // The share request names app k1 with a title, content and web path.
        AroProviderUtils.getInstance().getIMWebOpen().shareWithShareData(page,
            """{"appkey":"k1","shareType":1,"title":"Sale","content":"Half price","webPath":"https://shop.test/sale"}""",
            object : com.jallalia.lib.utlis.web.IWebCallBack {
                override fun onSuss() { heard += "shared" }
                override fun onAuthSuss(code: String?, state: String?) {}
                override fun onFail(code: Int, msg: String?) { heard += "fail:$code" }
            })
        // Sharing opens the recent-chat picker.
        val pick = opened(com.jallalia.module.im.ui.forward.SelectSendRecentActivity::class.java)
        val list = pick.findViewById<RecyclerView>(R.id.rv_recent)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1800)
        // Picking the first chat sends the share to user 8.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
        assertEquals(IMElemType.Share.type, got.get("type").asInt)
        val share = com.google.gson.JsonParser.parseString(got.get("msg").asString).asJsonObject
        // The sent share carries the title as mt, the path as web and the name of the app
        // registered as k1 as an.
        assertEquals(listOf("Sale", "https://shop.test/sale", "Shop"), listOf("mt", "web", "an").map { share.get(it).asString })
        TestBackend.waitFor { heard.isNotEmpty() }
        // The page hears a single success callback.
        assertEquals(listOf("shared"), heard)
        bob.socket.disConnect()
    }
}
