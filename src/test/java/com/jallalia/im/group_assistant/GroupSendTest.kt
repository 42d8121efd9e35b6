/*
 * Exercises the group-send assistant from start to end against a server started inside each test
 * from a JSON state. state() edits the shared TestBackend.STATE text to give a7 a real name, a
 * number of sends left and one card package for sale. Each test signs in, opens the assistant home
 * through its router path and rebuilds the screens that were started from their intents. The tests
 * cover reaching the home from the contacts tab, sending a text to picked friends, and a purchase
 * when no sends are left, which stays unpaid and records no send. Every test ends the IM session
 * and the server in finally.
 */
package com.jallalia.im.group_assistant

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.TestBackend
import com.jallalia.entry.ui.MainActivity
import com.jallalia.im.group_assistant.ui.GroupAssistantActivity
import com.jallalia.im.group_assistant.ui.GroupSendActivity
import com.jallalia.im.group_assistant.ui.SelectGroupSendActivity
import com.jallalia.im.group_assistant.ui.pay.GSBuyRecordActivity
import com.jallalia.im.group_assistant.ui.pay.GroupCardBuyActivity
import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GroupSendTest {

    /** a7 (real name checked) with the given sends left, and one card package for sale. */
    private fun state(cards: Int) = TestBackend.STATE
        .replace("\"nickname\":\"Seven\",", "\"nickname\":\"Seven\",\"real_name\":\"Zhang San\",")
        .replace("\"keywords\"", "\"mass_cards\":{\"7\":$cards},\"mass_card_packages\":[{\"id\":1,\"name\":\"Ten\",\"price\":600,\"time\":10}],\"keywords\"")

    /**
     * The router only records the start, so the captured intent is used to build and set up the
     * home screen here.
     */
    private fun home(): GroupAssistantActivity {
        AroUtils.goActivity(AroConstants.ARO_IM_GROUP_SEND_MAIN)
        val intent = TestBackend.waitForStarted(GroupAssistantActivity::class.java)
        return Robolectric.buildActivity(GroupAssistantActivity::class.java, intent).setup().get()
    }

    @Test
    fun theContactsNavsGroupSendRowOpensTheHome() {
        // The server is started inside the test instead of in a @Before method, so each test can
        // pass its own state; the finally block still ends it if an assertion fails.
        val server = TestBackend.start()
        try {
            TestBackend.signIn()
            val main = ActivityUtils.getTopActivity() as MainActivity
            main.findViewById<View>(com.jallalia.entry.R.id.tab_contacts).performClick()
            var row: View? = null
            TestBackend.waitFor {
                // Rows are read only once the list view exists, and the poll goes on until the
                // group-send row is shown on screen, not just present in the layout.
                row = main.findViewById<View>(R.id.xRecyclerView)?.let { TestBackend.rows(main) }?.firstNotNullOfOrNull { it.findViewById<View>(R.id.item_group_send) }
                row?.isShown == true
            }
            row!!.performClick()
            TestBackend.waitForStarted(GroupAssistantActivity::class.java)
        } finally {
            TestBackend.endIm(server)
        }
    }

    @Test
    fun aTextComposedForPickedFriendsReachesThemAndTheHomeList() {
        val server = TestBackend.start(state(cards = 2))
        try {
            TestBackend.signIn()
            val home = home()
            home.findViewById<View>(R.id.tv_create).performClick()
            TestBackend.waitForStarted(SelectGroupSendActivity::class.java)
            // the picker's done, as SelectGroupSendActivity.go's result opens it
            val intent = Intent(RuntimeEnvironment.getApplication(), GroupSendActivity::class.java)
                .putExtra("extraData", "a8").putExtra("extraValue", "8")
            val send = Robolectric.buildActivity(GroupSendActivity::class.java, intent).setup().get()
            send.chatInput.text = "hello all"
            send.sendText()
            // singleOrNull requires exactly one send record for user 7, and that record must start
            // with recipient id "8:" and contain the text.
            TestBackend.waitFor { server.massRecords(7).singleOrNull()?.let { it.startsWith("8:") && "hello all" in it } == true }
            // The home list updates to show the new send as its only row.
            TestBackend.waitFor { home.findViewById<RecyclerView>(R.id.rv_tag).adapter!!.itemCount == 1 }
        } finally {
            TestBackend.endIm(server)
        }
    }

    @Test
    fun withNoSendsLeftTheBuyPromptLeadsToThePurchaseThatStaysUnpaid() {
        val server = TestBackend.start(state(cards = 0))
        try {
            TestBackend.signIn()
            // as the real-name check leaves it
            UserInfoUtils.getInstance().saveReadAuthStatus(true, "Zhang San")
            val home = home()
            home.findViewById<View>(R.id.tv_create).performClick()
            var prompt: ConfirmCancelDialog? = null
            TestBackend.waitFor {
                prompt = home.supportFragmentManager.fragments.filterIsInstance<ConfirmCancelDialog>().firstOrNull()
                prompt != null
            }
            // The confirm button's id comes from the lib module's R because the dialog's layout
            // belongs to that module.
            prompt!!.dialog!!.findViewById<View>(com.jallalia.lib.R.id.tv_confirm).performClick()
            val buy = Robolectric.buildActivity(GroupCardBuyActivity::class.java,
                TestBackend.waitForStarted(GroupCardBuyActivity::class.java)).setup().get()
            // The buy list must load the single package from the state before the buy button can
            // act on it.
            TestBackend.waitFor { buy.mDatas.size == 1 }
            buy.findViewById<View>(R.id.bt_buy).performClick()
            TestBackend.waitFor { ShadowToast.getTextOfLatestToast()?.contains("unpaid") == true }
            // An unpaid order adds no sends, so no send is recorded for user 7.
            assertTrue(server.massRecords(7).isEmpty())
            // the history lists the order as the stand-in keeps it (a row and the footer)
            buy.findViewById<com.jallalia.lib.widget.CusActionBar>(R.id.cusActionBar).more.performClick()
            val record = Robolectric.buildActivity(GSBuyRecordActivity::class.java,
                TestBackend.waitForStarted(GSBuyRecordActivity::class.java)).setup().get()
            // The first entry must carry the package name "Ten" from the state.
            TestBackend.waitFor { record.mDatas.size == 2 && record.mDatas[0].name == "Ten" }
        } finally {
            TestBackend.endIm(server)
        }
    }
}
