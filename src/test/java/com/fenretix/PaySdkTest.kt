/*
 * Drives the pay SDK's screens end to end under Robolectric against a local StubServer. start
 * seeds the backend state with wallet W7 and its pay SDK record, signs in, and waits until
 * WalletClient reports ready. It then registers a listener that records every evoke result as
 * "authType status". Robolectric records started activities without running them, so open and the
 * other helpers build each screen from the intent that TestBackend.waitForStarted returns. Results
 * from child screens are handed back by hand with receiveResult, and returning screens get
 * newIntent. tearDown reads the lateinit server, so every test must call start first.
 */
package com.fenretix

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.fenretix.ocr.camera.CameraUtils
import com.fenretix.sdk.wepay.features.auth.AuthPersonPortraitActivity
import com.fenretix.sdk.wepay.features.ocr.OcrCameraActivity
import com.fenretix.sdk.wepay.features.ocr.OcrCameraDelegateActivity
import com.fenretix.sdk.wepay.features.ocr.OcrIdCardUploadActivity
import com.fenretix.sdk.wepay.features.ocr.OcrIdCardUploadResultActivity
import com.fenretix.sdk.wepay.features.sensetime.WbxSilentLivenessActivity
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.features.WbxResultActivity
import com.fenretix.sdk.wepay.features.WbxWebActivity
import com.fenretix.sdk.wepay.features.auth.AuthPhoneNumberActivity
import com.fenretix.sdk.wepay.features.auth.AuthenticationActivity
import com.fenretix.sdk.wepay.features.cert.InstallCertActivity
import com.fenretix.sdk.wepay.features.bank.AddBankCardActivity
import com.fenretix.sdk.wepay.features.bank.OwnerBankCardListActivity
import com.fenretix.sdk.wepay.features.agreement.AgreementActivity
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity
import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeActivity
import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeAuthFragment
import com.fenretix.sdk.wepay.features.paycode.OwnPaycodeDisplayFragment
import com.fenretix.sdk.wepay.features.paycode.PayBarcodeLandActivity
import com.fenretix.sdk.wepay.features.paycode.PayCardListDialogActivity
import com.fenretix.sdk.wepay.features.password.RetrievePayPwdActivity
import com.fenretix.sdk.wepay.features.password.SetupPwdActivity
import com.fenretix.sdk.wepay.features.payment.CheckoutCounterActivity
import com.fenretix.sdk.wepay.features.sensetime.WbxSilentLivenessDialog
import com.fenretix.sdk.wepay.features.settings.FacePayEnableProxyActivity
import com.fenretix.sdk.wepay.features.settings.SecuritySettingsActivity
import com.fenretix.sdk.wepay.features.user.UserInfoActivity
import com.fenretix.sdk.wepay.interfaces.AuthType
import com.fenretix.sdk.wepay.interfaces.Status
import com.fenretix.sdk.wepay.kernel.biz.EvokeResultMonitor
import com.fenretix.sdk.wepay.widget.EhkPasswordEditText
import com.jallalia.TestBackend
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaySdkTest {

    /**
     * Set only by start; tearDown reads it, so a test that never calls start fails in tearDown
     * with an uninitialized-property error.
     */
    private lateinit var server: StubServer
    /**
     * JUnit builds a fresh instance for each test, so the list starts empty each time. Assertions
     * check membership with contains, so the order of entries and any duplicates do not matter.
     */
    private val results = mutableListOf<String>()
    private val listener = object : com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter() {
        // Only the type and the status are kept and msg is dropped. Strings such as
        // "ACCESS_CARDlIST SUCCESS" are these two values joined by a space.
        override fun onEvokeResult(authType: AuthType, status: Status, msg: String) {
            results.add("$authType $status")
        }
    }

    /** a7 signed in with an open wallet W7, whose pay SDK wallet has the pay password 135790 and one card. */
    private fun start(wepay: String = """{"W7":{"pay_password":"135790","cards":[{"id":"c1","bank_name":"Bank of Demo","card_no":"6222020012345678"}]}}""") {
        // Resets the event bus and the cached wallet data before the backend starts, so state left
        // by an earlier test in the same process does not reach this one.
        TestBackend.freshEventBus()
        WalletInfoUtils.instance.clearWalletData()
        // Drops the final closing brace of TestBackend.STATE and appends the extra keys after a
        // comma, so STATE must be a JSON object ending in "}". The wepay argument is inserted
        // verbatim as the value of the wepay key.
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") + """,
            "wallets":[{"user_id":7,"wallet_id":"W7","status":200,"user_name":"Zhang San","id_card_no":"110101199001011234"}],
            "wepay":$wepay,
            "wepay_agreements":[{"title":"Card binding agreement","url":"http://127.0.0.1:18580/agreement"}],
            "wepay_banks":[{"bin":"411111","name":"Bank of Credit","card_type":"CREDIT"}]}""")
        TestBackend.signIn()
        // The init callback writes its code here, and only the value 1 ends the wait; -1 means no
        // answer yet.
        var ready = -1
        WalletClient.instance.init(ActivityUtils.getTopActivity()) { ready = it }
        TestBackend.waitFor { ready == 1 }
        // Registered only after init is ready, so results reported during init are not recorded.
        EvokeResultMonitor.getInstance().addOnEvokeResultListener(listener)
    }

    @After
    fun tearDown() {
        // The monitor comes from getInstance and outlives this test instance, so the listener is
        // removed here.
        EvokeResultMonitor.getInstance().removeOnEvokeResultListener(listener)
        TestBackend.endIm(server)
    }

    /**
     * Waits until the app asks to start cls, then builds that activity from the recorded intent
     * and runs Robolectric's setup through to resume, returning the instance.
     */
    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls, TestBackend.waitForStarted(cls)).setup().get()

    /** A business token of W7, as the wallet asks for one. */
    private fun token(business: String): String {
        // Only a non-empty token ends the wait, and no failure callback is set, so a request that
        // fails never ends it successfully.
        var token = ""
        RedSocketApi.sxWalletToken(business).setOnSuss { data, _ -> token = data.token }
        TestBackend.waitFor { token.isNotEmpty() }
        return token
    }

    /** The wallet's card list, opened as the wallet opens it (WalletClient.getMyCard). */
    private fun openCardList(): ActivityController<OwnerBankCardListActivity> {
        // getMyCard only records the start of the list screen. The helper builds the screen from
        // that intent and waits for the one card that the default wallet seeds.
        WalletClient.instance.getMyCard(ActivityUtils.getTopActivity())
        val list = Robolectric.buildActivity(OwnerBankCardListActivity::class.java,
            TestBackend.waitForStarted(OwnerBankCardListActivity::class.java)).setup()
        // The adapter must already be set after setup, or the !! throws. The wait covers the card
        // list arriving asynchronously.
        TestBackend.waitFor { list.get().findViewById<RecyclerView>(R.id.rl).adapter!!.itemCount == 1 }
        return list
    }

    /**
     * For each character, clicks the first keypad child whose text equals it. Every child must be
     * a Button or the cast throws, and a digit with no key makes first throw
     * NoSuchElementException.
     */
    private fun type(a: Activity, digits: String, keyboardId: Int = R.id.layout_password_keyboard) {
        val keyboard = a.findViewById<ViewGroup>(keyboardId)
        for (d in digits) {
            (0 until keyboard.childCount).map { keyboard.getChildAt(it) as Button }
                .first { it.text == d.toString() }.performClick()
        }
    }

    @Test
    fun bankCardListShowsTheWalletsCards() {
        start()
        val list = openCardList().get()
        val rv = list.findViewById<RecyclerView>(R.id.rl)
        // Measured and laid out by hand at 1080 by 1920, so that the first row exists as a child
        // view before getChildAt(0) is read.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        // The row shows the bank name, "debit card" and the last four digits of the seeded card
        // number 6222020012345678 in brackets, giving (5678).
        assertEquals("Bank of Demo debit card (5678)", (rv.getChildAt(0) as TextView).text.toString())
        // SUCCESS is reported on opening and CANCEL on back, so one visit leaves both entries in
        // results.
        TestBackend.waitFor { results.contains("ACCESS_CARDlIST SUCCESS") }
        list.onBackPressed()
        assertTrue(results.contains("ACCESS_CARDlIST CANCEL"))
    }

    @Test
    fun addingACardChecksThePayPasswordAndTheSmsCode() {
        start()
        val list = openCardList()
        list.get().findViewById<View>(R.id.add).performClick()
        val check = open(CheckPwdActivity::class.java)
        // 135791 differs from the seeded 135790 in its last digit. The toast appears and the field
        // is cleared, which the empty-text assertion confirms before the right password is typed.
        type(check, "135791")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "wrong payment password" }
        assertEquals("", check.findViewById<EhkPasswordEditText>(R.id.layout_password_input_password).text.toString())
        type(check, "135790")
        // The correct sixth digit alone moves the flow on; no confirm button is pressed before the
        // add-card screen starts.
        val add = open(AddBankCardActivity::class.java)
        // The holder name comes from the wallet record seeded in start and is not typed.
        assertEquals("Zhang San", add.findViewById<TextView>(R.id.webox_edit_add_bank_name).text.toString())
        add.findViewById<EditText>(R.id.webox_edit_add_bank_card_number).setText("6228480012345671")
        add.findViewById<EditText>(R.id.webox_edit_add_bank_phone).setText("13800000007")
        add.findViewById<View>(R.id.iv_check).performClick()
        add.findViewById<View>(R.id.webox_btn_add_bank_next).performClick()
        val sms = open(AuthPhoneNumberActivity::class.java)
        // The phone number 13800000007 keeps its first three and last four digits, and the four in
        // between are starred, giving 138****0007.
        assertEquals("The SMS code was sent to:138****0007", sms.findViewById<TextView>(R.id.mobile).text.toString())
        // The code is read from the StubServer record for W7, so the server must already hold a
        // code by the time next was pressed.
        sms.findViewById<EditText>(R.id.webox_edit_authentication_msg).setText(server.wepaySmsCode("W7"))
        sms.findViewById<View>(R.id.webox_btn_authentication_next).performClick()
        open(WbxResultActivity::class.java).findViewById<View>(R.id.finish).performClick()
        // back on the list, which now holds the new card
        list.newIntent(TestBackend.waitForStarted(OwnerBankCardListActivity::class.java))
        TestBackend.waitFor { list.get().findViewById<RecyclerView>(R.id.rl).adapter!!.itemCount == 2 }
    }

    /** The card list's add: the pay password checked, then the new card's screen. */
    private fun openAddCard(): AddBankCardActivity {
        // Relies on the default wallet from start, since it types that wallet's pay password
        // 135790.
        openCardList().get().findViewById<View>(R.id.add).performClick()
        type(open(CheckPwdActivity::class.java), "135790")
        return open(AddBankCardActivity::class.java)
    }

    @Test
    fun aCreditCardIsBoundOnlyWithItsExpiryAndSecurityCode() {
        start()
        val add = openAddCard()
        // 4111111111111111 starts with the bin 411111, which start seeds as a CREDIT card. That is
        // why the SMS screen here shows the security-code layout.
        add.findViewById<EditText>(R.id.webox_edit_add_bank_card_number).setText("4111111111111111")
        add.findViewById<EditText>(R.id.webox_edit_add_bank_phone).setText("13800000007")
        add.findViewById<View>(R.id.iv_check).performClick()
        add.findViewById<View>(R.id.webox_btn_add_bank_next).performClick()
        val sms = open(AuthPhoneNumberActivity::class.java)
        assertEquals(View.VISIBLE, sms.findViewById<View>(R.id.layout_security_code).visibility)
        sms.findViewById<EditText>(R.id.webox_edit_authentication_msg).setText(server.wepaySmsCode("W7"))
        val next = sms.findViewById<View>(R.id.webox_btn_authentication_next)
        // the SMS code alone does not do for a credit card
        assertTrue(!next.isEnabled)
        // The expiry is typed as four digits and the security code as three. Only with both filled
        // does the click reach the result screen.
        sms.findViewById<EditText>(R.id.webox_edit_authentication_period_of_validity).setText("1228")
        sms.findViewById<EditText>(R.id.webox_edit_authentication_security_code).setText("123")
        next.performClick()
        open(WbxResultActivity::class.java)
    }

    @Test
    fun aCardsAgreementOpensInTheSdksWebPage() {
        start()
        val agreement = openAddCard().findViewById<TextView>(R.id.tv_agreement)
        // The agreement title arrives asynchronously from the wepay_agreements seed. It sits in
        // the label as a ClickableSpan, and the first span's onClick is called directly in place
        // of a tap.
        TestBackend.waitFor { agreement.text.contains("Card binding agreement") }
        (agreement.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }[0].onClick(agreement)
        val web = open(WbxWebActivity::class.java)
        assertEquals("Card binding agreement", web.findViewById<TextView>(R.id.wbx_sdk_bar_label).text.toString())
        // lastLoadedUrl on the WebView shadow shows that the page loaded the seeded agreement URL.
        assertEquals("http://127.0.0.1:18580/agreement", shadowOf(web.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
    }

    @Test
    fun checkoutCounterPaysATransferWithThePayPassword() {
        start()
        // The TRANSFER token is fetched from the backend first, and sendEvoke with it leads to the
        // checkout counter.
        WalletClient.instance.sendEvoke(ActivityUtils.getTopActivity(), AuthType.TRANSFER, token("TRANSFER"))
        val pay = open(CheckoutCounterActivity::class.java)
        // the balance pays first; the list holds the balance and the card
        TestBackend.waitFor { pay.findViewById<TextView>(R.id.payment_method_tv).text.toString() == "Balance (0.00)" }
        // The counter's keypad has its own id, so the default keyboard id is overridden.
        type(pay, "135791", R.id.keyboardView)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "wrong payment password" }
        type(pay, "135790", R.id.keyboardView)
        // the password is right; money out of the wallet is billing, refused as unpaid
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "unpaid: payments are not available" }
        pay.findViewById<View>(R.id.closeBtn).performClick()
        // Closing the counter shows an AppCompat AlertDialog. Its negative button is pressed, and
        // the test then waits for TRANSFER CANCEL to arrive at the listener.
        TestBackend.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        TestBackend.waitFor { results.contains("TRANSFER CANCEL") }
    }

    @Test
    fun checkoutCounterAddsABankCardThroughTheSmsCodeAndOffersIt() {
        start()
        WalletClient.instance.sendEvoke(ActivityUtils.getTopActivity(), AuthType.TRANSFER, token("TRANSFER"))
        // Kept as a controller so the counter can take a new intent when the add-card flow comes
        // back to it.
        val pay = Robolectric.buildActivity(CheckoutCounterActivity::class.java,
            TestBackend.waitForStarted(CheckoutCounterActivity::class.java)).setup()
        val methods = pay.get().findViewById<RecyclerView>(R.id.recyclerView)
        // the methods are in once the balance is chosen (before, the label asks for one)
        TestBackend.waitFor { pay.get().findViewById<TextView>(R.id.payment_method_tv).text.toString() == "Balance (0.00)" }
        // The method list holds two entries, the balance and the one seeded card.
        pay.get().findViewById<View>(R.id.switchPaymentMethodBtn).performClick()
        TestBackend.waitFor { methods.adapter!!.itemCount == 2 }
        // The test opens the add-card screen straight after this click, with no password screen in
        // between.
        pay.get().findViewById<View>(R.id.addCardBtn).performClick()
        val add = open(AddBankCardActivity::class.java)
        add.findViewById<EditText>(R.id.webox_edit_add_bank_card_number).setText("6228480012345671")
        add.findViewById<EditText>(R.id.webox_edit_add_bank_phone).setText("13800000007")
        add.findViewById<View>(R.id.iv_check).performClick()
        add.findViewById<View>(R.id.webox_btn_add_bank_next).performClick()
        val sms = open(AuthPhoneNumberActivity::class.java)
        sms.findViewById<EditText>(R.id.webox_edit_authentication_msg).setText(server.wepaySmsCode("W7"))
        sms.findViewById<View>(R.id.webox_btn_authentication_next).performClick()
        open(WbxResultActivity::class.java).findViewById<View>(R.id.finish).performClick()
        // back at the counter, whose list now offers the new card
        pay.newIntent(TestBackend.waitForStarted(CheckoutCounterActivity::class.java))
        TestBackend.waitFor { methods.adapter!!.itemCount == 3 }
    }

    @Test
    fun aWalletWithoutAPayPasswordSetsOneUnderTheAgreementsAndAnEasyOneIsRefused() {
        // {"W7":{}} gives W7 no pay password and no cards, so the transfer starts password setup
        // before the counter.
        start(wepay = """{"W7":{}}""")
        WalletClient.instance.sendEvoke(ActivityUtils.getTopActivity(), AuthType.TRANSFER, token("TRANSFER"))
        val setup = open(SetupPwdActivity::class.java)
        val field = setup.findViewById<EhkPasswordEditText>(R.id.layout_password_input_password)
        val agreements = setup.findViewById<TextView>(R.id.tv_agreement)
        TestBackend.waitFor { agreements.text.contains("Card binding agreement") }
        // nothing is typed before the agreements are accepted
        type(setup, "1")
        assertEquals("", field.text.toString())
        // The tick starts the agreement screen for a result. Confirming there sets the result code
        // and intent, which receiveResult passes back to the setup screen.
        setup.findViewById<View>(R.id.iv_check).performClick()
        val request = TestBackend.waitForStarted(AgreementActivity::class.java)
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java, request).setup().get()
        agreement.findViewById<View>(R.id.btn_confirm).performClick()
        shadowOf(setup).receiveResult(request, shadowOf(agreement).resultCode, shadowOf(agreement).resultIntent)
        // 123456 is a run of consecutive digits and is refused with the error label, after which
        // six more digits can still be typed.
        type(setup, "123456")
        assertEquals("The password is too easy: no repeated or consecutive digits",
            setup.findViewById<TextView>(R.id.layout_password_label_error).text.toString())
        // The new password is entered twice. After the first six digits the message asks again,
        // and the same digits confirm it.
        type(setup, "135790")
        val message = setup.findViewById<TextView>(R.id.layout_password_label_message)
        TestBackend.waitFor { message.text.toString() == "Enter the new payment password again" }
        type(setup, "135790")
        // the password set, the transfer goes on to the checkout counter, which takes it
        val pay = open(CheckoutCounterActivity::class.java)
        // A non-empty method label marks that the methods have loaded; its text is not asserted
        // here because this wallet has no cards.
        TestBackend.waitFor { pay.findViewById<TextView>(R.id.payment_method_tv).text.isNotEmpty() }
        type(pay, "135790", R.id.keyboardView)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "unpaid: payments are not available" }
    }

    /** The security settings, opened as the wallet opens them (WalletClient.goSetting). */
    private fun openSettings(): ActivityController<SecuritySettingsActivity> {
        // goSetting records the start of the settings screen. The helper waits for ACCESS_SAFETY
        // SUCCESS before returning the controller.
        WalletClient.instance.goSetting(ActivityUtils.getTopActivity())
        val settings = Robolectric.buildActivity(SecuritySettingsActivity::class.java,
            TestBackend.waitForStarted(SecuritySettingsActivity::class.java)).setup()
        TestBackend.waitFor { results.contains("ACCESS_SAFETY SUCCESS") }
        return settings
    }

    @Test
    fun securitySettingsChangeThePayPasswordAfterTheOldOneIsChecked() {
        start()
        val settings = openSettings()
        val status = settings.get().findViewById<TextView>(R.id.personAuthStatusLabel)
        // The real-name status loads asynchronously and reads Not verified for the seeded wallet.
        TestBackend.waitFor { status.text.toString() == "Not verified" }
        // Changing the password first asks for the old one, the seeded 135790.
        settings.get().findViewById<View>(R.id.rl_modify).performClick()
        type(open(CheckPwdActivity::class.java), "135790")
        val setup = open(SetupPwdActivity::class.java)
        // a changed password asks no agreements
        assertEquals(View.INVISIBLE, setup.findViewById<View>(R.id.layout_agreement).visibility)
        type(setup, "246810")
        val message = setup.findViewById<TextView>(R.id.layout_password_label_message)
        TestBackend.waitFor { message.text.toString() == "Enter the new payment password again" }
        type(setup, "246810")
        // The result screen's finish brings settings back through a new intent, and back from
        // there reports ACCESS_SAFETY CANCEL.
        open(WbxResultActivity::class.java).findViewById<View>(R.id.finish).performClick()
        settings.newIntent(TestBackend.waitForStarted(SecuritySettingsActivity::class.java))
        settings.get().onBackPressed()
        assertTrue(results.contains("ACCESS_SAFETY CANCEL"))
        // the new password pays
        WalletClient.instance.sendEvoke(ActivityUtils.getTopActivity(), AuthType.TRANSFER, token("TRANSFER"))
        val pay = open(CheckoutCounterActivity::class.java)
        TestBackend.waitFor { pay.findViewById<TextView>(R.id.payment_method_tv).text.isNotEmpty() }
        // 246810 gets past the password check to the unpaid refusal, which shows the change took
        // effect.
        type(pay, "246810", R.id.keyboardView)
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "unpaid: payments are not available" }
    }

    @Test
    fun retrievingThePayPasswordChecksTheOwnersIdNumberFirst() {
        start()
        openSettings().get().findViewById<View>(R.id.rl_find).performClick()
        val find = open(RetrievePayPwdActivity::class.java)
        val id = find.findViewById<EditText>(R.id.webox_edit_find_password)
        // This number ends in x where the seeded one ends in 4, so verification reports a
        // mismatch.
        id.setText("11010119900101123x")
        find.findViewById<View>(R.id.webox_btn_verify).performClick()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "the ID number does not match" }
        id.setText("110101199001011234")
        // a tap a second later (quicker ones are taken as the same tap)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        find.findViewById<View>(R.id.webox_btn_verify).performClick()
        // the owner checked, a card of the owner's is bound next
        assertEquals("Zhang San", open(AddBankCardActivity::class.java)
            .findViewById<TextView>(R.id.webox_edit_add_bank_name).text.toString())
    }

    @Test
    fun realNameInformationShowsTheOwnersRecordMasked() {
        start()
        openSettings().get().findViewById<View>(R.id.rl_user_info).performClick()
        val info = open(UserInfoActivity::class.java)
        val name = info.findViewById<TextView>(R.id.webox_tv_user_info_name)
        // The name hides only its first character. The ID keeps its first four and last four
        // digits with ten stars between them, 18 characters in all.
        TestBackend.waitFor { name.text.toString() == "*hang San" }
        assertEquals("1101**********1234", info.findViewById<TextView>(R.id.webox_tv_user_info_id_card_name).text.toString())
    }

    @Test
    fun facePayStaysOffWhenTheFaceCheckRefusesItsLicenceWithARetryOffered() {
        start()
        // The camera and storage permissions are granted on the application shadow before the face
        // check starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val settings = openSettings().get()
        val face = settings.findViewById<Switch>(R.id.switch_face)
        // The switch is marked pressed before the click, as a touch would leave it.
        face.isPressed = true
        face.performClick()
        // Switching on starts a proxy screen, which in turn starts the liveness dialog activity
        // for a result.
        val proxy = open(FacePayEnableProxyActivity::class.java)
        val request = TestBackend.waitForStarted(WbxSilentLivenessDialog::class.java)
        val liveness = Robolectric.buildActivity(WbxSilentLivenessDialog::class.java, request).setup().get()
        // the SenseTime licence is refused: the check ends with its cause
        TestBackend.waitFor { liveness.isFinishing }
        // The dialog's result goes back to the proxy. The proxy shows a titled retry alert, stays
        // open, and leaves the switch off.
        shadowOf(proxy).receiveResult(request, shadowOf(liveness).resultCode, shadowOf(liveness).resultIntent)
        val retry = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(retry.isShowing && !shadowOf(retry).title.isNullOrEmpty())
        assertTrue(!proxy.isFinishing && !face.isChecked)
    }

    /** Two cards, the payment code open. */
    private val paycodeWallet = """{"W7":{"pay_password":"135790","paycode":{"open":true},"cards":[""" +
        """{"id":"c1","bank_name":"Bank of Demo","card_no":"6222020012345678"},""" +
        """{"id":"c2","bank_name":"Bank Two","card_no":"6228480087654321"}]}}"""

    /** The payment code, opened as the wallet evokes it; answers the screen once its page is up. */
    private fun openPaycode(): ActivityController<OwnPaycodeActivity> {
        // Evokes ACCESS_OWN_PAYCODE with its own business token and keeps the screen as a
        // controller for a later newIntent.
        WalletClient.instance.sendEvoke(ActivityUtils.getTopActivity(), AuthType.ACCESS_OWN_PAYCODE, token("ACCESS_OWN_PAYCODE"))
        return Robolectric.buildActivity(OwnPaycodeActivity::class.java,
            TestBackend.waitForStarted(OwnPaycodeActivity::class.java)).setup()
    }

    /**
     * Returns whichever fragment fills fl_paycode, or null before one is added. The tests expect
     * the auth fragment while the code is closed and the display fragment once it is open.
     */
    private fun page(pay: Activity) = (pay as OwnPaycodeActivity).supportFragmentManager.findFragmentById(R.id.fl_paycode)

    /**
     * The code text is split into groups by tabs; removing them leaves the bare digits for
     * comparison.
     */
    private fun digits(view: TextView) = view.text.toString().replace("\t", "")

    @Test
    fun thePaymentCodeIsShownFullScreenAndReplacedAfterItsSixtySeconds() {
        start(wepay = paycodeWallet)
        val pay = openPaycode().get()
        // Waits until the display fragment has drawn the barcode image, so the code exists before
        // anything is clicked.
        TestBackend.waitFor { (page(pay) as? OwnPaycodeDisplayFragment)?.view?.findViewById<android.widget.ImageView>(R.id.barcode_img)?.drawable != null }
        TestBackend.waitFor { results.contains("ACCESS_OWN_PAYCODE SUCCESS") }
        // The same one-second spacing as the other taps in this class.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        page(pay)!!.requireView().findViewById<View>(R.id.barcode_img).performClick()
        val land = Robolectric.buildActivity(PayBarcodeLandActivity::class.java,
            TestBackend.waitForStarted(PayBarcodeLandActivity::class.java)).setup().get()
        val code = land.findViewById<TextView>(R.id.barcode_tv)
        val first = digits(code)
        // 28 followed by 16 digits, with two more optional, so 18 or 20 digits in all; the code
        // itself is the failure message.
        assertTrue(first, first.matches(Regex("28\\d{16}(\\d\\d)?")))
        // the code stays its 60 s, then the next one of the batch takes its place, full screen too
        shadowOf(Looper.getMainLooper()).idleFor(58, TimeUnit.SECONDS)
        // 1 s idled earlier plus 58 makes 59, still under 60, so the code is unchanged. Two more
        // seconds reach 61, and a different code must appear.
        assertEquals(first, digits(code))
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        TestBackend.waitFor { digits(code) != first }
        assertTrue(digits(code).startsWith("28"))
        // Back on the payment code screen reports ACCESS_OWN_PAYCODE CANCEL.
        pay.onBackPressed()
        assertTrue(results.contains("ACCESS_OWN_PAYCODE CANCEL"))
    }

    @Test
    fun theCardPickerChangesTheCardThePaymentCodePaysWith() {
        start(wepay = paycodeWallet)
        val pay = openPaycode().get()
        // The first seeded card is the one the code pays with at first.
        TestBackend.waitFor { page(pay)?.view?.findViewById<TextView>(R.id.own_bank_card_tv)?.text.toString() == "Bank of Demo debit card (5678)" }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        page(pay)!!.requireView().findViewById<View>(R.id.rl_pay_order).performClick()
        val request = TestBackend.waitForStarted(PayCardListDialogActivity::class.java)
        val picker = Robolectric.buildActivity(PayCardListDialogActivity::class.java, request).setup().get()
        val rv = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // the two cards and the row that adds one, asked once
        TestBackend.waitFor { rv.adapter!!.itemCount == 3 }
        // Laid out by hand so that the rows exist as children. Child 1 is the second card, Bank
        // Two, as the later assertion confirms.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        rv.getChildAt(1).performClick()
        picker.findViewById<View>(R.id.submit_btn).performClick()
        // the choice reaches the code's page, which now pays with the second card
        shadowOf(pay).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The last four digits of 6228480087654321 give (4321).
        assertEquals("Bank Two debit card (4321)", page(pay)!!.requireView().findViewById<TextView>(R.id.own_bank_card_tv).text.toString())
    }

    @Test
    fun aClosedPaymentCodeOpensOnlyUnderItsAgreementAndThePayPassword() {
        // The default wallet from start has no paycode key, so the code starts closed and the auth
        // fragment is shown.
        start()
        val controller = openPaycode()
        val pay = controller.get()
        TestBackend.waitFor { page(pay) is OwnPaycodeAuthFragment }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        val auth = page(pay)!!.requireView()
        // the agreement not accepted, nothing opens
        auth.findViewById<View>(R.id.btn_openPaycode).performClick()
        // peekNextStartedActivity looks without consuming; null proves the button started nothing
        // while the box was unticked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        auth.findViewById<View>(R.id.checkbox).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        auth.findViewById<View>(R.id.btn_openPaycode).performClick()
        // Opening the code requires the pay password and then a result screen.
        type(open(CheckPwdActivity::class.java), "135790")
        open(WbxResultActivity::class.java).findViewById<View>(R.id.finish).performClick()
        // back on the payment code, which is open now and shows a code
        controller.newIntent(TestBackend.waitForStarted(OwnPaycodeActivity::class.java))
        TestBackend.waitFor { page(pay) is OwnPaycodeDisplayFragment }
    }

    @Test
    fun aCertificateIsInstalledWithTheOwnersIdNumberAndTheSmsCode() {
        start()
        // The certificate screen is kept as a controller so its lifecycle can be driven around the
        // authentication screen.
        openSettings().get().findViewById<View>(R.id.rl_certificate).performClick()
        val certs = Robolectric.buildActivity(InstallCertActivity::class.java,
            TestBackend.waitForStarted(InstallCertActivity::class.java)).setup()
        val enable = certs.get().findViewById<Button>(R.id.enable_cert_btn)
        assertEquals("Enable the digital certificate", enable.text.toString())
        enable.performClick()
        val auth = open(AuthenticationActivity::class.java)
        // The certificate screen is paused and stopped while the authentication screen is on top.
        // Later it is restarted, started, given the new intent and resumed.
        certs.pause().stop()
        // Send has the backend issue a certificate SMS code, and the wait ends once the server
        // holds one for W7.
        auth.findViewById<View>(R.id.webox_btn_authentication_send).performClick()
        TestBackend.waitFor { server.wepayCertSmsCode("W7") != null }
        val id = auth.findViewById<EditText>(R.id.webox_edit_authentication_num)
        // This ID differs from the seeded one in its last digit, so the first install attempt is
        // refused.
        id.setText("110101199001011235")
        auth.findViewById<EditText>(R.id.webox_edit_authentication_msgCode).setText(server.wepayCertSmsCode("W7"))
        auth.findViewById<View>(R.id.webox_btn_authentication_install).performClick()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "the ID number does not match" }
        id.setText("110101199001011234")
        // One second is idled so that the second tap counts as a new one.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        auth.findViewById<View>(R.id.webox_btn_authentication_install).performClick()
        // A confirmation dialog follows a successful install, and its positive button leads back
        // to the certificate list.
        TestBackend.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // back on the certificates: this device's is listed and may be updated
        certs.restart().start().newIntent(TestBackend.waitForStarted(InstallCertActivity::class.java)).resume()
        val list = certs.get().findViewById<RecyclerView>(R.id.recyclerView)
        TestBackend.waitFor { list.adapter!!.itemCount == 1 }
        // enable is the same view read before the pause; its label has changed from Enable to
        // Update.
        assertEquals("Update the digital certificate", enable.text.toString())
        // the wallet deletes this device's certificate
        WalletClient.instance.deleteCer(certs.get())
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Grants the same permissions as the face-pay test, for the camera screens.
     */
    private fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun idCardPhotosTakenWithTheCardCameraReachTheRealNameRecord() {
        start()
        grantCamera()
        openSettings().get().findViewById<View>(R.id.rl_user_info).performClick()
        // Kept as a controller because the record screen receives a new intent after the upload.
        val infoRequest = TestBackend.waitForStarted(UserInfoActivity::class.java)
        val info = Robolectric.buildActivity(UserInfoActivity::class.java, infoRequest).setup()
        val photo = info.get().findViewById<TextView>(R.id.webox_tv_user_info_id_card_photo)
        // The label shows the upload prompt until photos are sent, and the uploaded text
        // afterwards.
        TestBackend.waitFor { photo.text.toString() == "上传身份证照片" }
        photo.performClick()
        val upload = open(OcrIdCardUploadActivity::class.java)
        // Runs the same capture for the portrait side and the emblem side. Each side goes through
        // the camera screen and then its delegate page.
        for (side in listOf(R.id.portraitFaceRl, R.id.nationalEmblemRl)) {
            upload.findViewById<View>(side).performClick()
            val cameraRequest = TestBackend.waitForStarted(OcrCameraActivity::class.java)
            val camera = Robolectric.buildActivity(OcrCameraActivity::class.java, cameraRequest).setup().get()
            val pageRequest = TestBackend.waitForStarted(OcrCameraDelegateActivity::class.java)
            val pageController = Robolectric.buildActivity(OcrCameraDelegateActivity::class.java, pageRequest).setup()
            // the second side's page is recreated by the system (a rotation) before the photo
            if (side == R.id.nationalEmblemRl) pageController.recreate()
            val page = pageController.get()
            // The frame is width*height*3/2 bytes, the NV21 size for the preview dimensions; a 640
            // by 480 preview, for example, gives 460800 bytes.
            page.findViewById<View>(R.id.ehk_orc_camera_take_btn).performClick()
            // the device camera hands the next preview frame (NV21)
            val size = CameraUtils.getCamera().parameters.previewSize
            shadowOf(CameraUtils.getCamera()).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2))
            // Child 1 of the option switcher is the result view that holds the finish button.
            TestBackend.waitFor { page.findViewById<ViewSwitcher>(R.id.ehk_orc_camera_option_vs).displayedChild == 1 }
            page.findViewById<View>(R.id.ehk_orc_camera_result_finish_btn).performClick()
            // the card reader kept the photo: the page answers its path
            TestBackend.waitFor { page.isFinishing }
            // Results travel back in two steps, page to camera and then camera to the upload
            // screen, each passed by hand.
            shadowOf(camera).receiveResult(pageRequest, shadowOf(page).resultCode, shadowOf(page).resultIntent)
            shadowOf(upload).receiveResult(cameraRequest, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        }
        upload.findViewById<View>(R.id.upload_id_card_submit).performClick()
        val result = Robolectric.buildActivity(OcrIdCardUploadResultActivity::class.java,
            TestBackend.waitForStarted(OcrIdCardUploadResultActivity::class.java)).setup()
        // The result screen is completed and then destroyed, so the record screen can come back
        // through its new intent.
        result.get().findViewById<View>(R.id.upload_id_card_result_complete).performClick()
        result.pause().stop().destroy()
        // back on the real-name record, which shows the photos uploaded
        info.newIntent(TestBackend.waitForStarted(UserInfoActivity::class.java))
        TestBackend.waitFor { photo.text.toString() == "已上传" }
    }

    @Test
    fun faceVerificationShowsWhyTheFaceCheckRefusedWithoutALicence() {
        start()
        grantCamera()
        val settings = openSettings().get()
        val status = settings.findViewById<TextView>(R.id.personAuthStatusLabel)
        TestBackend.waitFor { status.text.toString() == "Not verified" }
        settings.findViewById<View>(R.id.personAuthLL).performClick()
        val auth = open(AuthPersonPortraitActivity::class.java)
        // Submit starts the silent liveness activity. Its result, with the licence refused, is
        // passed back to the portrait screen.
        auth.findViewById<View>(R.id.submitBtn).performClick()
        val request = TestBackend.waitForStarted(WbxSilentLivenessActivity::class.java)
        val liveness = Robolectric.buildActivity(WbxSilentLivenessActivity::class.java, request).setup().get()
        TestBackend.waitFor { liveness.isFinishing }
        shadowOf(auth).receiveResult(request, shadowOf(liveness).resultCode, shadowOf(liveness).resultIntent)
        val error = auth.findViewById<TextView>(R.id.errorTv)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("The face check licence is invalid", error.text.toString())
        // The switcher stays on child 0, so the screen has not moved past the face check.
        assertEquals(0, auth.findViewById<ViewSwitcher>(R.id.viewSwitcher).displayedChild)
    }
}
