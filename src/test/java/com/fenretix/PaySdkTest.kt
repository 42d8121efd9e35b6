package com.fenretix

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.features.WbxResultActivity
import com.fenretix.sdk.wepay.features.auth.AuthPhoneNumberActivity
import com.fenretix.sdk.wepay.features.bank.AddBankCardActivity
import com.fenretix.sdk.wepay.features.bank.OwnerBankCardListActivity
import com.fenretix.sdk.wepay.features.password.CheckPwdActivity
import com.fenretix.sdk.wepay.interfaces.AuthType
import com.fenretix.sdk.wepay.interfaces.Status
import com.fenretix.sdk.wepay.kernel.biz.EvokeResultMonitor
import com.fenretix.sdk.wepay.widget.EhkPasswordEditText
import com.jallalia.TestBackend
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaySdkTest {

    private lateinit var server: StubServer
    private val results = mutableListOf<String>()
    private val listener = object : com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter() {
        override fun onEvokeResult(authType: AuthType, status: Status, msg: String) {
            results.add("$authType $status")
        }
    }

    /** a7 signed in with an open wallet W7, whose pay SDK wallet has the pay password 135790 and one card. */
    private fun start() {
        TestBackend.freshEventBus()
        WalletInfoUtils.instance.clearWalletData()
        server = TestBackend.start(TestBackend.STATE.trimEnd().removeSuffix("}") + """,
            "wallets":[{"user_id":7,"wallet_id":"W7","status":200,"user_name":"Zhang San"}],
            "wepay":{"W7":{"pay_password":"135790","cards":[{"id":"c1","bank_name":"Bank of Demo","card_no":"6222020012345678"}]}},
            "wepay_agreements":[{"title":"Card binding agreement","url":"http://127.0.0.1:18580/agreement"}]}""")
        TestBackend.signIn()
        var ready = -1
        WalletClient.instance.init(ActivityUtils.getTopActivity()) { ready = it }
        TestBackend.waitFor { ready == 1 }
        EvokeResultMonitor.getInstance().addOnEvokeResultListener(listener)
    }

    @After
    fun tearDown() {
        EvokeResultMonitor.getInstance().removeOnEvokeResultListener(listener)
        TestBackend.endIm(server)
    }

    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls, TestBackend.waitForStarted(cls)).setup().get()

    /** The wallet's card list, opened as the wallet opens it (WalletClient.getMyCard). */
    private fun openCardList(): ActivityController<OwnerBankCardListActivity> {
        WalletClient.instance.getMyCard(ActivityUtils.getTopActivity())
        val list = Robolectric.buildActivity(OwnerBankCardListActivity::class.java,
            TestBackend.waitForStarted(OwnerBankCardListActivity::class.java)).setup()
        TestBackend.waitFor { list.get().findViewById<RecyclerView>(R.id.rl).adapter!!.itemCount == 1 }
        return list
    }

    private fun type(a: Activity, digits: String) {
        val keyboard = a.findViewById<ViewGroup>(R.id.layout_password_keyboard)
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
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        assertEquals("Bank of Demo debit card (5678)", (rv.getChildAt(0) as TextView).text.toString())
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
        type(check, "135791")
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "wrong payment password" }
        assertEquals("", check.findViewById<EhkPasswordEditText>(R.id.layout_password_input_password).text.toString())
        type(check, "135790")
        val add = open(AddBankCardActivity::class.java)
        assertEquals("Zhang San", add.findViewById<TextView>(R.id.webox_edit_add_bank_name).text.toString())
        add.findViewById<EditText>(R.id.webox_edit_add_bank_card_number).setText("6228480012345671")
        add.findViewById<EditText>(R.id.webox_edit_add_bank_phone).setText("13800000007")
        add.findViewById<View>(R.id.iv_check).performClick()
        add.findViewById<View>(R.id.webox_btn_add_bank_next).performClick()
        val sms = open(AuthPhoneNumberActivity::class.java)
        assertEquals("The SMS code was sent to:138****0007", sms.findViewById<TextView>(R.id.mobile).text.toString())
        sms.findViewById<EditText>(R.id.webox_edit_authentication_msg).setText(server.wepaySmsCode("W7"))
        sms.findViewById<View>(R.id.webox_btn_authentication_next).performClick()
        open(WbxResultActivity::class.java).findViewById<View>(R.id.finish).performClick()
        // back on the list, which now holds the new card
        list.newIntent(TestBackend.waitForStarted(OwnerBankCardListActivity::class.java))
        TestBackend.waitFor { list.get().findViewById<RecyclerView>(R.id.rl).adapter!!.itemCount == 2 }
    }
}
