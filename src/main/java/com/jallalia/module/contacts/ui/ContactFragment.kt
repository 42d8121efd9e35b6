/*
 * Shows a contact list that is built lazily: the first time the fragment becomes visible, it waits
 * 500 ms, inflates a ViewStub, removes the loading layout, and then sets up the RecyclerView,
 * letter side bar and add-friend button. Contacts come from presenter.getContactList and arrive in
 * renderContactData. That method keeps the navigation row, appends the contacts, rebuilds the
 * side-bar letters and adds a footer row. The visibility and resume flags decide when a reload
 * happens. EventBus is registered in initUI and unregistered in onDestroy, and its events either
 * redraw the list or reload it.
 */
package com.jallalia.module.contacts.ui

import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.basic.event.EventFriendApply
import com.jallalia.im.basic.event.EventRefreshContact
import com.jallalia.im.basic.event.EventUserOnlineRefresh
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.adapter.contact.ContactItemBottomDelagate
import com.jallalia.module.contacts.adapter.contact.ContactItemDelagate
import com.jallalia.module.contacts.adapter.contact.ContactNavDelagate
import com.tencent.mars.xlog.Mloger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 联系人列表
 *
 */
@RequiresPresenter(ContactPresenter::class)
class ContactFragment : BaseMVPFragment<ContactPresenter>(), ContactContract.View {
    /**
     * The adapter is built on this same list, so it must be changed in place and then followed by
     * a notify call.
     */
    var mDatas: MutableList<ContactEntity> = mutableListOf<ContactEntity>()
    var mAdapter: ContactAdapter? = null
    /**
     * Holds the latest visibility hint, including one that arrives before the view exists, so that
     * onResume can replay it.
     */
    private var isUserVisible = false
    /**
     * Non-null once the stub is inflated and initRecyclerView has run, which keeps that setup from
     * running twice.
     */
    private var viewStub: View? = null
    private var isResume = false

    override fun getContentViewId(): Int {
        return R.layout.fragment_contacts
    }

    override fun initUI() {
        EventBusUtils.register(this)
        requireView().findViewById<CusActionBar>(R.id.cusActionBar).setImmersionBar(this)
    }

    override fun initEventAndData() {
    }

    /**
     * Seeds a navigation row (UItype 1) and a loading row (UItype 3). renderContactData later
     * drops every row except UItype 1.
     */
    private fun initRecyclerView() {
        mDatas.add(

            ContactEntity(sortLetters = "%", UItype = 1)
        )
        mDatas.add(

            ContactEntity(name = getString(R.string.im_loading), UItype = 3)
        )

        requireView().findViewById<RecyclerView>(R.id.xRecyclerView)?.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = ContactAdapter(mActivity, mDatas).apply {
            this.addItemViewDelegate(ContactNavDelagate(mActivity))
        }
        mAdapter?.addItemViewDelegate(ContactItemDelagate(mActivity))
        mAdapter?.addItemViewDelegate(ContactItemBottomDelagate(mActivity))
        requireView().findViewById<RecyclerView>(R.id.xRecyclerView)?.adapter = mAdapter


        requireView().findViewById<SideBar3>(R.id.contact_zsidebar).setOnTouchingLetterChangedListener { s ->
            //该字母首次出现的位置
            val position = mAdapter?.getPositionForSection(s?.get(0)) ?: -1
            // The position is -1 when the letter has no section or the adapter is null, and in
            // that case the list does not scroll.
            if (position != -1) {
                (requireView().findViewById<RecyclerView>(R.id.xRecyclerView).layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(position, 0)
            }
        }

        requireView().findViewById<SideBar3>(R.id.contact_zsidebar)
            .setTextView(requireView().findViewById(R.id.contact_dialog))

        requireView().findViewById<ImageView>(R.id.iv_cusmore).setOnClickListener {
            AroUtils.goAddFriendActivity()
        }
        // 添加权限观察者 ，监听权限改变
        UserInfoUtils.getInstance().privilegeObserve(this) {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the view exists, only the hint is stored. onResume later calls back in with true.
        if (view == null) {
            isUserVisible = isVisibleToUser
            return
        }
        if (isVisibleToUser && isAdded) {
            mLaunchJob(mMain) {
                // The stub check runs after the delay on the main dispatcher, so when two jobs are
                // queued only the first one inflates.
                mDelay(500)
                if (viewStub == null) {
                    viewStub = requireView().findViewById<ViewStub>(R.id.vs).inflate()
                    requireView().findViewById<LinearLayout>(R.id.ll_parent).removeView(
                        requireView().findViewById<RelativeLayout>(
                            R.id.rl_load
                        )
                    )
                    initRecyclerView()
                }
                // The list reloads on every visible hint while the user is logged in, including
                // right after the first inflation.
                if (UserInfoUtils.getInstance().isLogin()) {
                    Mloger.d("-------------------------------------------setUserVisibleHint")
                    presenter.getContactList(null, null, false, false, false)
                }
            }
        }

        isUserVisible = isVisibleToUser
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        // If the list was never built, setup and loading go through setUserVisibleHint. Otherwise
        // the list is only reloaded, which needs both visibility and login.
        if (isUserVisible && viewStub == null) {
            setUserVisibleHint(true)
        } else if (isUserVisible && UserInfoUtils.getInstance().isLogin()) {
            Mloger.d("-------------------------------------------onResume")
            presenter.getContactList(null, null, false, false, false)
        }
    }

    override fun onPause() {
        isResume = false
        super.onPause()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun renderContactData(datas: List<ContactEntity>, count: Int) {
        Mloger.e("----------   联系人 == data==" + datas.size + " ---- count==" + count)
        // 只保留顶部导航项
        mDatas.removeAll { it.UItype != 1 }
        mDatas.addAll(datas)

        var list = mutableListOf<String>()
        // Only entries flagged isTag add a letter, in the order they appear in datas.
        datas.forEach {
            if (it.isTag) {
                list.add(it.sortLetters)
            }
        }
        requireView().findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(list)

        // Footer row: it shows the empty text when datas is empty, otherwise the count formatted
        // into the string.
        mDatas.add(

            ContactEntity(
                sortLetters = "  ",
                name = if (datas.isEmpty()) getString(R.string.im_contact_empty) else getString(
                    R.string.im_contacts_count,
                    count.toString()
                ), UItype = 3
            )
        )

        mAdapter?.notifyDataSetChanged()
    }

    /**
     * 用户在线状态改变 , 刷新通讯录列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(updateOnlineUser: EventUserOnlineRefresh) {

        if (UserInfoUtils.getInstance().isLogin()) {
            // view is null once the fragment's view is gone, and then the refresh is skipped.
            view?.findViewById<RecyclerView>(R.id.xRecyclerView)?.let {
                it.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 好友申请事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventFriendApply) {
        // Unlike the online-status handler, this one redraws without checking login.
        view?.findViewById<RecyclerView>(R.id.xRecyclerView)?.let {
            it.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 刷新通讯录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshContact) {
        // Refresh events that arrive while paused or hidden are dropped. The next onResume reloads
        // only if the fragment is visible and the user is logged in.
        if (isResume && isUserVisible) {
            presenter.getContactList(null, null, false, false, false)
        }
    }
}
