/*
 * Drives the wallet's bank card and pay password screens with Robolectric, against a StubServer
 * whose state each test extends from TestBackend.STATE with wallets and optional bank cards. The
 * helpers find dialogs anywhere in the fragment tree, force RecyclerViews to lay out their rows,
 * and chain the delete and pay-password steps that several tests share. Each tap waits with
 * TestBackend.waitFor on a visible effect before the next one. Results are checked on screen,
 * through texts, toasts and activity results, and also in the wallet JSON the server keeps.
 */
package com.jallalia.lib.red

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.TestBackend
import com.jallalia.TestBackend.find
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.bank.ChooseBankCardFragment
import com.jallalia.lib.red.ui.mowallet.bank.MyBankActivity
import com.jallalia.lib.red.ui.mowallet.withdraw.WalletWithdrawActivity
import com.jallalia.lib.red.ui.mowallet.selector.BankCardSelectorActivity
import com.jallalia.lib.red.ui.wallet.setting.WalletSettingActivity
import com.jallalia.lib.red.ui.wallet.setting.findpwd.FindPwdActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.module.setting.ui.pwd.SetPwdActivity
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BankCardTest {

    /**
     * Set by start or by the tests that build their own state; tearDown expects it to be set.
     */
    private lateinit var server: StubServer

    @After
    fun tearDown() {
        TestBackend.endIm(server)
    }

    /** a7's mo wallet with pay password 123456 (its MD5), and cards if given. */
    private fun start(cards: String = "") {
        // STATE's closing brace is stripped, so the wallets key goes inside the same top-level
        // object, and so does bank_cards when cards is non-empty, before the brace is put back.
        // With cards empty the state has no bank_cards key at all.
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") +
            ""","wallets":[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7","mo_balance":10000,"pay_pwd":"e10adc3949ba59abbe56e057f20f883e"}]
            ${if (cards.isEmpty()) "" else ""","bank_cards":{"7":[$cards]}"""}}""")
        TestBackend.signIn()
    }

    /**
     * One card in the server's form. Other tests make more cards from it by editing record_id and
     * the last digit of the card number.
     */
    private val icbc = """{"record_id":1,"bank":"工商银行","card":"6222020200112233445","phone":"13800000007"}"""

    /**
     * Walks fm and every child FragmentManager depth first, so a dialog shown from a nested
     * fragment is found as well as one the activity shows.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Polls until a T exists whose view has been created, because a shown DialogFragment has no
     * view until its fragment manager runs; requireView on the result then does not throw.
     */
    private inline fun <reified T : DialogFragment> dialog(a: FragmentActivity): T {
        var found: T? = null
        TestBackend.waitFor {
            found = fragments(a.supportFragmentManager).filterIsInstance<T>().firstOrNull { it.view != null }
            found != null
        }
        return found!!
    }

    /**
     * Measures the list and lays it out at a fixed 1080 by 1920, so the adapter binds its rows as
     * child views. Only the rows that fit that area come back, in on-screen order.
     */
    private fun laidOut(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Long-presses the card row, picks Delete in its menu and confirms. */
    private fun delete(screen: MyBankActivity, row: View) {
        row.performLongClick()
        // The long press opens a popup menu, and its Delete entry is found by its text in the
        // latest popup window's content.
        find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView) { it is TextView && it.text == "Delete" }!!.performClick()
        dialog<ConfirmCancelDialog>(screen).requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // After the confirm dialog the flow asks for the pay password, so the helper returns only
        // once that field exists and the caller can type into it.
        TestBackend.waitFor { screen.findViewById<EditText>(R.id.et_pwd) != null }
    }

    @Test
    fun aCardIsAddedWithItsSmsCodeAndUnboundWithThePayPassword() {
        start()
        // the card list (extraType 2): none yet
        val screen = Robolectric.buildActivity(MyBankActivity::class.java, Intent().putExtra("extraType", 2)).setup().get()
        // The add button shows only after the empty card list has loaded.
        TestBackend.waitFor { screen.findViewById<View>(R.id.btn_add_bank)?.visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.btn_add_bank).performClick()
        // the pay password first, then the card; the bank from the bank sheet
        TestBackend.waitFor { screen.findViewById<EditText>(R.id.et_pwd) != null }
        // Six digits move the flow on with no button tapped; the next wait is for the bind form's
        // button.
        screen.findViewById<EditText>(R.id.et_pwd).setText("123456")
        TestBackend.waitFor { screen.findViewById<View>(R.id.btn_bind) != null }
        fun field(id: Int) = screen.findViewById<EditText>(id)
        field(R.id.et_bank).performClick()
        // Tapping the bank field opens ChooseBankCardFragment. Its first laid-out row is picked,
        // and the field is then expected to show that bank's name.
        laidOut(dialog<ChooseBankCardFragment>(screen).requireView().findViewById(R.id.rv_bank_cards))[0].performClick()
        TestBackend.waitFor { field(R.id.et_bank).text.toString() == "工商银行" }
        field(R.id.et_bank_number).setText("6222020200112233445")
        field(R.id.et_phone_number).setText("13800000007")
        screen.findViewById<View>(R.id.verifyCodeBtn).performClick()
        // Polls until the server has recorded a code for this phone under 12, then types that same
        // code; no real SMS is read.
        TestBackend.waitFor { server.smsCode("13800000007", 12) != null }
        field(R.id.et_code).setText(server.smsCode("13800000007", 12))
        screen.findViewById<View>(R.id.btn_bind).performClick()
        // back on the list: the card and, while fewer than 3, the add row
        var rows = emptyList<View>()
        // Two rows are expected: the new card, and the add row that shows while fewer than three
        // cards are bound. The recycler is looked up again on each poll because the list may not
        // exist yet.
        TestBackend.waitFor { rows = screen.findViewById<RecyclerView>(R.id.rv_bank)?.let { laidOut(it) } ?: emptyList(); rows.size == 2 }
        // The card number is masked as its first three and last four digits around three stars, so
        // 6222020200112233445 shows as 622***3445.
        assertEquals("622***3445", rows[0].findViewById<TextView>(R.id.tv_bank_id).text.toString())

        delete(screen, rows[0])
        // The right pay password confirms the unbinding; with no card left, the add button shows
        // again.
        screen.findViewById<EditText>(R.id.et_pwd).setText("123456")
        TestBackend.waitFor { screen.findViewById<View>(R.id.btn_add_bank)?.visibility == View.VISIBLE }
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun threeCardsLeaveNoRowToAddAnother() {
        // Makes three cards that differ in record_id and last digit (3445, 3446, 3447). The
        // replace of 445 followed by a quote touches only the card number, since the phone does
        // not end that way.
        start(listOf(icbc, icbc.replace("\"record_id\":1", "\"record_id\":2").replace("445\"", "446\""),
            icbc.replace("\"record_id\":1", "\"record_id\":3").replace("445\"", "447\"")).joinToString(","))
        val screen = Robolectric.buildActivity(MyBankActivity::class.java, Intent().putExtra("extraType", 2)).setup().get()
        var rows = emptyList<View>()
        // With three cards no add row follows, so the three rows below are all cards, each masked
        // in the same way.
        TestBackend.waitFor { rows = screen.findViewById<RecyclerView>(R.id.rv_bank)?.let { laidOut(it) } ?: emptyList(); rows.isNotEmpty() }
        assertEquals(listOf("622***3445", "622***3446", "622***3447"), rows.map { it.findViewById<TextView>(R.id.tv_bank_id)?.text.toString() })
    }

    @Test
    fun aBoundCardIsPickedForATopUp() {
        start(icbc)
        // as the top-up screen reads its config before it offers the picker
        var read = false
        // Reads config 1 and waits for its callback first, as the top-up screen does before it
        // offers the picker.
        JxWalletInfoUtils.getInstance().queryMoWalletConfig(1) { done, _, _ -> read = done }
        TestBackend.waitFor { read }
        // With extraStatus true, picking the first row returns result code 99 and the chosen
        // BeanMoBankCard under Bank, here the card with record_id 1.
        val picker = Robolectric.buildActivity(BankCardSelectorActivity::class.java, Intent().putExtra("extraStatus", true)).setup().get()
        laidOut(picker.findViewById(R.id.rv_bank_cards))[0].performClick()
        assertEquals(99, shadowOf(picker).resultCode)
        assertEquals(1L, (shadowOf(picker).resultIntent.getSerializableExtra("Bank") as BeanMoBankCard).recordId)
    }

    @Test
    fun aWrongPayPasswordKeepsTheCard() {
        start(icbc)
        val screen = Robolectric.buildActivity(MyBankActivity::class.java, Intent().putExtra("extraType", 2)).setup().get()
        var rows = emptyList<View>()
        // Two rows: the one bound card and the add row.
        TestBackend.waitFor { rows = screen.findViewById<RecyclerView>(R.id.rv_bank)?.let { laidOut(it) } ?: emptyList(); rows.size == 2 }
        delete(screen, rows[0])
        // A wrong password is refused: the toast comes and the password field stays open.
        screen.findViewById<EditText>(R.id.et_pwd).setText("111111")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "wrong pay password" }
        // still asked for the password; the card is kept
        assertNotNull(screen.findViewById<EditText>(R.id.et_pwd))
        var kept = false
        // Reads config 2 and checks that its bankList still holds one card, so nothing was
        // unbound.
        JxWalletInfoUtils.getInstance().queryMoWalletConfig(2) { _, _, _ -> kept = JxWalletInfoUtils.getInstance().walletWithdrawConfig?.bankList?.size == 1 }
        TestBackend.waitFor { kept }
    }

    /** The wallet M7 read without a pay password, then its first pay-password screen, ready for input. */
    private fun firstPayPwdScreen(): SetPayPwdActivity {
        // Starts the wallet client and waits until it reads the wallet as M7 with no pay password
        // set. SetPayPwdActivity then opens on its first step instead of on a state left by an
        // earlier account.
        com.jallalia.lib.red.WalletClientV2.getInstance().initWallet()
        TestBackend.waitFor { com.jallalia.lib.red.utils.WalletInfoUtilsV2.getInstance().run { walletData?.walletId == "M7" && !hasSetPayPwd() } }
        val screen = Robolectric.buildActivity(SetPayPwdActivity::class.java).setup().get()
        TestBackend.waitFor { screen.findViewById<View>(R.id.btn_next) != null }
        // the code field takes the focus 300 ms after the screen opens
        val shown = System.currentTimeMillis() + 400
        // Polls until 400 ms of wall-clock time have passed, 100 ms beyond the focus delay, so the
        // field has the focus before the test types.
        TestBackend.waitFor { System.currentTimeMillis() > shown }
        return screen
    }

    /** The new pay password twice: the screen closes and the wallet keeps it. */
    /** The login password instead of the SMS code: the button waits for 8 characters. */
    private fun loginPasswordStep(screen: SetPayPwdActivity) {
        // Switches from the SMS code to the login password. The link is removed once the switch is
        // made, and the next wait checks for that.
        screen.findViewById<View>(R.id.tv_other_verify).performClick()
        TestBackend.waitFor { screen.findViewById<View>(R.id.tv_other_verify) == null }
        screen.findViewById<EditText>(R.id.et_pwd).setText("pass1234")
        // The button enables only at eight characters, and pass1234 has exactly eight.
        TestBackend.waitFor { screen.findViewById<View>(R.id.btn_next).isEnabled }
        screen.findViewById<View>(R.id.btn_next).performClick()
    }

    private fun setsPayPwd(screen: SetPayPwdActivity) {
        // The confirm field appears only once the step before it is accepted.
        TestBackend.waitFor { screen.findViewById<EditText>(R.id.et_confirm_pwd) != null }
        screen.findViewById<EditText>(R.id.et_pwd).setText("135790")
        screen.findViewById<EditText>(R.id.et_confirm_pwd).setText("135790")
        // Typing both fields is enough: the screen finishes with no further tap.
        TestBackend.waitFor { screen.isFinishing }
        // The server keeps the hex MD5 in lowercase, so the expected value is lowercased to match.
        assertTrue(server.wallet(7)!!.contains("\"pay_pwd\":\"${com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString("135790").lowercase()}\""))
    }

    @Test
    fun aFirstPayPasswordIsSetAfterTheSmsCodeToTheOwnPhone() {
        // This wallet has no pay_pwd and no balance, so the flow starts at the first pay password.
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") +
            ""","wallets":[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7"}]}""")
        TestBackend.signIn()
        // the wallet as the payment settings read it (an earlier account's stays until then)
        // no pay password yet: the screen starts with the SMS code to a7's phone
        val screen = firstPayPwdScreen()
        // Asks for the code, then types the one the server recorded for this phone under 11.
        screen.findViewById<View>(R.id.verifyCodeBtn).performClick()
        TestBackend.waitFor { server.smsCode("13800000007", 11) != null }
        screen.findViewById<EditText>(R.id.et_code).setText(server.smsCode("13800000007", 11))
        screen.findViewById<View>(R.id.btn_next).performClick()
        setsPayPwd(screen)
    }

    @Test
    fun aFirstPayPasswordIsSetAfterTheLoginPasswordInstead() {
        // a7's login password is replaced with pass1234, the text loginPasswordStep types.
        server = TestBackend.start(TestBackend.STATE.replace("\"password\":\"pw7\"", "\"password\":\"pass1234\"").trimEnd().removeSuffix("}") +
            ""","wallets":[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7"}]}""")
        TestBackend.login("a7", "pass1234")
        // MainActivity is built from the intent the login started.
        Robolectric.buildActivity(com.jallalia.entry.ui.MainActivity::class.java, TestBackend.waitForStarted(com.jallalia.entry.ui.MainActivity::class.java)).setup()
        val screen = firstPayPwdScreen()
        loginPasswordStep(screen)
        setsPayPwd(screen)
    }

    @Test
    fun anAccountWithoutALoginPasswordSetsOneBeforeItsFirstPayPassword() {
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") +
            ""","wallets":[{"user_id":7,"mo_open":true,"mo_wallet_id":"M7"}]}""")
        TestBackend.signIn()
        // an account without a login password, as one registered by SMS code
        var cleared = false
        // Clears a7's login password on the server; the callback only marks that the update has
        // answered.
        com.jallalia.lib.http.AddrApi.getInstance().userInfoUpdate(mutableMapOf("password" to ""))
            .subscribeRes { cleared = true }
        TestBackend.waitFor { cleared }
        val screen = firstPayPwdScreen()
        loginPasswordStep(screen)
        // none set (808): the login password's screen first, the password twice
        dialog<ConfirmCancelDialog>(screen).requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // The confirm in the dialog starts SetPwdActivity, which is built from that intent; its
        // ids come from the setting module's R.
        val set = Robolectric.buildActivity(SetPwdActivity::class.java, TestBackend.waitForStarted(SetPwdActivity::class.java)).setup().get()
        set.findViewById<EditText>(com.jallalia.module.setting.R.id.et_pwd).setText("pass1234")
        set.findViewById<EditText>(com.jallalia.module.setting.R.id.et_confirm_pwd).setText("pass1234")
        set.findViewById<View>(com.jallalia.module.setting.R.id.btn_confirm).performClick()
        TestBackend.waitFor { set.isFinishing }
        // back in the flow, the new login password opens the pay password's page
        screen.findViewById<View>(R.id.btn_next).performClick()
        // With the login password now set, the next button goes on to the new pay password.
        setsPayPwd(screen)
    }

    @Test
    fun aForgottenPayPasswordIsRetrievedFromTheWalletSettings() {
        start()
        var read = false
        // Reads the mo wallet first, because the settings screen needs it to show the retrieve
        // row.
        WalletClient.getInstance().initMoWallet(RuntimeEnvironment.getApplication()) { read = true }
        TestBackend.waitFor { read }
        val settings = Robolectric.buildActivity(WalletSettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.retrieve_pay_pwd).visibility)
        settings.findViewById<View>(R.id.retrieve_pay_pwd).performClick()
        // Built from the intent the settings screen started.
        val screen = Robolectric.buildActivity(FindPwdActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // the old pay password, then the SMS code to a7's own phone
        TestBackend.waitFor { screen.findViewById<View>(R.id.et_identify) != null }
        // The current pay password, the one start gives a7, comes first.
        screen.findViewById<EditText>(R.id.et_identify).setText("123456")
        screen.findViewById<View>(R.id.btn_next).performClick()
        TestBackend.waitFor { screen.findViewById<View>(R.id.et_code) != null }
        screen.findViewById<View>(R.id.verifyCodeBtn).performClick()
        TestBackend.waitFor { server.smsCode("13800000007", 11) != null }
        screen.findViewById<EditText>(R.id.et_code).setText(server.smsCode("13800000007", 11))
        screen.findViewById<View>(R.id.btn_next).performClick()
        // the new one twice: a second entry that differs is refused
        TestBackend.waitFor { screen.findViewById<View>(R.id.et_confirm_pwd) != null }
        screen.findViewById<EditText>(R.id.et_pwd).setText("135790")
        // The mismatch toast shows as soon as the second entry differs, with no wait needed.
        screen.findViewById<EditText>(R.id.et_confirm_pwd).setText("135791")
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        // The matching entry finishes the screen, and the server keeps the hash of the new
        // password.
        screen.findViewById<EditText>(R.id.et_confirm_pwd).setText("135790")
        TestBackend.waitFor { screen.isFinishing }
        assertTrue(server.wallet(7)!!.contains("\"pay_pwd\":\"${com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString("135790").lowercase()}\""))
    }

    /** The mo wallet and its withdrawal config (2), as the wallet home reads them. */
    private fun readWallet(configType: Int) {
        // Counts both callbacks, so the wait ends only when both the wallet and the config have
        // answered, in either order.
        var read = 0
        WalletClient.getInstance().initMoWallet(RuntimeEnvironment.getApplication()) { read++ }
        JxWalletInfoUtils.getInstance().queryMoWalletConfig(configType) { _, _, _ -> read++ }
        TestBackend.waitFor { read == 2 }
    }

    @Test
    fun aWithdrawalShowsItsFeeTakesThePayPasswordAndEndsUnpaid() {
        start(icbc)
        readWallet(2)
        val screen = Robolectric.buildActivity(WalletWithdrawActivity::class.java).setup().get()
        // Typing the amount updates the button text at once. For 50 yuan the fee is 0.1% of 50,
        // which is 0.05, plus 1 yuan, so 1.05 in all, leaving 48.95 to the card.
        screen.findViewById<EditText>(R.id.et_amount).setText("50")
        // 0.1% and 1 yuan of the stand-in's config
        assertEquals("Confirm (48.95 yuan to the card)", screen.findViewById<TextView>(R.id.bt_withdraw).text.toString())
        screen.findViewById<View>(R.id.bt_withdraw).performClick()
        // Typing six digits into the pay password dialog submits it with no tap.
        dialog<NiceDialog>(screen).requireView().findViewById<EditText>(R.id.et_password).setText("123456")
        val result = dialog<ConfirmDialog>(screen).requireView()
        assertEquals("unpaid: payments are not available", result.findViewById<TextView>(R.id.tv_content).text.toString())
        // Nothing is paid, so a7's balance stays at 10000.
        assertTrue(server.wallet(7)!!.contains("\"mo_balance\":10000"))
    }

    @Test
    fun aTopUpTakesTheSmsCodeSentToTheCardsPhoneAndEndsUnpaid() {
        start(icbc)
        readWallet(1)
        val screen = Robolectric.buildActivity(com.jallalia.lib.red.ui.mowallet.recharge.WalletRechargeActivity::class.java).setup().get()
        // past the screen's limit (5000 yuan): told, and the button stays off
        screen.findViewById<EditText>(R.id.et_amount).setText("5000.01")
        // For 5000.01 the limit message shows at once and the pay button stays disabled.
        assertEquals("At most 5000.00 yuan", screen.findViewById<TextView>(R.id.tv_tag).text.toString())
        assertFalse(screen.findViewById<View>(R.id.bt_pay).isEnabled)
        screen.findViewById<EditText>(R.id.et_amount).setText("100")
        screen.findViewById<View>(R.id.bt_pay).performClick()
        // The code dialog opens; the code the server recorded under 13 for the card's phone is
        // typed, and no confirm tap follows.
        val code = dialog<NiceDialog>(screen).requireView()
        TestBackend.waitFor { server.smsCode("13800000007", 13) != null }
        code.findViewById<EditText>(R.id.et_verify_code).setText(server.smsCode("13800000007", 13))
        val result = dialog<ConfirmDialog>(screen).requireView()
        assertEquals("unpaid: payments are not available", result.findViewById<TextView>(R.id.tv_content).text.toString())
        assertTrue(server.wallet(7)!!.contains("\"mo_balance\":10000"))
    }

    @Test
    fun aTopUpWithNoCardOpensTheCardPicker() {
        start()
        readWallet(1)
        val screen = Robolectric.buildActivity(com.jallalia.lib.red.ui.mowallet.recharge.WalletRechargeActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_amount).setText("100")
        screen.findViewById<View>(R.id.bt_pay).performClick()
        // With no bound card, the pay button starts BankCardSelectorActivity for a result instead
        // of paying.
        assertEquals(BankCardSelectorActivity::class.java.name, shadowOf(screen).nextStartedActivityForResult.intent.component?.className)
    }
}
