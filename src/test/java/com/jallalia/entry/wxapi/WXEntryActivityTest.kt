/*
 * Feeds WeChat SDK responses straight into WXEntryActivity.onResp and WXPayEntryActivity.onResp
 * and records what reaches the event bus. An auth response becomes an EventWX only while the
 * "isWxAuth" preference is set, with status 0 for success and 1 for a denial. A payment cancel
 * reaches the WXUtils pay callback as code -2 with the cancel string. In each test the activity
 * that handled a response is finishing afterwards.
 */
package com.jallalia.entry.wxapi

import com.jallalia.lib.bean.EventWX
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.WXUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    /**
     * Collects every EventWX posted while it is registered, in the order the events arrive.
     */
    class Events {
        val received = mutableListOf<EventWX>()

        @Subscribe
        fun onEvent(event: EventWX) {
            received.add(event)
        }
    }

    /**
     * Registers before the activity is created and unregisters right after onResp, so only events
     * posted for this one response are collected; create() is enough because onResp is called
     * directly.
     */
    private fun answer(resp: BaseResp): Pair<WXEntryActivity, List<EventWX>> {
        val events = Events()
        EventBusUtils.register(events)
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        activity.onResp(resp)
        EventBusUtils.unregister(events)
        return activity to events.received
    }

    @Test
    fun authCallbackBecomesEventWX() {
        // Without this flag no auth event is posted, as the second test shows.
        SPUtils.put("isWxAuth", true)
        val (activity, events) = answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c1"; state = "official" })
        assertEquals(listOf("c1" to "official"), events.map { it.code to it.state })
        assertEquals(0, events[0].status)
        assertTrue(activity.isFinishing)

        // The flag set above is still in the preferences, so the denial is also posted, with
        // status 1.
        val (_, denied) = answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        assertEquals(listOf(1), denied.map { it.status })
    }

    @Test
    fun withoutAWeChatSignInNoEventIsPosted() {
        val (_, events) = answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c1" })
        assertTrue(events.isEmpty())
    }

    @Test
    fun aPayAnswerReachesThePayCallback() {
        val results = mutableListOf<Pair<Int?, String?>>()
        val wx = WXUtils(RuntimeEnvironment.getApplication()).apply { setOnWXPayCallback { code, msg -> results.add(code to msg) } }
        // as payToWeChat does once the request is sent (no WeChat is installed here to send it)
        EventBusUtils.register(wx)
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        activity.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        // -2 is ERR_USER_CANCEL's value, passed through unchanged together with the localized
        // cancel message.
        assertEquals(listOf(-2 to activity.getString(com.jallalia.lib.R.string.base_recharge_cancel)), results)
        assertTrue(activity.isFinishing)
    }
}
