/*
 * Acts as VoicecallPresenter's View: initEventAndData asks for the menu and the first page of
 * bills and records, and the presenter answers through the render callbacks, which fill the
 * backing lists and refresh their adapters. Bills and records each keep a loading flag and an end
 * flag. The list() helper runs a lambda when its RecyclerView settles at the bottom, and that
 * lambda asks for another page only while both flags are false. Incoming rows are folded into
 * month groups by addByMonth.
 */
package com.jallalia.module.im.ui.voicecall

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.BeanVoicecallBillGroup
import com.jallalia.im.basic.bean.BeanVoicecallBillItem
import com.jallalia.im.basic.bean.BeanVoicecallMenu
import com.jallalia.im.basic.bean.BeanVoicecallRecordItem
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.VoicecallBillChildAdapter
import com.jallalia.module.im.dapter.VoicecallRecordChildAdapter
import com.jallalia.module.im.presenter.VoicecallContract
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil

/**
 * The paid call minutes (the route ARO_IM_VOICECALL_RECHARGE): the packages on sale, a tap orders one
 * to be paid with WeChat; the call-minute packages bought (bills) and the calls (records), each under
 * its month; a list scrolled to its end loads its next page, until a page comes empty.
 */
@RequiresPresenter(VoicecallPresenter::class)
class VoicecallActivity : BaseMVPActivity<VoicecallPresenter>(), VoicecallContract.View {

    /**
     * These lists are handed by reference to their adapters in initUI, so they are changed in
     * place and followed by notifyDataSetChanged, never reassigned.
     */
    private val bills = mutableListOf<BeanVoicecallBillGroup<BeanVoicecallBillItem>>()
    private val records = mutableListOf<BeanVoicecallBillGroup<BeanVoicecallRecordItem>>()
    private val menu = mutableListOf<BeanVoicecallMenu.Item>()
    private lateinit var billAdapter: VoicecallBillChildAdapter
    private lateinit var recordAdapter: VoicecallRecordChildAdapter
    // a list asks for no page while one is on its way, and none after an empty one
    private var billsLoading = true
    private var billsEnd = false
    /**
     * The loading flags start true because initEventAndData already asks for the first page of
     * each list, so scrolling before it arrives requests nothing more.
     */
    private var recordsLoading = true
    private var recordsEnd = false

    override fun getContentViewId() = R.layout.activity_voicecall

    override fun initUI() {
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_voicecall_title))
        billAdapter = VoicecallBillChildAdapter(this, bills)
        recordAdapter = VoicecallRecordChildAdapter(this, records)
        val menuAdapter = object : CommonAdapter<BeanVoicecallMenu.Item>(this, android.R.layout.simple_list_item_1, menu) {
            override fun convert(holder: ViewHolder, t: BeanVoicecallMenu.Item, position: Int) {
                holder.setText(android.R.id.text1, getString(R.string.im_voicecall_menu_item,
                    TimeUtils.getMinAndSecond(t.avLen)[0], RedUtils.getRealAmountByNot(t.price)))
            }
        }
        // getOrNull skips a position that is no longer inside menu, for instance after
        // renderMenuList replaced it.
        menuAdapter.setOnItemClickListener { _, _, position ->
            menu.getOrNull(position)?.let { presenter.rechargeOrder(it.id) }
        }
        // The menu list is not paged, so reaching its bottom does nothing.
        list(R.id.rv_menu, menuAdapter) {}
        // The loading flag is set before the request, so further idle-at-bottom events cannot send
        // a second request for the same page.
        list(R.id.rv_bills, billAdapter) {
            if (!billsLoading && !billsEnd) {
                billsLoading = true
                presenter.getVoicecallBills()
            }
        }
        list(R.id.rv_records, recordAdapter) {
            if (!recordsLoading && !recordsEnd) {
                recordsLoading = true
                presenter.getVoicecallRecords()
            }
        }
    }

    private fun list(id: Int, adapter: RecyclerView.Adapter<*>, more: () -> Unit) {
        val rv = findViewById<RecyclerView>(id)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) is false once the list cannot move further down, and the
                // check runs only when scrolling stops, so one fling gives at most one call.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) more()
            }
        })
    }

    /**
     * The three answers may come back in any order, since each render callback touches only its
     * own list and flags.
     */
    override fun initEventAndData() {
        presenter.voicecallMenu()
        presenter.getVoicecallBills()
        presenter.getVoicecallRecords()
    }

    /** Adds rows to groups by the month of time (a date string): a month's group goes on from page to page. */
    private fun <T> addByMonth(groups: MutableList<BeanVoicecallBillGroup<T>>, rows: List<T>, time: (T) -> String) {
        rows.forEach {
            // Parses the row's date string to millis and formats it with the month pattern; that
            // text becomes the group header.
            val month = TimeUtils.millis2String(TimeUtils.string2Millis(time(it)), TimeUtils.LOCALE_FORMAT_MOUTH)
            // Only the last group is compared, so a month continues across pages. If rows arrive
            // as March, April, March, though, a second March group is started.
            val group = groups.lastOrNull()?.takeIf { g -> g.header == month }
                ?: BeanVoicecallBillGroup<T>(month).also { g -> groups.add(g) }
            group.children.add(it)
        }
    }

    override fun renderVoicecallBills(list: List<BeanVoicecallBillItem>) {
        billsLoading = false
        // An empty page marks the end, and no more bill requests follow.
        billsEnd = list.isEmpty()
        addByMonth(bills, list) { it.finishedTime }
        billAdapter.notifyDataSetChanged()
    }

    override fun renderVoicecallBillsFail() {
        // Only the loading flag is cleared, so the next scroll to the bottom asks again.
        billsLoading = false
    }

    override fun renderVoicecallRecords(list: List<BeanVoicecallRecordItem>) {
        recordsLoading = false
        recordsEnd = list.isEmpty()
        addByMonth(records, list) { it.callTime }
        recordAdapter.notifyDataSetChanged()
    }

    override fun renderVoicecallRecordsFail() {
        recordsLoading = false
    }

    override fun renderMenuList(menu: BeanVoicecallMenu) {
        // The menu is replaced, not appended to.
        this.menu.clear()
        this.menu.addAll(menu.list)
        // menuAdapter is local to initUI, so it is fetched back from rv_menu.
        findViewById<RecyclerView>(R.id.rv_menu).adapter?.notifyDataSetChanged()
    }

    override fun renderMenuListFail() {
    }

    override fun orderSuccess() {
    }

    override fun orderFail() {
        ToastUtil.showLong(getString(R.string.im_voicecall_order_fail))
    }
}
