/*
 * Drives the red packet flows through the real chat and wallet screens, with a7 signed in against
 * a StubServer and bob connected as a second IM client through TestBackend.Peer. State builders
 * extend TestBackend.STATE with wallets, packets or Alipay accounts. Entry helpers such as
 * singlePacketScreen, groupPacketScreen, tapBubble and createAliPacket bring up the screen under
 * test by the same taps a user makes. Each packet is checked from both ends: the message bob's
 * socket receives, and the wallet or ali_red JSON the server keeps, in hundredths of a yuan (10000
 * is 100.00).
 */
package com.jallalia.lib.red

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.TestBackend
import com.jallalia.TestBackend.find
import com.jallalia.TestBackend.rows
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.red.ui.wallet.red.AliPayRedOpenDialogActivity
import com.jallalia.lib.red.ui.wallet.red.AliRedDescActivity
import com.jallalia.lib.red.ui.wallet.red.CreateGroupCoinsRedActivity
import com.jallalia.lib.red.ui.wallet.red.CreateSingleAliPayRedActivity
import com.jallalia.lib.red.ui.wallet.red.CreateSingleCoinsRedActivity
import com.jallalia.lib.red.ui.wallet.red.GroupCoinsRedExclusiveFragment
import com.jallalia.lib.red.ui.wallet.red.GroupCoinsRedFragment
import com.jallalia.lib.red.ui.wallet.red.NewWalletRedDetailActivity
import com.jallalia.lib.red.ui.wallet.red.NewWalletRedListFragment
import com.jallalia.lib.red.ui.wallet.red.RedCoinInfoActivity
import com.jallalia.lib.red.ui.wallet.red.RedCoinOpenDialogActivity
import com.jallalia.lib.red.ui.wallet.red.SingleAliRedInfoActivity
import com.jallalia.lib.red.ui.wallet.red.SingleAliRedInfoSenderActivity
import com.jallalia.lib.red.ui.wallet.red.SingleCoinsRedInfoActivity
import com.jallalia.lib.red.ui.wallet.red.WalletRedDetailActivity
import com.jallalia.lib.red.ui.wallet.red.WalletRedListFragment
import com.jallalia.lib.widget.CusActionBar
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
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Red packets against the stand-in: a single one paid from the balance (a sensitive title refused), a
 * lucky group one split and sent to the group (more packets than members refused), a fixed and an exclusive one,
 * and packets taken from their bubbles (single, with the records; the last part of a group one; group ones all
 * taken, expired or for another member not offered); Alipay packets ordered and left unpaid, the authorisation asked first,
 * one opened from its bubble and its sender's detail of it taken.
 */
@RunWith(RobolectricTestRunner::class)
class RedPacketTest {

    private lateinit var server: StubServer
    /**
     * Only the tests that connect bob set this; tearDown disconnects it before it ends the IM and
     * the server.
     */
    private var peer: TestBackend.Peer? = null

    @After
    fun tearDown() {
        peer?.socket?.disConnect()
        TestBackend.endIm(server)
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun aSingleRedPacketIsPaidFromTheBalanceAndReachesTheFriend() {
        // singlePacketScreen also connects bob as peer, so peer is set here.
        val red = singlePacketScreen()
        val bob = peer!!
        val root = red.window.decorView

        // over the single packet limit (200 yuan): refused on the screen, nothing is paid
        red.findViewById<EditText>(R.id.et_amount).setText("300")
        // 300 is over the 200 yuan limit, so the tip shows and nothing is paid.
        red.findViewById<View>(R.id.tv_create).performClick()
        assertEquals("单个红包金额不可超过200元", text(root, R.id.tv_amount_tip))

        // a title with a sensitive word: refused, no pay password asked
        TestBackend.waitFor { com.jallalia.lib.utlis.SensitiveWordManager.instance.checkWord("a badword") }
        // The wait before this line polls until the word list flags the title used here, so the
        // refusal does not depend on load timing.
        red.findViewById<EditText>(R.id.et_amount).setText("5.20")
        red.findViewById<EditText>(R.id.et_title).setText("a badword")
        // Advances the main looper one second past the earlier tap, because the create button
        // takes one tap a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        red.findViewById<View>(R.id.tv_create).performClick()
        assertTrue(ShadowToast.showedToast("祝福语不可包含敏感词"))
        // No DialogFragment is shown, so no pay password was asked for.
        assertTrue(red.supportFragmentManager.fragments.none { it is DialogFragment })

        red.findViewById<EditText>(R.id.et_title).setText("For you")
        // Waits until the shown total has caught up with the typed 5.20.
        TestBackend.waitFor { text(root, R.id.tv_total) == "5.20" }
        // the button takes one tap a second
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        red.findViewById<View>(R.id.tv_create).performClick()
        // The pay dialog shows the amount, and typing the six digits submits it.
        val dialog = shown<DialogFragment>(red.supportFragmentManager)
        assertEquals("5.20", text(dialog.requireView(), R.id.tv_yuan))
        dialog.requireView().findViewById<EditText>(R.id.et_password).setText("123456")

        // Blocks on bob's next receive frame. Its data carries content type 1026 and the packet
        // JSON as a string.
        val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
        assertEquals(1026, got.get("type").asInt)
        assertTrue(got.get("msg").asString, got.get("msg").asString.contains("\"remark\":\"For you\""))
        assertTrue(red.isFinishing)
        val wallet = server.wallet(7)!!
        // 10000 less 520 (5.20 yuan) leaves 9480, and the packet keeps amount 520 with its remark.
        assertTrue(wallet, wallet.contains("\"mo_balance\":9480") && wallet.contains("\"amount\":520,\"remark\":\"For you\""))
    }

    /** a7's wallets (the first one open, so the group screen is let in) and bob's mo wallet, with more of the account's keys. */
    private fun state(bob: String = "") = TestBackend.STATE.trimEnd().removeSuffix("}") +
        ""","wallets":[{"user_id":7,"wallet_id":"W7","status":200,"mo_open":true,"mo_wallet_id":"M7","mo_balance":10000,
           "pay_pwd":"e10adc3949ba59abbe56e057f20f883e"},{"user_id":8,"mo_open":true,"mo_wallet_id":"M8"$bob}]}"""

    /**
     * Builds ChatActivity by class name in the com.jallalia.entry package, with the conversation's
     * id and type as extras.
     */
    private fun chat(id: Long, type: IMConversationType) = Robolectric.buildActivity(ChatActivity::class.java,
        Intent().setClassName("com.jallalia.entry", ChatActivity::class.java.name).apply { setExtraId(id); setExtraType(type) }).setup().get()

    /**
     * Waits for an activity of T to be started, then builds it from that same intent so that its
     * extras are kept.
     */
    private inline fun <reified T : Activity> open(): T =
        Robolectric.buildActivity(T::class.java, TestBackend.waitForStarted(T::class.java)).setup().get()

    /** The first fragment of type F in fm whose view is made. */
    @Test
    fun anAmountTappedAtOnceIsTheAmountAskedFor() {
        val red = singlePacketScreen()
        // tapped before the shown total catches up with the amount typed
        red.findViewById<EditText>(R.id.et_amount).setText("5.20")
        // Tapping right after typing must still charge the typed 5.20, not a total that has not
        // caught up.
        red.findViewById<View>(R.id.tv_create).performClick()
        assertEquals("5.20", text(shown<DialogFragment>(red.supportFragmentManager).requireView(), R.id.tv_yuan))
    }

    /**
     * a7's mo wallet holds 100.00 yuan, pay password 123456 (kept as its MD5); signed in, with Bob (8) connected as
     * peer, a7's chat with Bob opens its single packet screen.
     */
    private fun singlePacketScreen(): CreateSingleCoinsRedActivity {
        TestBackend.freshEventBus()
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") +
            ""","wallets":[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7","mo_balance":10000,"pay_pwd":"e10adc3949ba59abbe56e057f20f883e"}]}""")
        TestBackend.signIn()
        // Bob must be a known friend before his peer connects and the chat opens.
        TestBackend.waitFor { IMFriendsManager.getInstance().getFriendInfo(8) != null }
        peer = TestBackend.Peer("t8")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().setClassName("com.jallalia.entry", ChatActivity::class.java.name)
            .apply { setExtraId(8L); setExtraType(IMConversationType.Single) }).setup().get()
        // More, then the red packet button, which starts CreateSingleCoinsRedActivity.
        chat.findViewById<View>(com.jallalia.module.im.R.id.btn_more).performClick()
        chat.findViewById<View>(com.jallalia.module.im.R.id.btn_red).performClick()
        return Robolectric.buildActivity(CreateSingleCoinsRedActivity::class.java,
            TestBackend.waitForStarted(CreateSingleCoinsRedActivity::class.java)).setup().get()
    }

    /**
     * Looks only at fm's own fragments, not nested ones, so dialogs shown by a page fragment are
     * searched in that fragment's childFragmentManager.
     */
    private inline fun <reified F : androidx.fragment.app.Fragment> shown(fm: androidx.fragment.app.FragmentManager): F {
        var found: F? = null
        TestBackend.waitFor {
            found = fm.fragments.filterIsInstance<F>().firstOrNull { it.view != null }
            found != null
        }
        return found!!
    }

    /**
     * a7 signs in and taps the red packet button of group 100's chat; bob (a8) is in the group too. Without
     * firstWallet a7's first wallet is not open, so the mo wallet opens first and goes on to the packet screen.
     */
    private fun groupPacketScreen(firstWallet: Boolean = true): Pair<CreateGroupCoinsRedActivity, TestBackend.Peer> {
        TestBackend.freshEventBus()
        // Clears wallet data an earlier test left in the shared WalletInfoUtils, so this test's
        // state decides which wallet opens.
        com.jallalia.lib.red.utils.WalletInfoUtils.instance.clearWalletData()
        // Without firstWallet, the W7 id and status 200 are cut from a7's wallet, so only the mo
        // wallet is left. The text given to state goes just before bob's wallet closes, so it must
        // start with a comma.
        server = TestBackend.start(if (firstWallet) state() else state().replace(""""wallet_id":"W7","status":200,""", ""))
        TestBackend.signIn()
        // Group 100 must be known locally before its chat opens.
        TestBackend.waitFor { IMGroupManager.instance.getGroupInfoById(100) != null }
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = chat(100L, IMConversationType.Group)
        chat.findViewById<View>(com.jallalia.module.im.R.id.btn_more).performClick()
        chat.findViewById<View>(com.jallalia.module.im.R.id.btn_red).performClick()
        // With no first wallet, the tap opens WalletActivity first, and that starts the packet
        // screen.
        if (!firstWallet) open<com.jallalia.lib.red.ui.mowallet.WalletActivity>()
        return open<CreateGroupCoinsRedActivity>() to bob
    }

    @Test
    fun aLuckyGroupPacketIsSplitAndSentToTheGroup() {
        val (red, bob) = groupPacketScreen()
        val lucky = shown<GroupCoinsRedFragment>(red.supportFragmentManager)
        val page = lucky.requireView()

        // more packets than the group's two members: refused on the screen
        page.findViewById<EditText>(R.id.et_number).setText("3")
        page.findViewById<EditText>(R.id.et_amount).setText("1.00")
        // Once the total has caught up, one second passes so the next tap is taken.
        TestBackend.waitFor { text(page, R.id.tv_total) == "1.00" }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        page.findViewById<View>(R.id.tv_create).performClick()
        // Three packets for two members are refused on the page itself.
        assertEquals("红包个数不可超过当前群聊人数", text(page, R.id.tv_tip))

        page.findViewById<EditText>(R.id.et_number).setText("2")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        page.findViewById<View>(R.id.tv_create).performClick()
        // The password dialog belongs to the lucky page's child fragment manager.
        shown<DialogFragment>(lucky.childFragmentManager).requireView().findViewById<EditText>(R.id.et_password).setText("123456")

        val got = bob.next(WSEnum.opMsgReceive)
        // The message's id is 100, the group it was sent to.
        assertEquals(100, got.get("id").asInt)
        val msg = got.getAsJsonObject("data").get("msg").asString
        assertTrue(msg, msg.contains("\"groupPacketType\":2"))
        val wallet = server.wallet(7)!!
        // 10000 less the 100 paid is 9900.
        assertTrue(wallet, wallet.contains("\"mo_balance\":9900") && wallet.contains("\"count\":2"))
        // A lucky split is random, so only the sum of the two parts is checked: it must be 100,
        // the 1.00 yuan paid.
        val parts = Regex("\"parts\":\\[(\\d+),(\\d+)]").find(wallet)!!.groupValues
        assertEquals(100, parts[1].toInt() + parts[2].toInt())
    }

    @Test
    fun aGroupPacketMadeThroughTheMoWalletReachesTheGroup() {
        val (red, bob) = groupPacketScreen(firstWallet = false)
        val lucky = shown<GroupCoinsRedFragment>(red.supportFragmentManager)
        val page = lucky.requireView()
        page.findViewById<EditText>(R.id.et_number).setText("2")
        page.findViewById<EditText>(R.id.et_amount).setText("1.00")
        TestBackend.waitFor { text(page, R.id.tv_total) == "1.00" }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        page.findViewById<View>(R.id.tv_create).performClick()
        shown<DialogFragment>(lucky.childFragmentManager).requireView().findViewById<EditText>(R.id.et_password).setText("123456")

        val got = bob.next(WSEnum.opMsgReceive)
        assertEquals(100, got.get("id").asInt)
        assertTrue(got.getAsJsonObject("data").get("msg").asString.contains("\"groupPacketType\":2"))
    }

    @Test
    fun anExclusiveGroupPacketGoesToTheMemberPicked() {
        val (red, bob) = groupPacketScreen()
        // Page 2 of the pager is the exclusive packet and page 1 the fixed one.
        red.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 2
        val exclusive = shown<GroupCoinsRedExclusiveFragment>(red.supportFragmentManager)
        val page = exclusive.requireView()
        page.findViewById<EditText>(R.id.et_amount).setText("2.00")

        // the member is picked from the group's members but a7
        page.findViewById<View>(R.id.tv_who).performClick()
        // The picker is built from the intent the exclusive page started, and that same intent is
        // reused below to deliver its result.
        val pick = TestBackend.waitForStarted(com.jallalia.module.im.ui.group.member.RedSpecifiedActivity::class.java)
        val picker = Robolectric.buildActivity(com.jallalia.module.im.ui.group.member.RedSpecifiedActivity::class.java, pick).setup().get()
        val members = picker.findViewById<RecyclerView>(com.jallalia.module.im.R.id.rv_member)
        // Only bob is listed, since a7 is left out.
        TestBackend.waitFor { members.adapter?.itemCount == 1 }
        members.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        members.layout(0, 0, 1080, 1920)
        members.getChildAt(0).performClick()
        val answer = org.robolectric.Shadows.shadowOf(picker)
        // Hands the picker's result code and intent to the packet screen for that request, as a
        // return to it would.
        org.robolectric.Shadows.shadowOf(red).receiveResult(pick, answer.resultCode, answer.resultIntent)

        TestBackend.waitFor { text(page, R.id.tv_total) == "2.00" }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        page.findViewById<View>(R.id.tv_create).performClick()
        shown<DialogFragment>(exclusive.childFragmentManager).requireView().findViewById<EditText>(R.id.et_password).setText("123456")

        val msg = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msg").asString
        assertTrue(msg, msg.contains("\"groupPacketType\":3"))
        // The server's packet names bob, user 8, as its receiver.
        assertTrue(server.wallet(7)!!, server.wallet(7)!!.contains("\"receiver_id\":8"))
    }

    @Test
    fun aFixedGroupPacketTakesItsAmountFromEachPart() {
        val (red, bob) = groupPacketScreen()
        red.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        val fixed = shown<com.jallalia.lib.red.ui.wallet.red.GroupCoinsRedFixedFragment>(red.supportFragmentManager)
        val page = fixed.requireView()
        // 0.50 each, two parts: 1.00 in all
        page.findViewById<EditText>(R.id.et_amount).setText("0.50")
        page.findViewById<EditText>(R.id.et_number).setText("2")
        // 0.50 for each of 2 parts gives the 1.00 total.
        TestBackend.waitFor { text(page, R.id.tv_total) == "1.00" }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        page.findViewById<View>(R.id.tv_create).performClick()
        val dialog = shown<DialogFragment>(fixed.childFragmentManager).requireView()
        assertEquals("1.00", text(dialog, R.id.tv_yuan))
        dialog.findViewById<EditText>(R.id.et_password).setText("123456")

        val msg = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data").get("msg").asString
        assertTrue(msg, msg.contains("\"groupPacketType\":1"))
        val wallet = server.wallet(7)!!
        // Each part holds 50, and the balance drops by the 100 total to 9900.
        assertTrue(wallet, wallet.contains("\"mo_balance\":9900") && wallet.contains("\"parts\":[50,50]"))
    }

    @Test
    fun groupPacketsAllTakenExpiredOrForAnotherAreNotOpened() {
        TestBackend.freshEventBus()
        // now is shared by the packets so that only R8-2, created 2 * 86_400_000 ms (48 hours)
        // earlier, is past the limit. The state's replaces add user 9 after member 8 in the
        // group's list and after bob among the users, so Nine is a member other than a7.
        val now = System.currentTimeMillis()
        // bob's packets to group 100: one bob took whole, one two days old, one for Nine (user 9, in the group too) alone
        server = TestBackend.start(state(""","packets":[
            {"order_no":"R8-1","group_id":100,"packet_type":2,"count":1,"amount":100,"remark":"Taken","create_time":$now,"receipts":[[8,100,$now]]},
            {"order_no":"R8-2","group_id":100,"packet_type":2,"count":2,"amount":100,"remark":"Old","create_time":${now - 2 * 86_400_000},"parts":[50,50]},
            {"order_no":"R8-3","group_id":100,"packet_type":3,"count":1,"amount":100,"remark":"For Nine","create_time":$now,"receiver_id":9,"parts":[100]}]""")
            .replace("""{"user_id":8}]""", """{"user_id":8},{"user_id":9}]""")
            .replace(""""friends":[7]}]""", """"friends":[7]},{"id":9,"account":"a9","password":"pw9","token":"t9","nickname":"Nine"}]"""))
        TestBackend.signIn()
        val bob = TestBackend.Peer("t8").also { peer = it }
        val chat = chat(100L, IMConversationType.Group)
        // For each packet the bubble is tapped. The open dialog must show the refusal as its
        // title, with the open button gone, and it is finished before the next bubble.
        for ((no, remark, answer) in listOf(Triple("R8-1", "Taken", "手慢了，红包派完了"), Triple("R8-2", "Old", "红包已超过24小时不可领取"),
                Triple("R8-3", "For Nine", "仅Nine可领"))) {
            // For R8-3 the text ends groupPacketType at 3 and adds receiverId 9, so the message
            // matches the server's exclusive packet.
            val kind = if (no == "R8-3") "3,\"receiverId\":9" else "2"
            tapBubble(chat, bob, 100L, IMConversationType.Group, remark, 1026,
                """{"orderNo":"$no","status":1,"remark":"$remark","groupPacketType":$kind}""")
            val dialog = open<RedCoinOpenDialogActivity>()
            assertEquals(answer, text(dialog.window.decorView, R.id.tv_title))
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_open).visibility)
            dialog.finish()
        }
    }

    @Test
    fun aPacketIsTakenFromItsBubbleAndShowsInTheRecords() {
        TestBackend.freshEventBus()
        // A single packet of 300 from bob, for a7.
        server = TestBackend.start(state(""","packets":[{"order_no":"R8-1","receiver_id":7,"amount":300,"remark":"Hi",
            "create_time":${System.currentTimeMillis()}}]"""))
        tapBubble(8L, IMConversationType.Single, ""","receiverId":7""", "Hi")

        val dialog = open<RedCoinOpenDialogActivity>()
        assertEquals("Hi", text(dialog.window.decorView, R.id.tv_title))
        dialog.findViewById<View>(R.id.tv_open).performClick()
        val detail = open<RedCoinInfoActivity>()
        // One packet of 3.00 yuan in all.
        TestBackend.waitFor { text(detail.window.decorView, R.id.tv_status) == "1个红包共3.00元" }
        // Opening it credits 300, so 10000 becomes 10300.
        assertTrue(server.wallet(7)!!.contains("\"mo_balance\":10300"))
        // the part left the packet bob keeps
        assertTrue(server.wallet(8)!!.contains("\"receipts\":[[7,300,"))

        // the records: received, with the sum
        detail.findViewById<CusActionBar>(R.id.cusActionBar).more.performClick()
        val records = open<NewWalletRedDetailActivity>()
        TestBackend.waitFor { text(records.window.decorView, R.id.btv_total).contains("3.00") }
        // type 0 is the list of received packets.
        val list = records.supportFragmentManager.fragments.filterIsInstance<NewWalletRedListFragment>().first { it.type == 0 }
        TestBackend.waitFor { list.getList()!!.size == 1 }
        assertEquals("R8-1", list.getList()!![0].orderNo)
    }

    @Test
    fun theLastPartOfALuckyGroupPacketIsTakenFromItsBubble() {
        TestBackend.freshEventBus()
        val now = System.currentTimeMillis()
        // Count 2 and amount 300: bob has taken 180, which leaves one part of 120 for a7.
        server = TestBackend.start(state(""","packets":[{"order_no":"R8-1","group_id":100,"packet_type":2,"count":2,
            "amount":300,"remark":"Luck","create_time":$now,"parts":[120],"receipts":[[8,180,$now]]}]"""))
        tapBubble(100L, IMConversationType.Group, ""","groupPacketType":2""", "Luck")

        val dialog = open<RedCoinOpenDialogActivity>()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_pin).visibility)
        dialog.findViewById<View>(R.id.tv_open).performClick()
        val detail = open<RedCoinInfoActivity>()
        TestBackend.waitFor { text(detail.window.decorView, R.id.tv_status) == "已领取2/2个" }
        // a7 gets the last 120, so 10000 becomes 10120; below, parts is emptied and a7's receipt
        // follows bob's.
        assertTrue(server.wallet(7)!!.contains("\"mo_balance\":10120"))
        assertTrue(server.wallet(8)!!.contains("\"parts\":[],\"receipts\":[[8,180,$now],[7,120,"))
    }

    @Test
    fun theFirstWalletsRecordsListPacketsTakenOpenOneAndDeleteIt() {
        TestBackend.freshEventBus()
        com.jallalia.lib.red.utils.WalletInfoUtils.instance.clearWalletData()
        val now = System.currentTimeMillis()
        // bob's packet R8-1 (number 800001), which a7 took; a7's own lucky packet to the group
        server = TestBackend.start(state(""","packets":[{"order_no":"R8-1","receiver_id":7,"amount":300,"remark":"Hi",
            "create_time":$now,"receipts":[[7,300,$now]]}]""").replace(""""pay_pwd":"e10adc3949ba59abbe56e057f20f883e"}""",
            """"pay_pwd":"e10adc3949ba59abbe56e057f20f883e","packets":[{"order_no":"R7-1","group_id":100,"packet_type":2,
            "count":2,"amount":500,"remark":"Luck","create_time":$now,"parts":[200,300]}]}"""))
        // In this state a7 has received R8-1, and the replace adds a packets list holding R7-1 to
        // a7's wallet by rewriting the end of its pay_pwd entry.
        TestBackend.signIn()
        // Opens the first wallet's main screen through the router; each following screen is built
        // from the intent the screen before it started.
        com.jallalia.lib.arouter.AroUtils.goActivity(com.jallalia.lib.arouter.AroConstants.ARO_WALLET_MAIN)
        open<com.jallalia.lib.red.ui.wallet.UserWalletActivity>().findViewById<View>(R.id.tv_history).performClick()
        open<com.jallalia.lib.red.ui.wallet.WalletHistoryActivity>().findViewById<View>(R.id.item_red).performClick()
        val records = open<WalletRedDetailActivity>()
        val taken = records.supportFragmentManager.fragments.filterIsInstance<WalletRedListFragment>().first { it.type == 0 }
        // Waits for one received record, with the received total showing 3.00.
        TestBackend.waitFor { taken.getList().size == 1 && text(records.window.decorView, R.id.btv_total).contains("3.00") }
        var row: View? = null
        TestBackend.waitFor {
            row = rows(records).firstNotNullOfOrNull { find(it) { v -> v is TextView && v.text == "+3.00" } }
            row != null
        }
        // The amount's TextView has no listener, so the walk climbs the parents to the first
        // clickable view, the record row.
        val item = generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }

        // the record opens its packet's detail
        item.performClick()
        val detail = open<SingleCoinsRedInfoActivity>()
        // The record opens the detail of packet number 800001.
        assertEquals("800001", detail.intent.getStringExtra("extraId"))
        TestBackend.waitFor { text(detail.window.decorView, R.id.tv_red_title) == "Hi" }

        // long-press, Delete: gone from the list and from the server's list of a7's records
        item.performLongClick()
        // Delete in the popup removes the row from the list and tells the server.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.clDelete).performClick()
        TestBackend.waitFor { taken.getList().isEmpty() }
        // The server lists the deleted record with a 2: prefix before its number.
        assertTrue(server.wallet(7)!!.contains("\"red_deleted\":[\"2:800001\"]"))

        // a7's own group packet, in the sent tab, opens its detail too (the first wallet's packets are not new ones)
        val sent = records.supportFragmentManager.fragments.filterIsInstance<WalletRedListFragment>().first { it.type == 1 }
        // type 1 is the sent list; it holds a7's own group packet.
        TestBackend.waitFor { sent.getList().size == 1 }
        val list = sent.requireView().findViewById<RecyclerView>(R.id.xRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The -5.00 row is a7's packet of 500.
        val mine = (0 until list.childCount).firstNotNullOf { find(list.getChildAt(it)) { v -> v is TextView && v.text == "-5.00" } }
        generateSequence(mine) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val opened = TestBackend.waitForStarted(SingleCoinsRedInfoActivity::class.java)
        // Its detail is started for number 700001.
        assertEquals("700001", opened.getStringExtra("extraId"))
        val group = Robolectric.buildActivity(SingleCoinsRedInfoActivity::class.java, opened).setup().get()
        TestBackend.waitFor { text(group.window.decorView, R.id.tv_red_title) == "Luck" }
    }

    @Test
    fun aMoWalletPacketOpensFromItsBubbleThroughTheMoWallet() {
        TestBackend.freshEventBus()
        server = TestBackend.start(state(""","packets":[{"order_no":"R8-1","receiver_id":7,"amount":300,"remark":"Mo",
            "create_time":${System.currentTimeMillis()}}]"""))
        // a mo wallet packet (JxWalletRed): WalletClient.openMoRed reads its detail, then offers it
        tapBubble(8L, IMConversationType.Single, ""","receiverId":7""", "Mo", 1028)
        // Content type 1028 is given instead of the default 1026.
        val dialog = open<com.jallalia.lib.red.ui.wallet.red.NewCoinsOpenDialogActivity>()
        assertEquals("Mo", text(dialog.window.decorView, R.id.tv_title))
        dialog.findViewById<View>(R.id.tv_open).performClick()
        TestBackend.waitForStarted(com.jallalia.lib.red.ui.wallet.red.NewSingleCoinsRedInfoActivity::class.java)
        assertTrue(server.wallet(7)!!, server.wallet(7)!!.contains("\"mo_balance\":10300"))
    }

    @Test
    fun aMoWalletPacketTheServerDoesNotKnowShowsItsAnswer() {
        TestBackend.freshEventBus()
        server = TestBackend.start(state())
        tapBubble(8L, IMConversationType.Single, ""","receiverId":7""", "Gone", 1028)
        // The server has no packets, so tapping the bubble ends in the server's answer shown as a
        // toast.
        TestBackend.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "no such red packet" }
    }

    @Test
    fun aGroupPacketNotTakenYetIsListedAndOpensFromTheList() {
        TestBackend.freshEventBus()
        // bob's lucky packet to group 100 (number 800001), which a7 has not opened
        server = TestBackend.start(state(""","packets":[{"order_no":"R8-1","group_id":100,"packet_type":2,"count":2,
            "amount":300,"remark":"Luck","create_time":${System.currentTimeMillis()},"parts":[120,180]}]"""))
        TestBackend.signIn()
        TestBackend.waitFor { IMGroupManager.instance.getGroupInfoById(100) != null }
        // no screen starts the list: WalletClient's entry, from the group's chat
        WalletClient.getInstance().goUnreceivedCoinsRed(chat(100L, IMConversationType.Group), 100L,
            IMGroupManager.instance.getGroupInfoById(100)!!.showRedAmount)
        // The unreceived list was opened with the group chat as context, the group id and the
        // group's showRedAmount.
        val unclaimed = open<com.jallalia.lib.red.ui.wallet.red.UnreceivedGroupCoinsRedActivity>()
        val list = unclaimed.findViewById<RecyclerView>(R.id.mRvUnreceivedCoinsRed)
        // One row: the packet a7 has not opened.
        TestBackend.waitFor { list.adapter?.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("Luck", text(row, R.id.tv_title))

        row.findViewById<View>(R.id.v_coins_red).performClick()
        val dialog = open<com.jallalia.lib.red.ui.wallet.red.NewCoinsOpenDialogActivity>()
        assertEquals("Luck", text(dialog.window.decorView, R.id.tv_title))
        dialog.findViewById<View>(R.id.tv_open).performClick()
        TestBackend.waitForStarted(com.jallalia.lib.red.ui.wallet.red.NewGroupCoinsRedInfoActivity::class.java)
        // Opening takes the first part, 120, which leaves [180] and adds a7's receipt to bob's
        // wallet.
        assertTrue(server.wallet(8)!!, server.wallet(8)!!.contains("\"parts\":[180],\"receipts\":[[7,120,"))
    }

    /**
     * a7 signs in and opens the chat id, where bob sends packet R8-1 titled remark (with more of its keys), or the
     * message msg of content type elem; a7 taps its bubble.
     */
    private fun tapBubble(id: Long, type: IMConversationType, more: String, remark: String, elem: Int = 1026,
                          msg: String = """{"orderNo":"R8-1","status":1,"remark":"$remark"$more}""") {
        // Signs in, connects bob and opens the chat, then hands over to the overload below.
        TestBackend.signIn()
        val bob = TestBackend.Peer("t8").also { peer = it }
        tapBubble(chat(id, type), bob, id, type, remark, elem, msg)
    }

    /** bob sends msg of content type elem to the chat id; a7 taps the bubble of chat showing remark. */
    private fun tapBubble(chat: ChatActivity, bob: TestBackend.Peer, id: Long, type: IMConversationType, remark: String,
                          elem: Int, msg: String) {
        bob.socket.send(WSEnum.opMsgSend.op, com.google.gson.JsonObject().apply {
            // to a7 in a single chat, to the group in a group chat
            addProperty("id", if (type == IMConversationType.Single) "7" else id.toString()); addProperty("msgType", type.type)
            // type carries elem, the message's content type, and msg the packet JSON as a string.
            add("data", com.google.gson.JsonObject().apply { addProperty("type", elem); addProperty("msg", msg) })
        }.toString(), 3)
        var bubble: View? = null
        TestBackend.waitFor {
            // Polls the chat's rows for a TextView showing remark, the bubble's title.
            bubble = rows(chat).firstNotNullOfOrNull { find(it) { v -> v is TextView && v.text == remark } }
            bubble != null
        }
        // Taps the nearest clickable ancestor of that text, the bubble itself.
        generateSequence(bubble) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /** The state with the Alipay red packets' accounts and packets (AliRedPackets), each JSON text. */
    private fun aliState(accounts: String, packets: String = "") = TestBackend.STATE.trimEnd().removeSuffix("}") +
        ""","ali_red":{"accounts":{$accounts},"packets":[$packets]}}"""

    /** a7's create screen for an Alipay packet to bob, as its extras are read; amount typed and Create tapped. */
    private fun createAliPacket(amount: String): CreateSingleAliPayRedActivity {
        // Signs in, then opens the create screen with only the receiver id as an extra.
        TestBackend.signIn()
        val red = Robolectric.buildActivity(CreateSingleAliPayRedActivity::class.java,
            Intent().apply { setExtraId(8L) }).setup().get()
        red.findViewById<EditText>(R.id.et_amount).setText(amount)
        red.findViewById<EditText>(R.id.et_title).setText("Thanks")
        // One second of looper time passes so the create tap is accepted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        red.findViewById<View>(R.id.tv_create).performClick()
        return red
    }

    @Test
    fun anAlipayPacketIsOrderedAndItsPaymentEndsUnpaid() {
        TestBackend.freshEventBus()
        // a7 has an Alipay account, so the flow can go on to the order.
        server = TestBackend.start(aliState(""""7":"seven@alipay""""))
        // over 200 yuan: refused on the screen, no order
        val red = createAliPacket("300")
        assertEquals(View.VISIBLE, red.findViewById<View>(R.id.tv_amount_tip).visibility)
        // 300 is over the 200 limit: the tip shows and the button is disabled, so the tap before
        // ordered nothing.
        assertTrue(!red.findViewById<View>(R.id.tv_create).isEnabled)

        red.findViewById<EditText>(R.id.et_amount).setText("1.00")
        TestBackend.waitFor { text(red.window.decorView, R.id.tv_total) == "1.00" }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        red.findViewById<View>(R.id.tv_create).performClick()
        // the order is made for bob, Alipay answers unpaid, the order is closed and nothing is sent
        TestBackend.waitFor { server.aliRed().contains("\"status\":4") }
        val kept = server.aliRed()
        // The order kept by the server: from 7 to 8, amount 100 for 1.00 yuan, with remark Thanks.
        assertTrue(kept, kept.contains("\"sender_id\":7,\"receiver_id\":8,\"amount\":100,\"remark\":\"Thanks\""))
        TestBackend.waitFor { ShadowToast.showedToast("支付宝红包未支付") }
        // The create screen stays open after the unpaid answer.
        assertTrue(!red.isFinishing)
    }

    @Test
    fun anAlipayPacketAsksTheSenderToAuthoriseAlipayFirst() {
        TestBackend.freshEventBus()
        server = TestBackend.start(aliState(""))
        createAliPacket("1.00")
        // no account yet: the authorisation is asked, Alipay answers not authorised, no order is made
        TestBackend.waitFor { ShadowToast.showedToast("支付宝未授权") }
        // With the rules text removed, the whole ali_red state must still match its start: no
        // accounts, no packets, and last_no unchanged, so no order was made.
        assertEquals("{\"open\":true,\"accounts\":{},\"packets\":[],\"last_no\":5000000}",
            server.aliRed().replace(Regex("\"rules\":\"[^\"]*\","), ""))
    }

    @Test
    fun anAlipayPacketIsOpenedFromItsBubbleIntoTheAlipayAccount() {
        TestBackend.freshEventBus()
        server = TestBackend.start(aliState(""""7":"seven@alipay"""", """{"order_no":"5000001","sender_id":8,"receiver_id":7,
            "amount":300,"remark":"Hi","status":1,"create_time":${System.currentTimeMillis()}}"""))
        // Alipay packets use content type 11008 and their own message keys, no, title and status.
        tapBubble(8L, IMConversationType.Single, "", "Hi", 11008, """{"no":"5000001","title":"Hi","status":1}""")

        val dialog = open<AliPayRedOpenDialogActivity>()
        assertEquals("Hi", text(dialog.window.decorView, R.id.tv_title))
        dialog.findViewById<View>(R.id.tv_open).performClick()
        val info = open<SingleAliRedInfoActivity>()
        // The detail shows the account the money went to.
        assertTrue(text(info.window.decorView, R.id.tv_alipay).endsWith("seven@alipay"))
        // Status 2 marks the packet as taken.
        assertTrue(server.aliRed().contains("\"status\":2"))

        // the rules page, from the detail's more
        info.findViewById<CusActionBar>(R.id.cusActionBar).more.performClick()
        val rules = open<AliRedDescActivity>()
        // The rules text comes after the page opens, so the test waits for it.
        TestBackend.waitFor { text(rules.window.decorView, R.id.tv_content).startsWith("An Alipay red packet holds") }
    }

    @Test
    fun theSenderSeesTheirAlipayPacketTakenFromItsBubble() {
        TestBackend.freshEventBus()
        val now = System.currentTimeMillis()
        // Bob has already taken this packet: status 2, with a receive_time.
        server = TestBackend.start(aliState(""""8":"bob@alipay"""", """{"order_no":"5000001","sender_id":7,"receiver_id":8,
            "amount":300,"remark":"Hi","status":2,"create_time":$now,"receive_time":$now}"""))
        TestBackend.signIn()
        val chat = chat(8L, IMConversationType.Single)
        // the message the create screen's listener sends once a packet is paid
        com.jallalia.module.im.send.MessageClient.with(8L, IMConversationType.Single)
            .asMessage(com.jallalia.module.im.model.AliPayRedMessage("Hi", "5000001").message!!).send()
        // The message was sent from a7's side directly, as the create screen's listener would send
        // it, and its bubble is then found by its title.
        var bubble: View? = null
        TestBackend.waitFor {
            bubble = rows(chat).firstNotNullOfOrNull { find(it) { v -> v is TextView && v.text == "Hi" } }
            bubble != null
        }
        generateSequence(bubble) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        val sender = open<SingleAliRedInfoSenderActivity>()
        // The status line is formatted with 1 packet and a 3.00 total, from the 300 the server
        // keeps.
        assertEquals(sender.getString(R.string.red_red_expired_count_total, "1", "3.00"), text(sender.window.decorView, R.id.tv_status))
        // bob's row, with the whole amount
        val list = sender.findViewById<RecyclerView>(R.id.rv_number)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Bob's row shows the whole 3.00 followed by the currency unit.
        assertEquals("3.00" + sender.getString(R.string.red_rmb_unit), text(list.getChildAt(0), R.id.tv_price))
    }


}
