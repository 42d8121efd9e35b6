/*
 * Checks the IM sign-in and the offline history pulls end to end, against a StubServer seeded from
 * the JSON in state, with the app's own managers signed in as user 7. setUp starts the server
 * before it saves the login and switches the account, so the requests those later steps make reach
 * it; tearDown ends the IM and the server. The first test waits on several side effects at once,
 * then asserts on the local im_message table through messages. The second test calls the offline
 * history API directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jallalia.TestBackend
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.cons.ServerEndpoint
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.loginBy
import com.jallalia.stub.server.StubServer
import com.jallalia.utlis.SPUtils
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The IM's REST calls and history pulls against the backend stand-in, through the app's own
 * managers.
 */
@RunWith(RobolectricTestRunner::class)
class IMRestTest {

    /**
     * Users 7 and 8 are mutual friends, and group 50 lists member 8 before member 7. The messages
     * are 31 single texts from 8 (ids 1 to 31, dates 1001 to 1031, each offline for 7) plus one
     * group text with id 40. The 31 texts are one more than a page of 30, so the pull needs a
     * second page to reach message 1.
     */
    private val state = """
        {"tenants":[{"app_id":"10001","company_name":"Acme","storage_provider":"minio"}],
         "users":[{"id":7,"account":"a7","password":"pw7","token":"t7","nickname":"Seven","friends":[8]},
                  {"id":8,"account":"a8","password":"pw8","token":"t8","nickname":"Eight","friends":[7]}],
         "groups":[{"id":50,"name":"Club","owner":8,"managers":[8],
                    "members":[{"user_id":8},{"user_id":7,"remark":"Sev"}]}],
         "messages":[${(1..31).joinToString(",") { msg(it, 1000L + it) }},
                     {"id":40,"from":8,"to":50,"type":13,"content_type":1021,"content":"g","date":1100}],
         "announcements":[{"id":1,"title":"Welcome","content":"News","send_time":900}],
         "save_money_greet":"Save more"}
    """

    /** A text from 8 to 7 that came while 7 was away. */
    private fun msg(id: Int, date: Long) =
        """{"id":$id,"from":8,"to":7,"type":11,"content_type":1021,"content":"m$id","date":$date,"offline":[7]}"""

    /**
     * Started anew in each setUp and handed to TestBackend.endIm in tearDown.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        // The server listens on the port of the app's default endpoint URL, so the app's requests
        // reach it with no address changed.
        server = StubServer.start(URI(ServerEndpoint.getDefaultUrl()).port, state)
        TestBackend.saveLogin()
        AppLifeCycleManager.onAccountLogin(7)
    }

    @After
    fun tearDown() {
        TestBackend.endIm(server)
    }

    /**
     * Reads the raw msg column of every stored message in one chat. generateSequence ends at the
     * first null, which comes once moveToNext returns false, and use closes the cursor afterwards;
     * an empty list means nothing is stored for that chat yet.
     */
    private fun messages(chatId: Long) = IMManagerExt.getInstance().messageManager.db
        .rawQuery("select msg from im_message where chatId = ?", arrayOf("$chatId"))
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun imSignInPullsGroupsNoticesAndOfflineHistoryIntoTheLocalDatabase() {
        // a read mark of group 50's message 40 waits to be sent
        SPUtils.put(IMConstant.SP_IM, "read_marks_7", """{"50":[40]}""")
        // Signs the IM in with user 7's token; the empty callback leaves every check to the wait
        // below.
        IMManager.getInstance().loginBy("t7", {})
        val groups = IMGroupManager.getInstance().groupManager
        // The pulls run in the background, so the test polls until four effects show: group 50 is
        // saved, chats 10000 and 10003 hold a message, and the pending read mark has gone out,
        // which leaves the saved map as {}.
        TestBackend.waitFor {
            groups.getGroupDBById(50) != null && messages(10000).isNotEmpty() && messages(10003).isNotEmpty() &&
                SPUtils.get(IMConstant.SP_IM, "read_marks_7", "") == "{}"
        }
        val club = groups.getGroupDBById(50)!!
        assertEquals("Club" to 8L, club.groupname to club.owner)
        // The order matches group 50's members array in state, 8 then 7.
        assertEquals(listOf(8L, 7L), club.memberIds)
        // Chat 10000 holds a single message for the announcement; its sysMsg field is itself a
        // JSON string, so it is parsed a second time to reach the title.
        val notice = JsonParser.parseString(messages(10000).single()).asJsonObject
        assertEquals(100861, notice["sysType"].asInt)
        assertEquals("Welcome", JsonParser.parseString(notice["sysMsg"].asString).asJsonObject["title"].asString)
        assertEquals(listOf("""{"content":"Save more"}"""), messages(10003))

        // 31 messages came while away: the background pull fetches them a page of 30 at a time,
        // newest first, down to the oldest
        val store = IMManagerExt.getInstance().messageManager
        // Message 1 is the oldest and comes only with the second page, so once it is stored the
        // pull has finished; the 30 second limit leaves room for both pages.
        TestBackend.waitFor(30_000) { store.getMsgByServer(8, IMConversationType.Single, 1) != null }
        // Sorting by the number after the m gives numeric order, where a plain string sort would
        // put m10 before m2. Because the lists must be equal, each of the 31 texts must be stored
        // exactly once.
        assertEquals((1..31).map { "m$it" }, messages(8).sortedBy { it.drop(1).toInt() })
    }

    @Test
    fun aHistoryPageWithNothingLeftIsNullSoTheBackgroundPullEndsTheSpan() {
        // Starts as an empty list rather than null, so the assertNull below passes only if the
        // callback really set null.
        var page: List<JsonElement>? = emptyList()
        var answered = false
        // Asks for user 8's history from 1001, the date of message 1, which is the oldest text in
        // state, so no page is left.
        ImOfflineApi.getInstance().getSingleChatHistory(8, 1001, false).setOnSuss { t, _ ->
            page = t
            answered = true
        }
        TestBackend.waitFor { answered }
        assertNull(page)
    }
}
