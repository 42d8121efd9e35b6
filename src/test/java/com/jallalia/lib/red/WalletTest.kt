/*
 * Robolectric tests that drive the wallet screens end to end against a StubServer seeded with
 * per-user wallet JSON, with user 7 signed in. Each test first calls start or fromHome. These
 * reset the shared wallet singletons, splice a wallets array into TestBackend.STATE, start the
 * server and sign in; tearDown ends that server afterwards. A test clicks through the real
 * activities and picks up each newly started screen with open. It then checks either the views or
 * server.wallet(7), the stored JSON for that user. The helpers confirmDialog, rows, titles and
 * payUnpaid hold the polling that the asynchronous answers make necessary.
 */
package com.jallalia.lib.red

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.TestBackend
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.WebDefActivity
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.db.mgr.MailDBManager
import com.jallalia.lib.red.ui.PaymentSettingsActivity
import com.jallalia.lib.red.ui.mail.MailDetailActivity
import com.jallalia.lib.red.ui.mail.MailListActivity
import com.jallalia.lib.red.ui.mowallet.WalletActivity
import com.jallalia.lib.red.ui.wallet.AuthWalletActivity
import com.jallalia.lib.red.ui.wallet.RealNameAuthActivity
import com.jallalia.lib.red.ui.wallet.UserWalletActivity
import com.jallalia.lib.red.ui.wallet.recharge.RechargeActivity
import com.jallalia.lib.red.ui.wallet.withdraw.WithdrawActivity
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * Assigned anew by start or fromHome in every test, and read by tearDown and by assertions on
     * server.wallet(7).
     */
    private lateinit var server: StubServer

    /** The stand-in with a7's wallet accounts (wallets), a7 signed in. */
    private fun start(wallets: String) {
        // Reset before the server starts and before sign-in, so nothing the sign-in posts lands on
        // the bus a previous test used.
        TestBackend.freshEventBus()
        // WalletInfoUtils is a process-wide singleton, so its wallet data would otherwise carry
        // over from the previous test in the same JVM.
        WalletInfoUtils.instance.clearWalletData()
        // the mo wallet as an earlier test read it is forgotten too (its data is set only by a read)
        com.jallalia.lib.red.utils.JxWalletInfoUtils::class.java.getDeclaredField("walletData").apply { isAccessible = true }
            .set(com.jallalia.lib.red.utils.JxWalletInfoUtils.instance, null)
        // STATE is JSON object text: trailing whitespace and the closing brace are cut, and the
        // wallets field is appended with a new brace. For example, {"a":1} becomes
        // {"a":1,"wallets":[]} when wallets is [].
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") + ""","wallets":$wallets}""")
        // Signs in only after the server exists, since signing in talks to it.
        TestBackend.signIn()
    }

    /**
     * Ends the server that start or fromHome assigned for this test.
     */
    @After
    fun tearDown() = TestBackend.endIm(server)

    /**
     * The app is first made to start cls by a click or route; waitForStarted hands back that
     * Intent, so the built activity receives the caller's extras. setup() then runs the lifecycle
     * through to resume and visible.
     */
    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls, TestBackend.waitForStarted(cls)).setup().get()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Taps the confirm button of the dialog the screen shows last. */
    private fun confirmDialog(a: AppCompatActivity) {
        // Polls until a shown DialogFragment exists, because dialogs are added after the click
        // that asks for them. The last showing one is taken, so nested dialogs are confirmed top
        // first.
        var dialog: DialogFragment? = null
        TestBackend.waitFor {
            dialog = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull { it.dialog?.isShowing == true }
            dialog != null
        }
        // tv_confirm comes from the lib module's R, so this works only for dialogs whose layout
        // holds that id.
        dialog!!.dialog!!.findViewById<View>(com.jallalia.lib.R.id.tv_confirm).performClick()
    }

    @Test
    fun walletHomeShowsTheBalanceAndGatesTopUpByVip() {
        // status 200 with balance 1234 is an opened wallet; the screen shows the balance divided
        // by 100, as 12.34. The user has no vip field.
        start("""[{"user_id":7,"wallet_id":"W7","status":200,"balance":1234,"user_name":"张三","id_card_no":"11010519491231002X"}]""")
        // the user's own page (the Mine tab of the main screen) holds the way in
        val main = ActivityUtils.getTopActivity() as MainActivity
        // The Mine tab is selected first, so tv_wallet belongs to the page that is shown.
        main.findViewById<View>(com.jallalia.entry.R.id.tab_mine).performClick()
        main.findViewById<View>(com.jallalia.entry.R.id.tv_wallet).performClick()
        // Only create() runs here, so the assertion below sees the balance view before start and
        // resume; the rest of the lifecycle follows in the next statements.
        val screen = Robolectric.buildActivity(UserWalletActivity::class.java, TestBackend.waitForStarted(UserWalletActivity::class.java)).create()
        // masked until the wallet's answer is in
        assertTrue(text(screen.get(), R.id.btv_balance).contains("*****"))
        val home = screen.start().postCreate(null).resume().visible().get()
        // The balance arrives asynchronously: 1234 → "12.34".
        TestBackend.waitFor { text(home, R.id.btv_balance).contains("12.34") }
        // a7 is no VIP: top-up stops at the VIP gate
        home.findViewById<View>(R.id.tv_recharge).performClick()
        // Confirms the VIP dialog; the null next-started activity then shows that neither the tap
        // nor the confirm opened a top-up screen.
        confirmDialog(home)
        assertEquals(null, org.robolectric.Shadows.shadowOf(home).nextStartedActivity)
    }

    @Test
    fun pullingTheHomeReloadsTheBalanceAndTheMailDot() {
        // User 8 holds one group packet of 250 split into a single part, so grabbing it adds all
        // 250 to user 7.
        start("""[{"user_id":7,"wallet_id":"W7","status":200,"balance":1234,"user_name":"张三","id_card_no":"11010519491231002X"},
            {"user_id":8,"packets":[{"order_no":"R8-1","group_id":100,"packet_type":2,"amount":250,"parts":[250],"create_time":${System.currentTimeMillis()}}]}]""")
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        val home = open(UserWalletActivity::class.java)
        TestBackend.waitFor { text(home, R.id.btv_balance).contains("12.34") }
        assertEquals(View.GONE, home.findViewById<View>(R.id.v_mail_red).visibility)
        // meanwhile a7 takes b8's group packet (2.50) and a wallet mail comes in
        var taken = false
        // The number is passed as it stands; the success callback only sets taken. The test waits
        // for it before refreshing, so the server balance already includes the packet.
        com.jallalia.lib.red.http.RedSocketApi.sxOpenCoinsRed(800001).setOnSuss { _, _ -> taken = true }
        // An unread mail in the local database is what the refresh should turn into the visible
        // red dot.
        MailDBManager().createMail(BeanDBMail(1, "Red packet", "2.50", send_time = 1))
        TestBackend.waitFor { taken }
        // autoRefresh fires the refresh listener just as pulling the list down does.
        home.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // 1234 + 250 = 1484, shown as "14.84"; both the balance and the dot must change on the
        // same refresh.
        TestBackend.waitFor { text(home, R.id.btv_balance).contains("14.84") && home.findViewById<View>(R.id.v_mail_red).visibility == View.VISIBLE }
    }

    @Test
    fun aWalletToBeUpgradedIsUpgradedOnceTheAgreementIsAccepted() {
        // status 201 without a balance puts the wallet route onto the auth screen with the upgrade
        // text.
        start("""[{"user_id":7,"wallet_id":"W7","status":201,"user_name":"张三","id_card_no":"11010519491231002X"}]""")
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        val auth = open(AuthWalletActivity::class.java)
        assertEquals(auth.getString(R.string.red_wallet_up_des), text(auth, R.id.tv_w_des))
        // the agreement not accepted: nothing is sent
        auth.findViewById<Button>(R.id.bt_confirm).performClick()
        // Without the agreement box ticked, the only result is this toast.
        assertEquals(auth.getString(R.string.red_wallet_read_des), ShadowToast.getTextOfLatestToast())
        auth.findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
        auth.findViewById<Button>(R.id.bt_confirm).performClick()
        // The app starts the home only after the upgrade answer, so opening it here orders the
        // server check after the upgrade.
        open(UserWalletActivity::class.java)
        assertTrue(server.wallet(7)!!.contains("\"status\":200"))
    }

    @Test
    fun theMoWalletIsOpenedOnTheFirstVisit() {
        // An empty wallets array leaves user 7 with no record, so server.wallet(7) stays null
        // until something is written.
        start("[]")
        AroUtils.goActivity(AroConstants.ARO_MO_WALLET)
        open(WalletActivity::class.java)
        // A first visit alone is enough to write mo_open for the user.
        assertTrue(server.wallet(7)!!.contains("\"mo_open\":true"))
    }

    @Test
    fun openingTheWalletChecksTheRealNameAndIdNumber() {
        start("[]")
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        val auth = open(AuthWalletActivity::class.java)
        assertEquals(auth.getString(R.string.red_wallet_open_des), text(auth, R.id.tv_w_des))
        // Takes every ClickableSpan in the agreement text; the first is expected to open the web
        // screen with the service page.
        val links = (auth.findViewById<TextView>(R.id.btv_protocol).text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links[0].onClick(auth.findViewById(R.id.btv_protocol))
        assertTrue(TestBackend.waitForStarted(WebDefActivity::class.java).getStringExtra(WebDefActivity.EXTRA_URL)!!.contains("/sy-service"))
        auth.findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
        auth.findViewById<Button>(R.id.bt_confirm).performClick()
        val form = open(RealNameAuthActivity::class.java)
        // a name not in Chinese characters: nothing is sent
        form.findViewById<EditText>(R.id.et_real_name).setText("Zhang San")
        // The name check is what fails here: the same number passes later.
        form.findViewById<EditText>(R.id.et_id_card).setText("11010519491231002x")
        form.findViewById<Button>(R.id.bt_confirm).performClick()
        assertEquals(form.getString(R.string.red_auth_error_name), text(form, R.id.tv_warning))
        form.findViewById<EditText>(R.id.et_real_name).setText("张三")
        // Keeps the valid name, so only the ID number can cause this second warning.
        form.findViewById<EditText>(R.id.et_id_card).setText("110105194912310021")
        form.findViewById<Button>(R.id.bt_confirm).performClick()
        // the check character is wrong: nothing is sent
        assertEquals(form.getString(R.string.red_auth_error_no), text(form, R.id.tv_warning))
        // Neither rejected form reached the server, so the user still has no record.
        assertEquals(null, server.wallet(7))
        // A lowercase final x is accepted; it matches the seeded uppercase form of the number.
        form.findViewById<EditText>(R.id.et_id_card).setText("11010519491231002x")
        form.findViewById<Button>(R.id.bt_confirm).performClick()
        open(UserWalletActivity::class.java)
        // The wallet JSON doubles as the failure message, so a failed run shows what the server
        // stored.
        assertTrue(server.wallet(7)!!, server.wallet(7)!!.contains("\"user_name\":\"张三\"") && server.wallet(7)!!.contains("\"status\":200"))
    }

    @Test
    fun clearingTheLocalBillRecordsFromTheHomeMenu() {
        // balance 0, with one local bill mail below, so the clearing has a row to delete.
        start("""[{"user_id":7,"wallet_id":"W7","status":200,"balance":0,"user_name":"张三","id_card_no":"11010519491231002X"}]""")
        MailDBManager().createMail(BeanDBMail(1, "Transfer received", "10.00", send_time = 1))
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        val home = open(UserWalletActivity::class.java)
        // The action bar's more button starts the clearing through a confirm dialog.
        home.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.performClick()
        confirmDialog(home)
        // The second call polls again and taps the dialog that the first confirm opened.
        confirmDialog(home)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == home.getString(R.string.red_bill_del_complete) }
        // The mail table itself is emptied, not only the list.
        assertEquals(0, MailDBManager().getAllMails().size)
    }

    @Test
    fun walletMailIsListedMarkedReadAndOpened() {
        // Two unread mails; id 1 has the later send_time.
        start("""[{"user_id":7,"wallet_id":"W7","status":200,"user_name":"张三","id_card_no":"11010519491231002X",
            "mails":[{"id":1,"title":"Top-up","content":"<p>10.00</p>","send_time":2},{"id":2,"title":"Transfer","content":"5.00","send_time":1}]}]""")
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        open(UserWalletActivity::class.java).findViewById<View>(R.id.tv_mail).performClick()
        val list = open(MailListActivity::class.java)
        val rows = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.xRecyclerView)
        // Waits until both mails are stored locally as unread and the adapter holds at least two
        // items.
        TestBackend.waitFor { MailDBManager().getUnreadMailCount() == 2 && rows.adapter!!.itemCount >= 2 }
        // Under Robolectric the list has no size until it is measured, and view holders exist only
        // after layout.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        // The title asserted below shows which mail sits at adapter position 1.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val mail = TestBackend.waitForStarted(MailDetailActivity::class.java).getSerializableExtra("extraData") as BeanDBMail
        assertEquals("Top-up", mail.title)
        // Exactly one read_status of 1 on the server: opening one mail marks only that mail as
        // read.
        TestBackend.waitFor { Regex("\"read_status\":1").findAll(server.wallet(7)!!).count() == 1 }
        // The list's more button marks every remaining mail as read on the server and in the local
        // count.
        list.findViewById<com.jallalia.lib.widget.CusAppActionLayout>(R.id.caal_parent).more.performClick()
        TestBackend.waitFor { !server.wallet(7)!!.contains("\"read_status\":0") }
        assertEquals(0, MailDBManager().getUnreadMailCount())
    }

    /**
     * Lays out a 1080×1920 list so its child views exist; id defaults to the bill list.
     */
    private fun rows(a: Activity, id: Int = R.id.xRecyclerView): androidx.recyclerview.widget.RecyclerView =
        a.findViewById<androidx.recyclerview.widget.RecyclerView>(id).apply {
            // laid out by hand only while the screen has not laid it out itself
            if (width == 0) {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }
        }

    /** The texts of the list's rows that show a title. */
    private fun titles(list: androidx.recyclerview.widget.RecyclerView) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_amount)?.text?.toString() }

    /**
     * A bill one hour old; INCREASE with amount 1000 lists as "+10.00". A new test instance per
     * test gives each test a fresh timestamp.
     */
    private val aBill = """{"id":101,"wallet":0,"trade_type":"WEBOX_RECHARGE","direction":"INCREASE","amount":1000,"balance":1000,"create_time":${System.currentTimeMillis() - 3_600_000}}"""

    @Test
    fun billsListByKindOpenTheDetailAndAreDeleted() {
        start("""[{"user_id":7,"wallet_id":"W7","status":200,"balance":1000,"user_name":"张三","id_card_no":"11010519491231002X","bills":[$aBill]}]""")
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        open(UserWalletActivity::class.java).findViewById<View>(R.id.tv_bill).performClick()
        val list = open(com.jallalia.lib.red.ui.wallet.bill.NewBillListActivity::class.java)
        TestBackend.waitFor { titles(rows(list)) == listOf("+10.00") }
        // the list may lay its rows out again (a refresh's answer), so each is looked for until it stands
        var row: View? = null
        // Children are read again on every poll, so a row replaced by a later layout is not the
        // one clicked.
        TestBackend.waitFor { row = rows(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }.firstOrNull { it.findViewById<View>(R.id.tv_amount) != null }; row != null }
        row!!.performClick()
        val detail = open(com.jallalia.lib.red.ui.wallet.bill.NewBillDetailActivity::class.java)
        var orderNo: CusUserItem? = null
        TestBackend.waitFor {
            // Casts every child of llt_content to CusUserItem and keeps the one whose field is the
            // bill-number label.
            orderNo = detail.findViewById<ViewGroup>(R.id.llt_content).let { l -> (0 until l.childCount).map { l.getChildAt(it) as CusUserItem } }
                .firstOrNull { it.getField() == detail.getString(R.string.red_bill_no) }
            orderNo != null
        }
        // Tapping the bill-number item copies its value; "101" is the seeded bill id.
        orderNo!!.performClick()
        val clip = detail.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertEquals("101", clip)
        row!!.performLongClick()
        // The long press shows a PopupWindow; the application shadow hands back the latest one,
        // and its delete view is tapped.
        val delete = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.clDelete)
        delete.performClick()
        // The delete reaches the server: its JSON no longer holds id 101.
        TestBackend.waitFor { !server.wallet(7)!!.contains("\"id\":101") }
    }

    @Test
    fun theBillListLoadsItsNextPageAtTheBottom() {
        val now = System.currentTimeMillis()
        // 21 bills with ids 1 to 21, each one minute older than the last and each of amount 100.
        start("""[{"user_id":7,"wallet_id":"W7","status":200,"user_name":"张三","id_card_no":"11010519491231002X","bills":[${(1..21).joinToString {
            """{"id":$it,"wallet":0,"trade_type":"WEBOX_RECHARGE","direction":"INCREASE","amount":100,"create_time":${now - it * 60_000}}""" }}]}]""")
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        open(UserWalletActivity::class.java).findViewById<View>(R.id.tv_bill).performClick()
        val list = open(com.jallalia.lib.red.ui.wallet.bill.NewBillListActivity::class.java)
        // The tab fragment whose extraType argument is 0 is the one checked.
        val page = list.supportFragmentManager.fragments.filterIsInstance<com.jallalia.lib.red.ui.wallet.bill.NewBillChildFragment>()
            .first { it.requireArguments().getInt("extraType") == 0 }
        // The first page stops at 20 of the 21 bills.
        TestBackend.waitFor { page.getList()!!.size == 20 }
        // 20 a page: coming to rest at the last row asks for the next
        val rv = page.getXRecyclerView()!!
        // The list is scrolled to the last row and laid out, then told it came to rest; an idle
        // state with the last row showing requests the next page.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.onScrollStateChanged(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE)
        // 20 + 1 = 21 once the second page, holding one bill, arrives.
        TestBackend.waitFor { page.getList()!!.size == 21 }
    }

    @Test
    fun balanceHistoryWalksBackByMonth() {
        // Day 10 of the previous month, for the second bill's time.
        val last = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, -1); set(java.util.Calendar.DAY_OF_MONTH, 10) }
        // Bill 102 is a DECREASE of 300, listed as "-3.00". The bill from an hour ago stays the
        // only row of the opening month.
        start("""[{"user_id":7,"wallet_id":"W7","status":200,"balance":700,"user_name":"张三","id_card_no":"11010519491231002X","bills":[$aBill,
            {"id":102,"wallet":0,"trade_type":"WEBOX_TRANSFER","direction":"DECREASE","amount":300,"balance":700,"create_time":${last.timeInMillis}}]}]""")
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        open(UserWalletActivity::class.java).findViewById<View>(R.id.btv_balance).performClick()
        val balance = open(com.jallalia.lib.red.ui.wallet.bill.BalanceActivity::class.java)
        TestBackend.waitFor { titles(rows(balance, R.id.rv_balance)) == listOf("+10.00") }
        // fl_time opens the month picker as a DialogFragment tagged DatePickerFragment.
        balance.findViewById<View>(R.id.fl_time).performClick()
        var picker: DialogFragment? = null
        TestBackend.waitFor { picker = balance.supportFragmentManager.findFragmentByTag("DatePickerFragment") as? DialogFragment; picker?.dialog != null }
        val dialog = picker!!.dialog as android.app.AlertDialog
        // Collects NumberPickers depth-first in view order. The destructuring takes the first two
        // as year and month, so it relies on that order in the dialog.
        fun pickers(v: View): List<android.widget.NumberPicker> = when (v) {
            is android.widget.NumberPicker -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) }
            else -> emptyList()
        }
        val (year, month) = pickers(dialog.window!!.decorView)
        year.value = last.get(java.util.Calendar.YEAR)
        // Calendar.MONTH counts from 0 and the picker from 1: a MONTH of 2 is set as 3.
        month.value = last.get(java.util.Calendar.MONTH) + 1
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // After the pick, only last month's bill is listed.
        TestBackend.waitFor { titles(rows(balance, R.id.rv_balance)) == listOf("-3.00") }
    }

    @Test
    fun moWalletLeadsToThePaymentSettings() {
        // An opened mo wallet with mo_balance 500, shown as "5.00", and one income bill of 500.
        start("""[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7","mo_balance":500,
            "bills":[{"id":201,"wallet":1,"trade_type":"Top-up","direction":"INCREASE","amount":500,"create_time":1}]}]""")
        AroUtils.goActivity(AroConstants.ARO_MO_WALLET)
        val home = open(WalletActivity::class.java)
        TestBackend.waitFor { text(home, R.id.btv_balance).contains("5.00") }
        // its records, by kind (the income tab first)
        home.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.performClick()
        val bills = open(com.jallalia.lib.red.ui.wallet.bill.BillListActivity::class.java)
        TestBackend.waitFor { titles(rows(bills)) == listOf("+5.00") }
        // Returns to the home, which is still alive, to open the payment settings.
        home.findViewById<View>(R.id.tv_pwd_set).performClick()
        val settings = open(PaymentSettingsActivity::class.java)
        val item = settings.findViewById<CusUserItem>(R.id.item_modify_pwd)
        // Without pay_pwd in the record, the item offers to set a password.
        TestBackend.waitFor { item.getField() == "设置支付密码" }
        // a7 has a phone: setting the password goes on to its screen
        item.performClick()
        // This call is the check: the set-password screen has to be started.
        TestBackend.waitForStarted(com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity::class.java)
    }
    @Test
    fun withAPayPasswordThePaymentSettingsOfferItsRetrieval() {
        // With pay_pwd present, the settings item switches to changing the password.
        start("""[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7","pay_pwd":"e10adc3949ba59abbe56e057f20f883e"}]""")
        AroUtils.goActivity(AroConstants.ARO_MO_WALLET)
        open(WalletActivity::class.java).findViewById<View>(R.id.tv_pwd_set).performClick()
        val settings = open(PaymentSettingsActivity::class.java)
        TestBackend.waitFor { settings.findViewById<CusUserItem>(R.id.item_modify_pwd).getField() == "修改支付密码" }
        settings.findViewById<View>(R.id.item_retrieve_pay_pwd).performClick()
        // The retrieval row starts the same set-password screen, with retrieve true.
        assertTrue(TestBackend.waitForStarted(com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity::class.java).getBooleanExtra("retrieve", false))
    }

    @Test
    fun bothIdPhotosAreUploadedAndShowAsUploaded() {
        start("""[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7"}]""")
        TestBackend.waitForUploads()
        // no screen starts AuthActivity: it is opened as its own screen
        val auth = Robolectric.buildActivity(com.jallalia.lib.red.ui.mowallet.auth.AuthActivity::class.java).setup().get()
        val row = auth.findViewById<CusUserItem>(R.id.item_identify_photo)
        // The row holds a TextView with the not-uploaded label before any photo is sent.
        assertTrue(TestBackend.find(row) { it is TextView && it.text == "未上传" } != null)
        row.performClick()
        val photos = open(com.jallalia.lib.red.ui.mowallet.auth.IdentifyPhotoActivity::class.java)
        // Media permissions are granted so the album can be opened without a permission prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        // Front side first (i = 0), then back (i = 1): each goes through the list dialog, the
        // album and a returned result.
        listOf(R.id.iv_identity_front, R.id.iv_identity_back).forEachIndexed { i, side ->
            photos.findViewById<View>(side).performClick()
            var items: DialogFragment? = null
            TestBackend.waitFor {
                items = photos.supportFragmentManager.fragments.filterIsInstance<com.jallalia.lib.widget.dialog.CenterListDialog>().lastOrNull { it.view != null }
                items != null
            }
            // the album (the camera is a device)
            items!!.requireView().findViewById<ViewGroup>(com.jallalia.lib.R.id.ll_items).getChildAt(1).performClick()
            val picker = TestBackend.waitForStarted(com.luck.picture.lib.imagepicker.AlbumPickerActivity::class.java)
            // Files of 2000 and 2001 bytes, so the two sides upload different content.
            val file = java.io.File(photos.cacheDir, "id$i.jpg").apply { writeBytes(ByteArray(2000 + i) { it.toByte() }) }
            val media = com.luck.picture.lib.entity.LocalMedia().apply { path = file.path; isCompressed = true; compressPath = file.path }
            // Delivers the picker's result to the photo screen as if the album had returned the
            // chosen LocalMedia.
            org.robolectric.Shadows.shadowOf(photos).receiveResult(picker, Activity.RESULT_OK,
                com.luck.picture.lib.PictureSelector.putIntentResult(arrayListOf(media)))
        }
        photos.findViewById<View>(R.id.btn_next).performClick()
        // The screen finishes once both uploads are accepted.
        TestBackend.waitFor { photos.isFinishing }
        // The server record now holds stored card/ paths.
        assertTrue(server.wallet(7)!!, server.wallet(7)!!.contains("card/"))
        // A newly built auth screen reads the updated state and shows the uploaded label.
        org.robolectric.Robolectric.buildActivity(com.jallalia.lib.red.ui.mowallet.auth.AuthActivity::class.java).setup().get()
            .findViewById<CusUserItem>(R.id.item_identify_photo).let { assertTrue(TestBackend.find(it) { v -> v is TextView && v.text == "已上传" } != null) }
    }

    /** a7, a VIP, with the open wallet W7 (100 yuan, pay password 135790): the home's button opens the screen. */
    private fun <T : Activity> fromHome(button: Int, cls: Class<T>): T {
        // Same resets as start; a VIP user is needed because the top-up gate stops non-VIP users.
        TestBackend.freshEventBus()
        WalletInfoUtils.instance.clearWalletData()
        // The replace adds VIP fields only if STATE holds that exact nickname text. The wepay
        // entry gives wallet W7 the pay password.
        server = TestBackend.start(TestBackend.STATE.replace("\"nickname\":\"Seven\"", "\"nickname\":\"Seven\",\"vip\":1,\"vip_expire_time\":4102444800000")
            .trimEnd().removeSuffix("}") + ""","wallets":[{"user_id":7,"wallet_id":"W7","status":200,"balance":10000,"user_name":"张三",
            "id_card_no":"11010519491231002X"}],"wepay":{"W7":{"pay_password":"135790"}}}""")
        TestBackend.signIn()
        AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN)
        val home = open(UserWalletActivity::class.java)
        // 10000 shown as "100.00" proves the seeded wallet is loaded before the button is tapped.
        TestBackend.waitFor { text(home, R.id.btv_balance).contains("100.00") }
        home.findViewById<View>(button).performClick()
        return open(cls)
    }

    /** The pay SDK's checkout counter takes the pay password; money moving out of the app is refused unpaid; the user gives up. */
    private fun payUnpaid() {
        val pay = open(com.fenretix.sdk.wepay.features.payment.CheckoutCounterActivity::class.java)
        val keyboard = pay.findViewById<ViewGroup>(com.fenretix.sdk.wepay.R.id.keyboardView)
        TestBackend.waitFor { keyboard.isShown }
        // For each digit of the password, taps the keypad Button whose text is that digit; every
        // keypad child is cast to Button.
        for (d in "135790") (0 until keyboard.childCount).map { keyboard.getChildAt(it) as Button }.first { it.text == d.toString() }.performClick()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "unpaid: payments are not available" }
        // Closing the counter raises an AlertDialog; its negative button gives up the payment.
        pay.findViewById<View>(com.fenretix.sdk.wepay.R.id.closeBtn).performClick()
        TestBackend.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
    }

    @Test
    fun topUpFromTheHomeEndsUnpaidOnTheCheckoutCounter() {
        val screen = fromHome(R.id.tv_recharge, RechargeActivity::class.java)
        // 100 is within the 1000.00 limit, so the pay button can be used.
        screen.findViewById<EditText>(R.id.et_amount).setText("100")
        screen.findViewById<View>(R.id.bt_pay).performClick()
        payUnpaid()
        var dialog: DialogFragment? = null
        // After giving up, the screen reports the failure in a ConfirmDialog whose title is
        // checked.
        TestBackend.waitFor { dialog = screen.supportFragmentManager.fragments.filterIsInstance<com.jallalia.lib.widget.dialog.ConfirmDialog>().lastOrNull { it.view != null }; dialog != null }
        assertEquals("Top-up failed", dialog!!.requireView().findViewById<TextView>(com.jallalia.lib.R.id.tv_title).text.toString())
        // The seeded 10000 is untouched: nothing was paid.
        assertTrue(server.wallet(7)!!.contains("\"balance\":10000"))
    }

    @Test
    fun aTopUpAboveTheWalletsLimitIsRefusedOnTheScreen() {
        val screen = fromHome(R.id.tv_recharge, RechargeActivity::class.java)
        // 1500 exceeds the 1000.00 limit, so the screen flags it and disables pay before any
        // request.
        screen.findViewById<EditText>(R.id.et_amount).setText("1500")
        assertEquals("At most 1000.00 yuan", text(screen, R.id.tv_tag))
        assertFalse(screen.findViewById<View>(R.id.bt_pay).isEnabled)
    }

    @Test
    fun withdrawalFromTheHomeShowsItsFeeAndEndsUnpaid() {
        val screen = fromHome(R.id.tv_withdraw, WithdrawActivity::class.java)
        // 50 × 0.6% = 0.30, plus 2 gives a fee of 2.30, leaving 50 − 2.30 = 47.70 for the card.
        screen.findViewById<EditText>(R.id.et_amount).setText("50")
        // below 100 yuan the fee is 0.6% and 2 yuan
        assertEquals("Confirm (47.70 yuan to the card)", text(screen, R.id.bt_withdraw))
        screen.findViewById<View>(R.id.bt_withdraw).performClick()
        // A confirm dialog comes between the withdraw button and the checkout counter.
        confirmDialog(screen)
        payUnpaid()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "Cancelled by the user" }
        // Giving up leaves the balance at the seeded 10000.
        assertTrue(server.wallet(7)!!.contains("\"balance\":10000"))
    }
}
