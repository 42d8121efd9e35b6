/*
 * Robolectric tests that drive the wallet's transfer, receipt and pay-password screens against a
 * StubServer seeded with JSON state, then check the balances the server keeps. Each test seeds the
 * server through start or startFirstWallets, builds each screen it reaches from the intent that
 * TestBackend.waitForStarted hands back, and polls with TestBackend.waitFor because loading
 * happens asynchronously. Amounts in the seeded state and in the server's wallets are in cents, so
 * 10000 is 100.00 yuan. The chat test adds a second socket client, kept in peer, that tearDown
 * disconnects before TestBackend.endIm closes the server.
 */
package com.jallalia.lib.red

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.red.ui.mowallet.WalletActivity
import com.jallalia.module.im.ui.chat.ChatActivity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jallalia.TestBackend
import com.jallalia.TestBackend.find
import com.jallalia.TestBackend.rows
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import com.jallalia.lib.red.ui.wallet.transfer.NewReceiptDetailActivity
import com.jallalia.lib.red.ui.wallet.transfer.NewTransferActivity
import com.jallalia.lib.red.ui.wallet.transfer.TransferStatusActivity
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TransferTest {

    /**
     * Set by start or startFirstWallets, and read by the assertions and by tearDown.
     */
    private lateinit var server: StubServer

    /**
     * Set only by the chat test; it stays null elsewhere, so the safe call in tearDown skips the
     * disconnect.
     */
    private var peer: TestBackend.Peer? = null

    @After
    fun tearDown() {
        peer?.socket?.disConnect()
        TestBackend.endIm(server)
    }

    /** a7's mo wallet: 100.00 yuan, pay password 123456 (its MD5); a8's is open and empty. */
    private fun start(more: String = "") {
        // a first wallet read by an earlier test would take the transfers its way
        com.jallalia.lib.red.utils.WalletInfoUtils.instance.clearWalletData()
        // Trimming STATE and dropping its closing brace reopens the JSON object, so the wallets,
        // and then more, are added as further top-level keys before the brace is put back; more
        // must therefore begin with a comma.
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") +
            ""","wallets":[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7","mo_balance":10000,"pay_pwd":"e10adc3949ba59abbe56e057f20f883e"},
            {"user_id":8,"mo_open":true,"mo_wallet_id":"M8","mo_balance":0}]$more}""")
        // Signing in comes after the server is seeded, so the session sees these wallets.
        TestBackend.signIn()
    }

    @Test
    fun aTransferToAFriendIsPaidWithThePayPassword() {
        // Pay password 123456 and a balance of 10000 cents, from start.
        start()
        // as WalletClient.goCreateSingleTransfer opens it for the mo wallet
        val transfer = Robolectric.buildActivity(NewTransferActivity::class.java,
            Intent().putExtra("extraId", 8L).putExtra("extraStatus", true)).setup().get()
        val amount = transfer.findViewById<EditText>(R.id.et_amount)
        val confirm = transfer.findViewById<View>(R.id.bt_confirm)
        // over one transfer's limit (20000 yuan): told, and the button stays off
        TestBackend.waitFor {
            // The text is set again on every poll until the limit warning appears, so the check
            // passes once the screen has loaded its limits.
            amount.setText("30000")
            transfer.findViewById<TextView>(R.id.tv_warning).text.toString() == "One payment may not be over 20000.00 yuan"
        }
        assertFalse(confirm.isEnabled)

        // At or under the limit the warning clears and the button turns on.
        amount.setText("5.20")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        var dialog: DialogFragment? = null
        TestBackend.waitFor {
            // A DialogFragment counts only once its view exists, because showing it is
            // asynchronous and requireView would throw before then.
            dialog = transfer.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.view != null }
            dialog != null
        }
        assertEquals("5.20", dialog!!.requireView().findViewById<TextView>(R.id.tv_yuan).text.toString())
        // Nothing is pressed after the six digits are typed; the test goes straight to waiting for
        // the status screen, so entering the password is what submits the payment.
        dialog!!.requireView().findViewById<EditText>(R.id.et_password).setText("123456")

        // Robolectric does not launch the started activity, so the test builds it from the intent
        // that was captured.
        val status = Robolectric.buildActivity(TransferStatusActivity::class.java,
            TestBackend.waitForStarted(TransferStatusActivity::class.java)).setup().get()
        assertTrue(status.findViewById<TextView>(R.id.tv_intro).text.toString().contains("5.20"))
        assertTrue(transfer.isFinishing)
        // 10000 − 520 (5.20 yuan) = 9480.
        assertTrue(server.wallet(7)!!.contains("\"mo_balance\":9480"))
    }

    @Test
    fun aScannedTransferCodePaysItsPayee() {
        start()
        // the scanner's transfer link names the payee; the screen has no chat id
        com.jallalia.lib.arouter.AroUtils.goScanResultActivity(server.baseUrl() + "/transfer/link?user_id=8")
        // The scan result screen must be set up so it can hand the link on to the transfer screen.
        Robolectric.buildActivity(com.jallalia.module.im.ui.ScanReActivity::class.java,
            TestBackend.waitForStarted(com.jallalia.module.im.ui.ScanReActivity::class.java)).setup()
        val transfer = Robolectric.buildActivity(NewTransferActivity::class.java,
            TestBackend.waitForStarted(NewTransferActivity::class.java)).setup().get()
        // This tag text shows the screen has resolved the payee from the link.
        TestBackend.waitFor { transfer.findViewById<TextView>(R.id.tv_tag).text.toString() == "Amount to pay" }
        transfer.findViewById<EditText>(R.id.et_amount).setText("1")
        transfer.findViewById<View>(R.id.bt_confirm).performClick()
        var dialog: DialogFragment? = null
        TestBackend.waitFor {
            dialog = transfer.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.view != null }
            dialog != null
        }
        dialog!!.requireView().findViewById<EditText>(R.id.et_password).setText("123456")
        TestBackend.waitForStarted(TransferStatusActivity::class.java)
        // Entering "1" moves 100 cents: 10000 − 100 = 9900.
        assertTrue(server.wallet(7)!!.contains("\"mo_balance\":9900"))
    }

    /** The receipt of a transfer of 3.00 from a8 to a7 not taken yet, as WalletClient.openMoTransfer opens it from the chat's transfer message. */
    private fun heldTransferReceipt(): NewReceiptDetailActivity {
        // Status 1 in the server state together with extraStatus 0 in the intent makes a transfer
        // that is still held; create_time is now, so it has not expired.
        start(""","transfers":[{"order_no":"1000001","sender_id":8,"receiver_id":7,"amount":300,"status":1,
            "create_time":${System.currentTimeMillis()}}]""")
        // extraType true selects the mo wallet's receipt path; the first-wallet receipt test
        // passes false.
        return Robolectric.buildActivity(NewReceiptDetailActivity::class.java, Intent()
            .putExtra("extraValue", "1000001").putExtra("extraStatus", 0).putExtra("extraType", true)).setup().get()
    }

    @Test
    fun theReceiverTakesATransferOnItsReceipt() {
        val receipt = heldTransferReceipt()
        val take = receipt.findViewById<View>(R.id.bt_confirm)
        // The take button only shows once the receipt has loaded the held transfer.
        TestBackend.waitFor { take.visibility == View.VISIBLE }
        take.performClick()
        TestBackend.waitFor { receipt.findViewById<TextView>(R.id.tv_status).text.startsWith("Received") }
        // 10000 + 300 = 10300 in a7's wallet.
        assertTrue(server.wallet(7)!!.contains("\"mo_balance\":10300"))
        // Once the transfer is taken the button is hidden, so it cannot be taken twice.
        assertEquals(View.GONE, take.visibility)
    }

    @Test
    fun theReceiverReturnsATransferToItsSender() {
        val receipt = heldTransferReceipt()
        val back = receipt.findViewById<View>(R.id.tv_return)
        TestBackend.waitFor { back.visibility == View.VISIBLE }
        // Returning a transfer asks for confirmation in a dialog first.
        back.performClick()
        var confirm: DialogFragment? = null
        TestBackend.waitFor {
            confirm = receipt.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.view != null }
            confirm != null
        }
        confirm!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        TestBackend.waitFor { receipt.findViewById<TextView>(R.id.tv_status).text.startsWith("Returned") }
        // back on the sender's balance; the receiver's stays
        assertTrue(server.wallet(8)!!.contains("\"mo_balance\":300"))
        assertTrue(server.wallet(7)!!.contains("\"mo_balance\":10000"))
        assertEquals(View.GONE, back.visibility)
    }

    /** a7's and a8's first wallets open, a7's with 100.00 yuan and a pay SDK password; then read as the chat reads them. */
    private fun startFirstWallets(more: String = "") {
        com.jallalia.lib.red.utils.WalletInfoUtils.instance.clearWalletData()
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") +
            ""","wallets":[{"user_id":7,"wallet_id":"W7","status":200,"balance":10000,"user_name":"Zhang San"},
            {"user_id":8,"wallet_id":"W8","status":200,"user_name":"Li Si"}],"wepay":{"W7":{"pay_password":"135790"}}$more}""")
        TestBackend.signIn()
        // Starts at -1 so that any result other than 1 keeps the wait going.
        var ready = -1
        // Reads the wallets through WalletClient before any screen opens them.
        WalletClient.instance.init(RuntimeEnvironment.getApplication()) { ready = it }
        TestBackend.waitFor { ready == 1 }
    }

    @Test
    fun aFirstWalletsTransferGoesToThePaySdksCheckoutCounter() {
        startFirstWallets()
        // as WalletClient.goCreateSingleTransfer opens it for the first wallet
        val transfer = Robolectric.buildActivity(NewTransferActivity::class.java,
            Intent().putExtra("extraId", 8L).putExtra("extraValue", 1)).setup().get()
        // The tag switches to this string once the payee and limits have loaded.
        TestBackend.waitFor { transfer.findViewById<TextView>(R.id.tv_tag).text.toString() == transfer.getString(R.string.red_transfer_amount) }
        transfer.findViewById<EditText>(R.id.et_amount).setText("5.20")
        transfer.findViewById<View>(R.id.bt_confirm).performClick()
        // paid there (and answered unpaid: PaySdkTest); nothing has moved yet
        TestBackend.waitForStarted(com.fenretix.sdk.wepay.features.payment.CheckoutCounterActivity::class.java)
        // W7 still holds 10000 cents, because the payment is left to the checkout counter.
        assertTrue(server.wallet(7)!!.contains("\"balance\":10000"))
    }

    @Test
    fun theReceiverTakesAFirstWalletsTransferOnItsReceipt() {
        // The held transfer is keyed by request_id 5, and the intent below passes it as the string
        // "5".
        startFirstWallets(""","sx_transfers":[{"request_id":5,"sender_id":8,"receiver_id":7,"amount":300,
            "create_time":${System.currentTimeMillis()}}]""")
        // as WalletClient.openSingTransfer opens it from the transfer's bubble
        val receipt = Robolectric.buildActivity(NewReceiptDetailActivity::class.java, Intent()
            .putExtra("extraValue", "5").putExtra("extraStatus", 0).putExtra("extraType", false)).setup().get()
        val take = receipt.findViewById<View>(R.id.bt_confirm)
        TestBackend.waitFor { take.visibility == View.VISIBLE }
        take.performClick()
        TestBackend.waitFor { receipt.findViewById<TextView>(R.id.tv_status).text.startsWith("Received") }
        // 10000 + 300 = 10300, checked in the first wallet's balance field.
        assertTrue(server.wallet(7)!!.contains("\"balance\":10300"))
    }

    @Test
    fun thePayPasswordIsChangedAfterTheOldOneIsChecked() {
        start()
        // the wallet as the payment settings read it: a pay password is set, so the screen modifies it
        WalletClientV2.getInstance().initWallet()
        TestBackend.waitFor { WalletInfoUtilsV2.getInstance().hasSetPayPwd() }
        val screen = Robolectric.buildActivity(SetPayPwdActivity::class.java).setup().get()
        fun field(id: Int) = screen.findViewById<EditText>(id)
        // Before the old password is entered, the screen shows only that field.
        TestBackend.waitFor { field(R.id.et_old_pwd)?.visibility == View.VISIBLE }
        field(R.id.et_old_pwd).setText("123456")
        // Entering the correct old password reveals the new-password field.
        TestBackend.waitFor { field(R.id.et_pwd).visibility == View.VISIBLE }
        // consecutive digits are too easy: refused before it is asked again
        field(R.id.et_pwd).setText("456789")
        // The toast text is compared exactly, so any change to this message breaks the test.
        assertEquals("密码过于简单，不可为连续数字或重复数字", ShadowToast.getTextOfLatestToast())
        // The confirm field stays hidden, which shows the weak password was refused.
        assertEquals(View.GONE, field(R.id.et_confirm_pwd).visibility)
        field(R.id.et_pwd).setText("135790")
        field(R.id.et_confirm_pwd).setText("135790")
        // Matching entries of 135790 save the password and close the screen.
        TestBackend.waitFor { screen.isFinishing }
        // kept as its MD5
        assertTrue(server.wallet(7)!!.contains("\"pay_pwd\":\"${com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString("135790").lowercase()}\""))
    }

    @Test
    fun aTransferPaidFromTheChatReachesTheFriendWhoTakesOneFromItsBubble() {
        // Gives the chat a fresh event bus, so it does not get events registered by earlier tests.
        TestBackend.freshEventBus()
        start(""","transfers":[{"order_no":"1000001","sender_id":8,"receiver_id":7,"amount":300,"status":1,
            "create_time":${System.currentTimeMillis()}}]""")
        // The chat needs a8's friend info before it can offer a transfer.
        TestBackend.waitFor { IMFriendsManager.getInstance().getFriendInfo(8) != null }
        // Assigned to peer so that tearDown disconnects bob even when an assertion fails.
        val bob = TestBackend.Peer("t8").also { peer = it }
        // The class name is set on the intent along with the conversation id and type the chat
        // reads.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().setClassName("com.jallalia.entry", ChatActivity::class.java.name)
            .apply { setExtraId(8L); setExtraType(IMConversationType.Single) }).setup().get()
        chat.findViewById<View>(com.jallalia.module.im.R.id.btn_more).performClick()
        chat.findViewById<View>(com.jallalia.module.im.R.id.btn_transfer).performClick()
        // the first transfer to a friend shows the safety tip; then the mo wallet opens and goes on to the transfer
        var tip: DialogFragment? = null
        TestBackend.waitFor {
            tip = chat.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.view != null }
            tip != null
        }
        tip!!.requireView().findViewById<View>(R.id.btn_right).performClick()
        // WalletActivity is set up so that it goes on to start the transfer screen.
        Robolectric.buildActivity(WalletActivity::class.java, TestBackend.waitForStarted(WalletActivity::class.java)).setup()
        val transfer = Robolectric.buildActivity(NewTransferActivity::class.java,
            TestBackend.waitForStarted(NewTransferActivity::class.java)).setup().get()
        // the payee and the limits come first
        TestBackend.waitFor { transfer.findViewById<TextView>(R.id.tv_tag).text.toString() == transfer.getString(R.string.red_transfer_amount) }
        transfer.findViewById<EditText>(R.id.et_amount).setText("5.20")
        transfer.findViewById<View>(R.id.bt_confirm).performClick()
        var dialog: DialogFragment? = null
        TestBackend.waitFor {
            dialog = transfer.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.view != null }
            dialog != null
        }
        dialog!!.requireView().findViewById<EditText>(R.id.et_password).setText("123456")
        // the bubble reaches bob
        val got = bob.next(WSEnum.opMsgReceive).getAsJsonObject("data")
        // 1029 is the type of the transfer bubble, the same type bobs bubbles use below.
        assertEquals(1029, got.get("type").asInt)
        // The amount is 520 cents; the message body is printed if the check fails.
        assertTrue(got.get("msg").asString, got.get("msg").asString.contains("\"amount\":520"))

        // bob's transfer 1000001 comes to a7 as its bubble; its receipt is opened from it and taken
        /** Bob sends a7 a transfer bubble (1029) with this body. */
        fun bubbleFromBob(body: String) = bob.socket.send(WSEnum.opMsgSend.op, JsonObject().apply {
            // Addressed to a7 as a single chat, with the bubble body nested as a string in msg.
            addProperty("id", "7"); addProperty("msgType", IMConversationType.Single.type)
            add("data", JsonObject().apply { addProperty("type", 1029); addProperty("msg", body) })
        }.toString(), 3)
        // Status 0 makes this a held transfer of 300 cents, order 1000001, which matches the
        // transfer seeded above.
        bubbleFromBob("""{"status":0,"orderNo":"1000001","amount":300}""")
        var bubble: View? = null
        TestBackend.waitFor {
            // 300 cents is shown as ¥3.00; rows gives the chat's message rows and find searches
            // each for that text.
            bubble = rows(chat).firstNotNullOfOrNull { find(it) { v -> v is TextView && v.text == "¥3.00" } }
            bubble != null
        }
        // Walks up from the amount's text to the nearest ancestor with a click listener, which is
        // what opens the receipt.
        generateSequence(bubble) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val receipt = Robolectric.buildActivity(NewReceiptDetailActivity::class.java,
            TestBackend.waitForStarted(NewReceiptDetailActivity::class.java)).setup().get()
        val take = receipt.findViewById<View>(R.id.bt_confirm)
        TestBackend.waitFor { take.visibility == View.VISIBLE }
        take.performClick()
        // 10000 − 520 paid + 300 taken = 9780.
        TestBackend.waitFor { server.wallet(7)!!.contains("\"mo_balance\":9780") }

        // a bubble of a taken transfer says so
        bubbleFromBob("""{"status":1,"orderNo":"1000002","amount":100}""")
        // The bubble should show the received text, which is checked in any row because its
        // position is not fixed.
        TestBackend.waitFor { rows(chat).any { find(it) { v -> v is TextView && v.text == chat.getString(R.string.red_received) } != null } }
    }


}
