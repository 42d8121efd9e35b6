/*
 * Shows the history of group-send messages from GSMassViewModel, with the newest at the bottom,
 * and gates starting a new group send behind a prohibition check and a remaining-card request.
 * getRecord asks the view model for records relative to mStartTime. Every result comes back
 * through the single mStateObserver, which sends it to setData, to the clear-history handling or
 * to the pending checkRule callback. isFirst decides whether an incoming page replaces the list or
 * is put on top of it. EventBus events refresh one row or append a newly sent message.
 */
package com.jallalia.im.group_assistant.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.adapter.GroupAssistantAdapter
import com.jallalia.im.group_assistant.adapter.msg.GSBaseMessage
import com.jallalia.im.group_assistant.adapter.msg.GSFactory
import com.jallalia.im.group_assistant.bean.BeanCardTime
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.im.group_assistant.ui.pay.GroupCardBuyActivity
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.MMKVUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.DrawableCenterTextView
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.user.viewmodel.GSMassViewModel
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class GroupAssistantActivity : BaseActivity() {

    private var mAdapter: GroupAssistantAdapter? = null

    override fun isUmengStatistics(): Boolean = true

    private var mLinearLayoutManager: LinearLayoutManager? = null

    /**
     * True when the next loaded page should replace mDatas (first load, after clearing, on retry,
     * or when a message arrives into an empty list). False for pull-to-refresh pages, which are
     * put above the loaded items.
     */
    private var isFirst = true

    /**
     * Ordered oldest first and handed to the adapter, so any change here needs a matching notify
     * call.
     */
    private val mDatas = mutableListOf<GSBaseMessage>()

    private val mViewModel: GSMassViewModel by viewModels()

    /**
     * Time cutoff passed to getMassCardRecord. It holds either a time near the current server time
     * or the createTime of the oldest loaded item.
     */
    private var mStartTime = 0L

    /**
     * Pending continuation set by checkRule. It runs only when an isGetTimes state reports time >
     * 0, and a newer checkRule call overwrites it.
     */
    private var mCheckRuleBack: ((Boolean) -> Unit)? = null

    private var mLoadViewHelper: LoadViewHelper? = null

    override fun getContentViewId(): Int = R.layout.activity_group_assistant

    override fun initUI() {
        initTheme()
        EventBusUtils.register(this)
    }

    override fun initEventAndData() {
        mLinearLayoutManager = LinearLayoutManager(getMActivity()).apply {
            // Keeps a short list pinned to the bottom, like a chat.
            stackFromEnd = true
        }
        findViewById<RecyclerView>(R.id.rv_tag).layoutManager = mLinearLayoutManager
        mAdapter = GroupAssistantAdapter(getMActivity(), mDatas)
        findViewById<RecyclerView>(R.id.rv_tag).adapter = mAdapter
        // The resend button gives an index into mDatas, and that item's receiverList id string is
        // used to rebuild the recipients.
        mAdapter?.setGSAgainOnClickBack { position ->
            getNormalFriends(mDatas[position].message.receiverList)
        }

        // Only pull-down refresh is used, to fetch older pages; onLoadMore does nothing.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isFirst = false
                // Uses the oldest loaded message's time as the new cutoff, so the next page holds
                // earlier records.
                mStartTime = mDatas.first().message.createTime
                getRecord()
            }

        })
        // Registered before the first getRecord so the first result reaches the observer.
        observe(this, mViewModel.mStateLiveData, mStateObserver)

        mLoadViewHelper = LoadViewHelper(findViewById<LinearLayout>(R.id.llt_content))
        mLoadViewHelper?.setEmptyVewRes(R.layout.empty_group_assistant)
        // The loading view stays until setData, setEmptyData or the network-error branch replaces
        // it.
        mLoadViewHelper?.showLoading()

        isFirst = true
        mStartTime = getNowTime()
        getRecord()
        showFreeCardDialog()
    }

    private fun showFreeCardDialog() {
        // The notice shows only when the stored value is exactly 1, and writing 2 makes it a
        // one-time dialog. The default of 0 shows nothing.
        val state = MMKVUtils.getInt("guide_gs", "guide_gs_main", 0)
        if (state == 1) {
            MMKVUtils.put("guide_gs", "guide_gs_main", 2)
            ConfirmDialog().setTitle(getString(R.string.im_gs_free_dialog_title))
                .setContent(getString(R.string.im_gs_free_dialog_content))
                .setConfirm(string(R.string.txt_i_know)).setLayoutToBottom(true)
                .setOutCancel(false)
                .show(getMActivity())
        }
    }

    override fun initViewClick() {
        findViewById<DrawableCenterTextView>(R.id.tv_create)?.setOnDebouncedClickListener {
            goSelectPerson()
        }
        findViewById<ImageView>(R.id.iv_buy)?.setOnDebouncedClickListener {
            startActivity<GroupCardBuyActivity>()
        }
        findViewById<ImageView>(R.id.iv_clear)?.setOnDebouncedClickListener {
            ConfirmCancelDialog().setLayoutToBottom(true)
                .setTitle(getString(R.string.im_gs_clear_record_title))
                .setContent(getString(R.string.im_gs_clear_record_content))
                .setConfirm(string(R.string.txt_confirm))
                .setConfirmBtnScale(1f)
                .setConfirmListener {
                    // The progress dialog is dismissed by the isDelData or isDelError branch of
                    // the observer.
                    ProgressDialog.getInstance().show(getMActivity())
                    mViewModel.delMassCardRecord()
                }.show(getMActivity())
        }
    }

    private fun getNormalFriends(ids: String) {
        // If none of the ids resolve to a current friend, the user gets a toast and no send screen
        // opens.
        val list = IMFriendsManager.getInstance().getFriendsByIds(ids)
        if (list.isEmpty()) {
            ToastUtil.showLong(getString(R.string.im_gs_record_no_friends))
            return
        }
        // Names are joined with "、" for display, and ids with "," for GroupSendActivity.
        goGroupSend(list.joinToString("、") { it.getFriendName() }, list.joinToString(",") { it.friendId.toString() })
    }

    private fun goSelectPerson() {
        checkRule { isPass ->
            if (isPass) {
                SelectGroupSendActivity.go(getMActivity())
            }
        }
    }

    private fun goGroupSend(names: String, ids: String) {
        checkRule { isPass ->
            if (isPass) {
                GroupSendActivity.go(getMActivity(), names, ids)
            }
        }
    }

    /**
     * When prohibited, shows a dialog and calls back false right away. Otherwise the answer
     * arrives later through the isGetTimes or isGetTimesError branch, and on error the callback is
     * never called.
     */
    private fun checkRule(back: (Boolean) -> Unit) {
        if (ProhibitionUtils.isProhibition()) {
            ConfirmDialog().setTitle(getString(R.string.circle_post_prohibition_tag))
                .setContent(getString(R.string.circle_part_limit_cant_comment))
                .setConfirm(getString(R.string.txt_know)).setLayoutToBottom(true)
                .show(getMActivity())
            back.invoke(false)
            return
        }
        mCheckRuleBack = back
        ProgressDialog.getInstance().showPro(getMActivity())
        mViewModel.getMassCardTimes()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * `when` runs only the first flag that is true, so the order of these branches decides which
     * one wins.
     */
    private val mStateObserver = Observer<GSMassViewModel.ViewState> {
        when {
            it.isGetData -> {
                // A data value that does not cast to a list becomes null and is handled as an
                // empty result.
                setData(it.data as? MutableList<BeanGSMessage>)
            }
            it.isDelData -> {
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(getString(R.string.im_gs_assistant_clear))
                // After clearing, reloads from scratch so the list is replaced, and releases audio
                // that belonged to removed items.
                isFirst = true
                mStartTime = TimeUtils.getServerMillis()
                getRecord()
                AudioOrderPlayer.getInstance().release()
            }
            it.isDelError -> {
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(it.errMsg)
            }
            it.isDataError -> {
                // The full-screen error with retry appears only when nothing is loaded. Otherwise
                // the refresh just ends as failed and the list stays as it was.
                if (mDatas.size == 0) {
                    ToastUtil.showLong(HttpCons.ERROR_NET)
                    mLoadViewHelper?.showNetWorkError {
                        mLoadViewHelper?.showLoading()
                        isFirst = true
                        mStartTime = TimeUtils.getServerMillis()
                        getRecord()
                    }
                }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            }
            it.isGetTimes -> {
                ProgressDialog.getInstance().dismiss()
                val time = it.data as? BeanCardTime
                // Continues only with a positive remaining count. Otherwise it offers the purchase
                // screen and leaves the pending callback uncalled.
                if (time != null && time.time > 0) {
                    mCheckRuleBack?.invoke(true)
                } else {
                    ConfirmCancelDialog().setTitle(getString(R.string.im_gs_need_buy_title))
                        .setContent(getString(R.string.im_gs_need_buy_content))
                        .setConfirm(getString(R.string.im_gs_need_buy_ok))
                        .setConfirmBtnScale(1f)
                        .setLayoutToBottom(true)
                        .setConfirmListener {
                            startActivity<GroupCardBuyActivity>()
                        }.show(getMActivity())
                }
            }
            it.isGetTimesError -> {
                ProgressDialog.getInstance().dismiss()
                // Code 600 gets a real-name verification dialog instead of the raw error text.
                if (it.code == 600) {
                    ConfirmDialog().setTitle(getString(R.string.red_no_realname_auth_tip))
                        .setContent(getString(R.string.circle_post_read_auth))
                        .setConfirm(getString(R.string.txt_know)).setLayoutToBottom(true)
                        .show(getMActivity())
                } else {
                    ToastUtil.showLong(it.errMsg)
                }
            }
        }
    }

    private fun getNowTime(): Long {
        // Moves the cutoff 100000 past the current server millis, so the most recent records fall
        // inside the first request.
        return TimeUtils.getServerMillis() + 100000
    }

    override fun onDestroy() {
        mCheckRuleBack = null
        // Clearing the callback, releasing audio and unregistering EventBus stop late results and
        // events from touching this screen.
        AudioOrderPlayer.getInstance().release()
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the screen leaves the foreground.
        AudioOrderPlayer.getInstance().stop()
    }

    fun getRecord() {
        mViewModel.getMassCardRecord(mStartTime)
    }

    private fun setData(list: List<BeanGSMessage>?) {
        if (list == null) {
            setEmptyData()
        } else {
            val size = list.size
            // A first page restores the non-empty look, clears old items and releases audio tied
            // to them.
            if (isFirst) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
                findViewById<CusActionBar>(R.id.cusActionBar).setBackgroundResource(R.color.transparent)
                findViewById<ImageView>(R.id.iv_clear).visible()
                mDatas.clear()
                AudioOrderPlayer.getInstance().release()
            }
            // Inserting each item at index 0 reverses the page and puts it above the existing
            // items. A page [C, B, A] becomes [A, B, C, ...old items].
            list.forEach {
                mDatas.add(0, GSFactory.from(it))
            }

            if (mDatas.size > 0) {
                mLoadViewHelper?.restore()
                findViewById<RecyclerView>(R.id.rv_tag).adapter?.notifyDataSetChanged()
                // When the list holds only this page, it jumps to the last item. After a prepend,
                // it scrolls to index size, the first item that was loaded before. For example,
                // with 10 new above 20 old, index 10 is placed at the top so the view does not
                // jump.
                if (mDatas.size == size) {
                    findViewById<RecyclerView>(R.id.rv_tag).scrollToPosition(size - 1)
                    mLinearLayoutManager?.scrollToPositionWithOffset(size - 1, Int.MIN_VALUE)
                } else {
                    setRecyScroll(if (mDatas.size == size) size - 1 else size)
                }
            } else {
                setEmptyData()
            }
        }

        // Ends any running refresh or load indicator whatever the result was.
        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    private fun setEmptyData() {
        // An empty first page shows the empty view, whose create button starts the same flow as
        // tv_create. An empty older page means there is no more history, so refresh is turned off.
        if (isFirst) {
            mDatas.clear()
            findViewById<RecyclerView>(R.id.rv_tag).adapter?.notifyDataSetChanged()
            mLoadViewHelper?.showEmpty()
            findViewById<CusActionBar>(R.id.cusActionBar).setBackgroundResource(R.color.white)
            findViewById<ImageView>(R.id.iv_clear).gone()

            mLoadViewHelper?.emptyView?.findViewById<TextView>(R.id.tv_empty_create)?.setOnClickListener {
                goSelectPerson()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        }
    }

    private fun setRecyScroll(position: Int) {
        Mloger.d("setRecyScroll     ($position)")
        if (mDatas.size != 0) {
            // Both calls are made: RecyclerView scrolls to the item, and the layout manager aligns
            // it with offset 0.
            findViewById<RecyclerView>(R.id.rv_tag).scrollToPosition(position)
            mLinearLayoutManager?.scrollToPositionWithOffset(position, 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatItemChanged) {
        Mloger.e("${event.dbId}-------------------------------------EventChatItemChanged----")
        // Finds the row whose message id equals the event's dbId and redraws only that row.
        // Unknown ids are ignored.
        var index = mDatas.indexOfFirst {
            it.message.id == event.dbId
        }
        if (index != -1) {
            mAdapter?.notifyItemChanged(index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(data: BeanGSMessage) {
        // A new send is appended at the bottom and scrolled into view. With an empty list it
        // reloads from scratch instead, so the empty view and hidden controls are restored by
        // setData.
        if (mDatas.size > 0) {
            mDatas.add(GSFactory.from(data))
            mAdapter?.notifyDataSetChanged()
            setRecyScroll(mDatas.size - 1)
        } else {
            isFirst = true
            mStartTime = getNowTime()
            getRecord()
        }
    }
}
