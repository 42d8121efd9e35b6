/*
 * Runs the common library's coin, ad, share, WeChat-login, permission and push-receiver paths
 * against a server whose state adds coins, ad switches and one conversation ad to
 * TestBackend.STATE. Screens are hosted in bare AppCompatActivity instances, and dialogs are found
 * through the host's fragment manager. Results are read back from the server's counters (coins, ad
 * clicks, share reports), from the latest toast or from the next started activity. The event bus
 * is made fresh before each server start, and the IM session and server are ended after each test.
 */
package com.jallalia.lib.common

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.TestBackend
import com.jallalia.lib.common.utils.AdvertisingUtils
import com.jallalia.lib.common.utils.ShareUtils
import com.jallalia.lib.common.widget.GoodLuckDialog
import com.jallalia.lib.cons.AdCons
import com.jallalia.lib.utlis.WXUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Coins and the prayer animation, the ad switches and the conversation ad popup.
 */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    private lateinit var server: StubServer

    /** a7 has 10 coins; the conversation list ad (position 1) opens a page. */
    private val state = TestBackend.STATE.trim().removeSuffix("}") + """,
        "coins":{"7":10},
        "ad_switch":{"session_list_ad":true,"feed_ad_interval":30},
        "conversion_ads":[{"id":5,"position":1,"title":"Sale","content":"Half price","btn_txt":"Open",
                           "type":1,"url":"http://127.0.0.1:1/sale"}]}"""

    @Before
    fun setUp() {
        TestBackend.freshEventBus()
        server = TestBackend.start(state)
    }

    @After
    fun tearDown() = TestBackend.endIm(server)

    /**
     * A RecyclerView has no view holders until it has been measured and laid out, so this forces a
     * 1080 by 1800 layout first; the !! fails if the position is not laid out within that area.
     */
    private fun RecyclerView.cell(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1800)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Gives the title of the most recently added ConfirmDialog, or null while none is added.
     */
    private fun FragmentActivity.confirmTitle(): String? = supportFragmentManager.fragments
        .filterIsInstance<ConfirmDialog>().lastOrNull()?.requireView()?.findViewById<TextView>(R.id.tv_title)?.text?.toString()

    @Test
    fun prayChargesCoinsAndShortBalanceAsksToTopUp() {
        TestBackend.saveLogin()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = GoodLuckDialog().also { it.show(host.supportFragmentManager) }
        // The dialog shows the balance of 10 coins once it has loaded it from the server.
        TestBackend.waitFor { dialog.view?.findViewById<TextView>(R.id.tv_yu)?.text == "10" }

        // a 6-coin blessing, then a 15-coin one with 4 coins left
        val grids = dialog.childFragmentManager.fragments.map { it.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        grids[0].cell(0).performClick()
        // 10 coins minus the 6-coin blessing leaves 4.
        TestBackend.waitFor { server.coins(7) == 4 }
        grids[1].cell(0).performClick()
        // The 15-coin blessing costs more than the 4 coins left, so a top-up prompt appears
        // instead of a charge, and the balance stays at 4.
        TestBackend.waitFor { host.confirmTitle() == "Not enough coins" }
        assertEquals(4, server.coins(7))
    }

    @Test
    fun adSwitchesApplyAndConversationAdShowsOnceAndReportsItsClick() {
        var loaded = false
        AdCons.loadConfig { loaded = true }
        TestBackend.waitFor { loaded }
        // "session_list_ad": true in the state is what turns this switch on once the config has
        // loaded.
        assertTrue(AdCons.showPangolinConversationAd())

        TestBackend.signIn()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AdvertisingUtils.instance.show(host)
        // Ad 5 from the state is shown as a ConfirmDialog titled with its title.
        TestBackend.waitFor { host.confirmTitle() == "Sale" }
        host.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().last()
            .requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming reports exactly one click for ad 5 to the server.
        TestBackend.waitFor { server.adClicks(5) == 1 }

        // closed once, the stored ad is not shown again
        AdvertisingUtils.instance.show(host)
        // After the first showing, the stored ad is skipped, so the check passes only once no
        // ConfirmDialog is left.
        TestBackend.waitFor { host.supportFragmentManager.fragments.none { it is ConfirmDialog } }
    }

    @Test
    fun shareToWeChatRecordsTheShareAndReportsItNotAvailable() {
        TestBackend.signIn()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ShareUtils(host).setWebUrl("http://127.0.0.1:1/invite").setTitle("Join me").setContent("Chat with me")
            .setInviteSuc(true).show(maidian = true, type = 2)
        TestBackend.waitFor { host.supportFragmentManager.fragments.isNotEmpty() }
        host.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.tv_wx).performClick()

        // The share is recorded on the server at this path before the WeChat send is tried, so the
        // report arrives even though sharing then fails.
        TestBackend.waitFor { server.reports("/analysis/share_record").size == 1 }
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "Sharing failed" }
    }

    @Test
    fun weChatLoginWithoutWeChatSaysSo() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // init() must run before onSendAuth; with no WeChat installed, the call shows a toast
        // instead of sending a request.
        WXUtils(host).apply { init() }.onSendAuth()
        assertEquals(host.getString(com.jallalia.lib.R.string.base_you_phone_no_wechat), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusedPermissionShowsItsTipAndThenOffersTheSettings() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var denied = 0
        com.jallalia.lib.utlis.PermissionHelper.requestRecordPermission(onDenied = { denied++ })
        // Idling the main looper runs the posted work, so the request and its tip are on screen
        // before the checks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // while the system asks, the purpose tip is at the top of the screen
        val content = host.findViewById<android.view.ViewGroup>(android.R.id.content)
        val title = host.getString(R.string.base_permission_record_title)
        assertTrue(TestBackend.find(content) { (it as? TextView)?.text == title } != null)
        // Delivering a result with grant -1, the platform's PERMISSION_DENIED, to the permission
        // library's fragment acts as the user refusing in the system prompt.
        host.supportFragmentManager.findFragmentByTag(com.hjq.permissions.PermissionFragment::class.java.name)!!
            .onRequestPermissionsResult(1025, arrayOf(android.Manifest.permission.RECORD_AUDIO), intArrayOf(-1))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, denied)
        // The purpose tip is removed once the system answer has arrived.
        assertTrue(TestBackend.find(content) { (it as? TextView)?.text == title } == null)
        // refused once, the next ask goes straight to the dialog, whose button opens the app's settings
        com.jallalia.lib.utlis.PermissionHelper.requestRecordPermission(onDenied = { denied++ })
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // The second request counts a denial straight away, with no system prompt in between.
        assertEquals(2, denied)
        host.supportFragmentManager.fragments.filterIsInstance<com.jallalia.lib.widget.dialog.ConfirmCancelDialog>().last()
            .requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // The settings screen is only recorded as the next started activity, with the app-details
        // action.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            org.robolectric.Shadows.shadowOf(host).nextStartedActivity.action)
    }

    @Test
    fun vivoPushEventsReachTheAppsReceiver() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val push = android.content.Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.packageName)
        // Exactly one receiver in the app's package must answer the push client's RECEIVE action,
        // and it must be PushMessageReceiverImpl.
        assertEquals(listOf(com.jallalia.lib.push.vivo.PushMessageReceiverImpl::class.java.name),
            app.packageManager.queryBroadcastReceivers(push, 0).map { it.activityInfo.name })
    }
}
