/*
 * Checks that the signed-in user's local IM database keeps what its managers write, by writing
 * rows through the friend, group, mail, phrase, later-process, @-message, message and
 * customer-service managers and reading them back. Every test starts signed in as user 7 through
 * signIn, and the rows a manager sees follow whoever is signed in when it is called, so switching
 * user in the middle of a test switches tables. Assertions compare read-back fields, counts and
 * page contents, with timestamps measured around the write.
 */
package com.jallalia.lib.db

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.db.mgr.FriendsDBManager
import com.jallalia.lib.db.mgr.LaterProcessDBManager
import com.jallalia.lib.db.mgr.MailDBManager
import com.jallalia.lib.db.mgr.OftenDBManager
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMAtMessageExt
import com.jallalia.lib.im.dbsel.IMCustomerSevExt
import com.jallalia.lib.im.dbsel.IMGroupMExt
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.utlis.UserInfoUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The signed-in user's IM database, through the managers that keep it.
 */
@RunWith(RobolectricTestRunner::class)
class IMDatabaseTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86 400 000, used to date an @ message eight
     * days back.
     */
    private val day = 86400000L

    /**
     * Runs before each test, so every manager call below works in user 7's database.
     */
    @Before
    fun signIn() = signIn(7)

    /**
     * Saves token "t<id>" and a profile with that same id; calling it again later switches the
     * current user.
     */
    private fun signIn(id: Long) {
        UserInfoUtils.getInstance().saveTokenId("t$id")
        UserInfoUtils.getInstance().saveInfo(BeanUserInfo(id = id, nickname = "U$id", account = "a$id"))
    }

    /**
     * Builds a group row always owned by user 7, which the owner check after updateGroupStatus
     * relies on.
     */
    private fun group(id: Long, name: String) = IMBeanGroup().apply { this.id = id; groupname = name; owner = 7 }

    /**
     * One write-and-read round trip per manager, to catch a field that is not stored or not mapped
     * back.
     */
    @Test
    fun managersWriteAndReadBackTheirRows() {
        val friends = FriendsDBManager()
        friends.createFriendList(listOf(IMBeanFriend(friendId = 1, nickname = "Ann", remark = "A", relation = true)))
        val ann = friends.getFriend(1)!!
        assertEquals("Ann" to "A", ann.nickname to ann.remark)
        assertTrue(ann.relation)

        val now = System.currentTimeMillis()
        // The apply is saved with readStatus 1, which getFriendApplayUnRead counts as unread;
        // setFriendApplyRead then brings the count to 0.
        friends.saveFriendApply(IMBeanFriendApply(contactId = 2, nickname = "Bob", createTime = now, readStatus = 1, method = "phone"))
        assertEquals("phone", friends.getFriendApply(2)!!.method)
        assertEquals(1, friends.getFriendApplayUnRead())
        friends.setFriendApplyRead()
        assertEquals(0, friends.getFriendApplayUnRead())

        val groups = IMGroupMExt()
        groups.createGroupList(mutableListOf(group(10, "G")), null)
        // Only the named fields are given, so name and owner must survive the update, as the next
        // assertions check: top 1, members 1 and 2, managers "1".
        groups.updateGroupStatus(10, top = 1, memberIds = arrayListOf(1L, 2L), mangerIds = "1")
        groups.createOrUpdateGroupMemberRemark(10, 1, "boss")
        val g = groups.getGroupDBById(10)!!
        assertEquals(listOf("G", 1, 7L, "1"), listOf(g.groupname, g.top, g.owner, g.mangerIds))
        assertEquals(listOf(1L, 2L), g.memberIds)
        assertEquals("boss", groups.getGroupMemberRemark(10, 1)!!.remark)
        // Asking for contacts "1,2" returns only contact 1, the one that has a remark row.
        assertEquals(listOf(1L), groups.getGroupMemberRemarkByContactIds(10, "1,2").map { it.contactId })

        val mails = MailDBManager()
        // getMailLast picks by send_time, not by insertion order: 200 beats 100, so the mail
        // titled "new" comes back.
        mails.createMailList(listOf(BeanDBMail(id = 5, title = "old", send_time = 100), BeanDBMail(id = 6, title = "new", send_time = 200)))
        assertEquals("new", mails.getMailLast()!!.title)
        // Marking mail 5 read leaves only mail 6 unread, so the count is 1.
        mails.signReaded(5)
        assertEquals(1, mails.getUnreadMailCount())

        val often = OftenDBManager()
        often.addOften("on my way")
        assertEquals(listOf("on my way"), often.getOftenList().map { it.remark })

        // An empty anonymous subclass is enough to get an instance of the manager.
        val later = object : LaterProcessDBManager() {}
        later.createLaterProcess(IMBeanLaterPro(msgDbId = 3, serverId = 33, chatId = 1, type = IMConversationType.Group))
        val item = later.getAllLaterPro().single()
        assertEquals(listOf(3L, 33L, 1L), listOf(item.msgDbId, item.serverId, item.chatId))
        assertEquals(IMConversationType.Group, item.type)
        // isExist looks the item up by its msgDbId, 3 here.
        assertTrue(later.isExist(3))
    }

    /**
     * Covers the relation flag, update timestamps, partial updates and the per-user split of the
     * friend table.
     */
    @Test
    fun friendsKeepTheirRelationAndEachUserHasOwnDatabase() {
        val friends = FriendsDBManager()
        friends.createFriendList(listOf(
            IMBeanFriend(friendId = 1, nickname = "Ann", remark = "A", relation = true),
            IMBeanFriend(friendId = 2, nickname = "Stranger", relation = false)
        ))
        // getFriends returns only rows with relation true, while getAllFriends also returns the
        // stranger, so 1 id against 2 rows.
        assertEquals(listOf(1L), friends.getFriends().map { it.friendId })
        assertEquals(2, friends.getAllFriends().size)

        // A full update stamps updatetime in milliseconds, as a new friend gets it.
        val before = System.currentTimeMillis()
        friends.updateFriend(IMBeanFriend(friendId = 1, nickname = "Anna", remark = "A", relation = true))
        assertTrue(friends.getFriend(1)!!.updatetime!! in before..System.currentTimeMillis())

        // A status update writes only what it is given.
        friends.updateFriendStatus(1, usericon = "a.png")
        assertEquals("Anna" to "a.png", friends.getFriend(1)!!.let { it.nickname to it.usericon })

        // The row stays after this call: relation goes false and the remark is cleared, as the
        // next two assertions show.
        friends.delFriendRelation(1)
        assertTrue(friends.getFriends().isEmpty())
        assertEquals("", friends.getAllFriends().first { it.friendId == 1L }.remark)

        // User 8 sees an empty table, and back as user 7 both rows return, so each user's rows are
        // kept apart.
        signIn(8)
        assertTrue(friends.getAllFriends().isEmpty())
        signIn(7)
        assertEquals(2, friends.getAllFriends().size)
    }

    @Test
    fun serverGroupListKeepsLocalBanAndMarksGroupsLeft() {
        val groups = IMGroupMExt()
        groups.createGroupList(mutableListOf(group(10, "G"), group(11, "H")), null)
        // bannedTime 99 is set only locally, so it must outlive the server refresh below.
        groups.updateGroupStatus(10, bannedTime = 99)

        // The server now lists only 10, renamed: its local ban stays and 11 is marked as left.
        groups.createGroupList(mutableListOf(group(10, "G2")), null)
        val g = groups.getGroupDBById(10)!!
        assertEquals("G2" to 99L, g.groupname to g.bannedTime)
        // killStatus 0 marks group 11, which the last server list left out; group 10, still
        // listed, has 1.
        assertEquals(0, groups.getGroupDBById(11)!!.killStatus)
        assertEquals(1, g.killStatus)

        // A null server list leaves getGroupList empty.
        groups.createGroupList(null, null)
        assertTrue(groups.getGroupList().isEmpty())
    }

    @Test
    fun atMessagesArePurgedAfterSevenDaysAndPagedPastHiddenOnes() = runBlocking<Unit> {
        val messages = IMManagerExt.getInstance().messageManager
        val at = IMAtMessageExt()
        val now = System.currentTimeMillis()
        // Stores a group message in chat 10 and registers it as an @ message under the dbId the
        // store returns, which the assertions compare against.
        suspend fun add(createTime: Long, delStatus: Int = 0): Long {
            val msg = IMBeanMessage(chatId = 10, type = IMConversationType.Group, msg = "@me", createTime = createTime,
                readStatus = IMConstant.MSG_READ_STATUS_UN, delStatus = delStatus)
            val dbId = messages.createMessage(msg)
            at.addAtMsg(msg, dbId)
            return dbId
        }
        val recent = add(now - 3_600_000)
        add(now - 7_200_000, delStatus = IMConstant.MSG_DEL_STATUS_FALSE)
        // Eight days old, past the seven-day limit, so it never shows in any page.
        add(now - 8 * day)

        // With limit 1 the first page is a list holding only the newest message.
        val first = at.getAllAtMsg(limit = 1) as List<*>
        assertEquals(listOf(recent), first.map { (it as IMBeanMessage).dbId })
        // The next page holds only the deleted message: it comes back as the cursor to go on from.
        assertEquals(now - 7_200_000, at.getAllAtMsg(startTime = now - 3_600_000, limit = 1))
        // getAllAt drops both the purged and the flagged message, leaving only the recent one.
        assertEquals(listOf(recent), at.getAllAt().map { it.dbId })
    }

    @Test
    fun messageUpdatesKeepWhatIsNotGivenAndServicePagesGoBackInTime() {
        val messages = IMManagerExt.getInstance().messageManager
        val dbId = messages.createMessage(IMBeanMessage(chatId = 1, msg = "hi", createTime = 5))
        // The returned row carries the new send status and server id while msg "hi" and createTime
        // 5 stay from the insert.
        val sent = messages.updateMessageInfo(dbId, SendStatus.sendSuss, serverId = 50)!!
        assertEquals(listOf<Any>(SendStatus.sendSuss, 50L, "hi", 5L), listOf(sent.getSendStatus(), sent.serverId, sent.msg, sent.createTime))
        // The message was stored without a type, yet it is found as a Single chat by its server id
        // 50.
        assertEquals(dbId, messages.getMsgByServer(1, IMConversationType.Single, 50)!!.dbId)

        val service = IMCustomerSevExt()
        (1..25L).forEach {
            messages.createMessage(IMBeanMessage(chatId = KefuAccount.officalId, type = IMConversationType.CustomerSev, createTime = it))
        }
        val pages = mutableListOf<List<Long>>()
        val back = object : IMDataCallBack<List<IMBeanMessage>> {
            override fun onSuccess(data: List<IMBeanMessage>) { pages.add(data.map { it.createTime }) }
            override fun onError(code: Int, msg: String) {}
        }
        // A null start returns the newest page, createTime 6 to 25, which is 20 rows; starting
        // from 6 returns the older 1 to 5.
        service.getMessage(null, back)
        service.getMessage(6L, back)
        assertEquals(listOf((6..25L).toList(), (1..5L).toList()), pages)
    }
}
