/*
 * Lists the IM groups held by IMGroupManager, most recent activity first, and opens a group chat
 * when a row is tapped. initEventAndData sets up the recycler view, adapter and load helper, and
 * shows the loading state. Each onStart reloads the groups through getGroupList and setListData.
 * setListData needs mAdapter and mLoadViewHelper to be set up already, and it switches between the
 * empty page and the list.
 */
package com.jallalia.module.contacts.ui.group

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.adapter.GroupListAdapter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.module.contacts.R
import kotlinx.android.synthetic.main.fragment_group.*

class GroupFragment : BaseFragment() {

    private var mType: Int = 0

    //加载状态布局辅助
    lateinit var mLoadViewHelper: LoadViewHelper
    lateinit var mAdapter: CommonAdapter<IMBeanGroup>
    val mList = mutableListOf<IMBeanGroup>()

    override fun getContentViewId(): Int = R.layout.fragment_group

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Falls back to 0 when there are no arguments or no extraType.
        mType = arguments?.getInt("extraType", 0) ?: 0
    }

    override fun initEventAndData() {
        // Load-more is switched on, but setListData marks it as no-more after every non-empty
        // load, so only one page is ever shown.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = GroupListAdapter(mActivity, mList)
        xRecyclerView.adapter = mAdapter
        // The click position is shifted down by one before indexing mList, so position 1 opens the
        // chat for mList[0].
        mAdapter.setOnItemClickListener { view, holder, position ->
            AroUtils.goChatActivity(mList[position-1].id,IMConversationType.Group)
        }
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_nogroupmessages, getString(R.string.im_group_chat_empty))
        // Loading stays visible until the first setListData call replaces it.
        mLoadViewHelper.showLoading()
    }

    override fun onStart() {
        super.onStart()
        // Reloading on every onStart means returning to this screen shows the manager's current
        // groups.
        getGroupList()
    }

    private fun getGroupList(){
        // Sorted newest first by lastActionTime, so times 5, 9 and 7 are shown as 9, 7, 5.
        setListData(IMGroupManager.getInstance().getGroupList().sortedByDescending { it.lastActionTime })

    }

    fun setListData(list: List<IMBeanGroup>){
        // The contents are replaced in place because the adapter holds this same list instance.
        mList.clear()
        mList.addAll(list)
        mAdapter.notifyDataSetChanged()
        if (list.isEmpty()){
            mLoadViewHelper.showEmpty()
        }else{
            mLoadViewHelper.restore()
            // Ends any load-more in progress, clears the footer text and stops further load-more
            // requests.
            xRecyclerView.loadMoreComplete()
            xRecyclerView?.setFootViewText("","")
            xRecyclerView.setNoMore(true)
        }
    }


}
