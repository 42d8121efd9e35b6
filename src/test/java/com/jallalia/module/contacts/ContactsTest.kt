/*
 * Drives the contacts screens against a StubServer seeded with a7 (id 7), friends 8, 9 and 11,
 * stranger 12, group 100 and friend group 1. Each test signs in and waits until the friend list is
 * loaded, opens screens with Robolectric, and reads the row texts of fully laid-out lists. It
 * checks both what the screen shows and what the server now holds. A Peer is another user's
 * socket: it marks a friend online, receives the requests the app sends, or sends one to the app.
 * Screens the app opens are caught through the intent it started.
 */
package com.jallalia.module.contacts

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jallalia.TestBackend
import com.jallalia.TestBackend.texts
import com.jallalia.entry.ui.MainActivity
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.module.contacts.ui.friend.AddFriendActivity
import com.jallalia.module.contacts.ui.friend.NewFriendsActivity
import com.jallalia.module.contacts.ui.friend.SearchFriendsActivity
import com.jallalia.module.contacts.ui.friend_group.CreateFriendGroupActivity
import com.jallalia.module.contacts.ui.friend_group.FriendGroupListActivity
import com.jallalia.module.contacts.ui.group.GroupActivity
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsTest {

    private lateinit var server: StubServer
    /**
     * Only some tests connect a peer, so this stays null otherwise, and tearDown disconnects it
     * before the server goes away.
     */
    private var peer: TestBackend.Peer? = null

    /** a7 with three friends (Zed is a VIP and online in one test), a stranger Cat, and a friend group. */
    private val state = """
        {"tenants":[{"app_id":"10001","company_name":"Acme","storage_provider":"minio"}],
         "users":[{"id":7,"account":"a7","password":"pw7","token":"t7","nickname":"Seven","friends":[8,9,11],"stars":[9]},
                  {"id":8,"account":"a8","token":"t8","nickname":"Zed","vip":1,"vip_expire_time":4102444800000,"friends":[7]},
                  {"id":9,"account":"a9","token":"t9","nickname":"安琪","friends":[7]},
                  {"id":11,"account":"a11","token":"t11","nickname":"Bob","friends":[7]},
                  {"id":12,"account":"a12","phone":"13800000012","token":"t12","nickname":"Cat","friends":[]}],
         "groups":[{"id":100,"name":"Team","owner":7,"members":[{"user_id":7},{"user_id":8}]}],
         "friend_groups":[{"id":1,"owner":7,"name":"Work","members":[8]}],"last_friend_group_id":1}
    """

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        server = TestBackend.start(state)
    }

    @After
    fun tearDown() {
        peer?.socket?.disConnect()
        TestBackend.endIm(server)
    }

    private fun signIn() {
        TestBackend.signIn()
        // Waiting for friend 11 in IMFriendsManager ensures the screens opened next find the
        // friends already loaded rather than an empty list.
        TestBackend.waitFor { IMFriendsManager.getInstance().getFriendInfo(11) != null }
    }

    /** The visible texts of the list's rows, laid out on a tall screen. */
    private fun rows(list: RecyclerView): List<String> {
        // The list is measured 6000 px tall so that every row becomes a laid-out child. Rows
        // scrolled off screen would have no child view, and their texts would be missing from the
        // result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    /**
     * The activity is built from the intent the app itself started, so its extras are exactly what
     * the app passed.
     */
    private fun <T : Activity> start(cls: Class<T>): T =
        Robolectric.buildActivity(cls, TestBackend.waitForStarted(cls)).setup().get()

    /** The Contacts tab of the main screen, once its friend list is shown. */
    private fun contactsTab(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(com.jallalia.entry.R.id.tab_contacts).performClick()
        lateinit var list: RecyclerView
        TestBackend.waitFor {
            // The list can be absent until the tab's fragment is attached, hence the safe calls.
            // The footer "3 contacts" marks that all three friends are listed.
            main.findViewById<RecyclerView>(R.id.xRecyclerView)?.also { list = it }?.let { rows(it).contains("3 contacts") } == true
        }
        return list
    }

    @Test
    fun contactsTabListsFriendsInPinyinOrderWithOnlineMarks() {
        // The peer connects as user 8 before a7 signs in, so user 8 is already online when the
        // list loads.
        peer = TestBackend.Peer("t8")
        signIn()
        val list = contactsTab()
        TestBackend.waitFor { rows(list).contains("online") }
        val rows = rows(list)
        // 安琪 sorts under A by pinyin; only Zed (connected) is marked online
        assertEquals(listOf("A", "安琪", "B", "Bob", "Z", "Zed", "online", "3 contacts"), rows.dropWhile { it != "A" })
    }

    @Test
    fun searchFindsAStrangerWhoIsAskedToBeAFriendFromTheirCard() {
        signIn()
        // The peer connects as user 12 after sign-in, so it is on the socket to receive the
        // request this test sends.
        peer = TestBackend.Peer("t12")
        // the tab's add button, then the add-friend screen's search
        (contactsTab().context as Activity).findViewById<View>(R.id.iv_cusmore).performClick()
        start(AddFriendActivity::class.java).findViewById<View>(R.id.tv_search).performClick()
        val search = start(SearchFriendsActivity::class.java)
        val bar = search.findViewById<CusActionSearchBar>(R.id.cusActionSearchBar)
        bar.edit.setText("13800000012")
        // Sending IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        bar.edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.xRecyclerView)
        TestBackend.waitFor { rows(results).contains("Cat") }
        results.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val card = start(NewContactInfoActivity::class.java)
        // The card opened from the search result must be for user 12, the phone number searched.
        assertEquals(12L, card.intent.getLongExtra("extraId", 0))
        // the card's add button asks for a greeting, and Cat gets the request with it and the way
        card.findViewById<View>(R.id.btn_add_friend).performClick()
        var greet: View? = null
        TestBackend.waitFor { greet = card.supportFragmentManager.fragments.firstNotNullOfOrNull { (it as? BaseNiceDialog)?.view }; greet != null }
        greet!!.findViewById<EditText>(R.id.et_greet).setText("hi Cat")
        greet!!.findViewById<View>(R.id.tv_confirm).performClick()
        // The message the peer receives must carry the typed greeting and the way "Search", the
        // screen the request came from.
        val asked = peer!!.next(WSEnum.opMsgReceive)
        assertEquals(10, asked.get("msgType").asInt)
        assertEquals("hi Cat", asked.getAsJsonObject("data").get("greet").asString)
        assertEquals("Search", asked.getAsJsonObject("data").get("way").asString)
    }

    @Test
    fun aFriendRequestIsAcceptedFromNewFriends() {
        signIn()
        peer = TestBackend.Peer("t12")
        // The peer sends the request as user 12 straight over the socket. Its reply code 200 is
        // checked before waiting for the app to record the apply.
        peer!!.socket.send(WSEnum.opMsgSend.op, """{"id":"7","msgType":10,"token":"t12","data":{"greet":"hi there","way":"Search"}}""")
        assertEquals(200, peer!!.next(WSEnum.opMsgSendReply).get("code").asInt)
        TestBackend.waitFor { IMFriendsManager.getInstance().getFriendApplyById(12) != null }
        val newFriends = Robolectric.buildActivity(NewFriendsActivity::class.java).setup().get()
        val list = newFriends.findViewById<RecyclerView>(R.id.xRecyclerView)
        TestBackend.waitFor { rows(list).containsAll(listOf("Cat", "hi there", "Accept")) }
        (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.tv_agree) }.first { it != null }.performClick()
        val pushed: JsonObject = peer!!.next(WSEnum.opMsgReceive)
        assertEquals(20, pushed.get("msgType").asInt)
        assertTrue(server.friends(7).contains(12L))
        // The wait ends only once the friend manager marks user 12 as a friend and the row has
        // switched to "Added".
        TestBackend.waitFor { IMFriendsManager.getInstance().getFriendInfo(12)?.relation == true && rows(list).contains("Added") }
    }

    @Test
    fun aFriendGroupIsRenamedKeepingItsMembers() {
        signIn()
        val groups = Robolectric.buildActivity(FriendGroupListActivity::class.java).setup().get()
        val list = groups.findViewById<RecyclerView>(R.id.rv_friend_group)
        // Rows show a friend group's name with its member count, so "Work (1)" is group 1 holding
        // user 8.
        TestBackend.waitFor { rows(list).contains("Work (1)") }
        list.getChildAt(0).performClick()
        val edit = start(CreateFriendGroupActivity::class.java)
        TestBackend.waitFor { rows(edit.findViewById(R.id.rv_group_member)).contains("Zed") }
        edit.findViewById<EditText>(R.id.et_friend_group_name).setText("Gym")
        edit.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.performClick()
        TestBackend.waitFor { edit.isFinishing }
        // The server lists each friend group as name:member ids, so the new name kept member 8.
        assertEquals(listOf("Gym:8"), server.friendGroups(7))
        TestBackend.waitFor { rows(list).contains("Gym (1)") }
    }

    @Test
    fun aNewFriendGroupNameDropsSpacesAndNeedsMembers() {
        signIn()
        val groups = Robolectric.buildActivity(FriendGroupListActivity::class.java).setup().get()
        TestBackend.waitFor { rows(groups.findViewById(R.id.rv_friend_group)).contains("Work (1)") }
        groups.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.performClick()
        val create = start(CreateFriendGroupActivity::class.java)
        val name = create.findViewById<EditText>(R.id.et_friend_group_name)
        name.setText("my gym")
        // The name field drops spaces as they are entered, so "my gym" reads back as "mygym".
        assertEquals("mygym", name.text.toString())
        // a group without members can't be saved yet
        assertTrue(!create.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.isEnabled)
    }

    @Test
    fun theGroupListOpensAGroupsChat() {
        signIn()
        contactsTab().findViewById<View>(R.id.item_group).performClick()
        val list = start(GroupActivity::class.java).findViewById<RecyclerView>(R.id.xRecyclerView)
        TestBackend.waitFor { rows(list).contains("Team") }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The chat opened from the group row must carry group 100's id as its extraId.
        assertEquals(100L, TestBackend.waitForStarted(ChatActivity::class.java).getLongExtra("extraId", 0))
    }
}
