/*
 * Shows the user's mails in a pull-to-refresh list and lets them mark one mail or all of them as
 * read. initUI builds the adapter over mDatas, and initEventAndData subscribes to the view model's
 * state LiveData and requests all mails. Each ViewState then goes to onViewState, which refills
 * mDatas in place and switches between the list and the empty page. loadViewHelper is only
 * assigned in initUI, so initUI must run before initEventAndData.
 */
package com.jallalia.lib.red.ui.mail

import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.viewmodel.MailViewModel
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.activity_mail_list.*
import org.jetbrains.anko.startActivity

class MailListActivity : BaseActivity() {

    private val mViewModel: MailViewModel by viewModels()

    private val mStateObserver = Observer<MailViewModel.ViewState> { onViewState(it!!) }

    lateinit var mAdapter: CommonAdapter<BeanDBMail>

    /**
     * The adapter reads this list directly, so it is cleared and refilled in place, never
     * reassigned.
     */
    private val mDatas: MutableList<BeanDBMail> = mutableListOf()

    override fun getContentViewId() = R.layout.activity_mail_list

    private lateinit var loadViewHelper: LoadViewHelper

    override fun initUI() {
        view_top.layoutParams.height = DensityUtil.getStatusBarHeight(mActivity)

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.setPullRefreshEnabled(true)// 设置了下拉刷新就不要设置聊到底部方法
        xRecyclerView.setLoadingMoreEnabled(false)
        mAdapter = object : CommonAdapter<BeanDBMail>(
            mActivity,
            R.layout.item_mail_layout, mDatas
        ) {
            override fun convert(
                holder: ViewHolder,
                bean: BeanDBMail,
                position: Int
            ) {
                // The red dot shows for any readStatus other than 1, so 0 or any unexpected value
                // counts as unread.
                holder.setVisible(R.id.v_red, bean.readStatus != 1)
                holder.setText(R.id.tv_title, bean.title)
                holder.setText(
                    R.id.tv_content, TimeUtils.millis2String(
                        bean.send_time, TimeUtils.LOCALE_FORMAT_DAY
                    )
                )
                // The click marks the bean read locally and redraws only this row without waiting
                // for signReaded, then opens the detail screen with the same bean.
                holder.setOnClickListener<View>(R.id.cl_parent) {
                    bean.readStatus = 1
                    mViewModel.signReaded(bean.id)
                    mAdapter.notifyItemChanged(position)
                    startActivity<MailDetailActivity>("extraData" to bean)
                }
            }
        }
        xRecyclerView.adapter = mAdapter
        xRecyclerView.setFootViewText("", "")
        loadViewHelper = LoadViewHelper(ll_scroll)
        loadViewHelper.setImageEmpty(R.drawable.defaultpage_nomessages, getString(R.string.red_mail_no_mail))
    }

    /**
     * Every loaded row is set to 1 locally and the whole list is redrawn; rows loaded later take
     * their status from the server.
     */
    private fun markAllRead() {
        mViewModel.signAllReaded()
        mDatas.forEach {
            it.readStatus = 1
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun initViewClick() {
        // The empty-state bar and the list's action bar both mark all as read, so the action is
        // reachable whether or not mails are shown.
        empty_bar.more.setOnClickListener {
            markAllRead()
        }
        caal_parent.more.setOnClickListener {
            markAllRead()
        }
        // The first lambda is for load-more, which is disabled in initUI, so it does nothing;
        // pull-to-refresh refetches the full list.
        xRecyclerView.setLoadingListener({}) {
            mViewModel.getAllMails()
        }
    }

    override fun initEventAndData() {
        observe(this, mViewModel.mStateLiveData, mStateObserver)
        // The loading view and empty bar stay up until the first state arrives; a non-empty result
        // hides them.
        loadViewHelper.showLoading()
        empty_bar.visible()
        mViewModel.getAllMails()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun onViewState(state: MailViewModel.ViewState) {
        when {
            state.isGetData -> {
                @Suppress("UNCHECKED_CAST")
                val list = (state.data as? MutableList<BeanDBMail>) ?: mutableListOf()
                // Clearing before the size check means an empty response also removes any rows
                // shown before.
                mDatas.clear()
                if (list.size > 0) {
                    loadViewHelper.restore()
                    empty_bar.gone()
                    xRecyclerView.refreshComplete()// 不管是否还有更多的数据 都要关闭请求中
                    mDatas.addAll(list)
                    mAdapter.notifyDataSetChanged()
                } else {
                    xRecyclerView.refreshComplete()
                    mAdapter.notifyDataSetChanged()
                    loadViewHelper.showEmpty()
                    empty_bar.visible()
                }
            }
            state.isDataError -> {
                // An error shows a toast, ends the refresh and leaves the current rows as they are.
                xRecyclerView.refreshComplete()
                ToastUtil.showShort(state.errMsg)
            }
        }
    }
}
