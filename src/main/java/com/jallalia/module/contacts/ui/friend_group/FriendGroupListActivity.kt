/*
 * Shows the user's friend groups, loaded through a view model, and switches the screen between an
 * empty state and a themed list state depending on the result. A long press opens a floating
 * delete menu at the last touch position; after confirmation the view model deletes the group, and
 * its result removes the matching rows here. Tapping a row or the add button opens the create
 * screen for a result, and a successful result reloads the whole list. Event bus messages patch
 * one row in place. initEventAndData uses the helper and adapter built in initUI, so initUI must
 * run first.
 */
package com.jallalia.module.contacts.ui.friend_group

import android.graphics.Color
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.event.EventUpdateFriendGroupMember
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.lib.widget.menu.FloatMenu
import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.adapter.FriendGroupAdapter
import com.jallalia.module.contacts.viewmodel.FriendGroupListViewModel
import com.jallalia.utlis.DensityUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description：好友分组列表
 */
class FriendGroupListActivity : BaseActivity() {

    private val friendGroupListViewModel by viewModels<FriendGroupListViewModel>()

    private lateinit var friendGroupAdapter: FriendGroupAdapter

    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId(): Int {
        return R.layout.activity_friend_group_list
    }

    override fun initUI() {
        EventBusUtils.register(this)
        // The helper wraps the recycler view so it can show loading, empty and error states over
        // it; the empty state's button leads to creating a group.
        mLoadViewHelper = LoadViewHelper(findViewById<RecyclerView>(R.id.rv_friend_group))
        mLoadViewHelper.setImageEmpty(
            R.drawable.defaultpage_no_friend_group,
            StringUtils.getString(R.string.im_no_friend_group),
            StringUtils.getString(R.string.im_create_friend_group)
        ) {
            goCreateFriendGroup()
        }
        // The adapter is given the friendGroupList instance itself, so later edits to that list
        // appear only after a notify call.
        friendGroupAdapter = FriendGroupAdapter(this, friendGroupList)
        findViewById<RecyclerView>(R.id.rv_friend_group).adapter = friendGroupAdapter

        friendGroupAdapter.setOnItemClickListener(object :
            MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                val menu = FloatMenu(this@FriendGroupListActivity)
                val items: MutableList<MenuItem> = ArrayList()
                items.add(MenuItem().apply {
                    item = getString(R.string.txt_del)
                })
                // The chosen entry is matched by comparing its label with the delete string, and
                // position is the row that was long-pressed.
                menu.setOnItemClickListener { _, menuPosition ->
                    if (items[menuPosition].item == getString(R.string.txt_del)) {
                        showDeleteDialog(friendGroupList[position].id)
                    }
                }
                menu.items(items, DensityUtil.dp2px(getMActivity(), 120))
                // point holds the raw screen coordinates recorded by dispatchTouchEvent, so the
                // menu opens where the finger went down.
                menu.show(point)
                return true
            }

            override fun onItemClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ) {
                val beanFriendGroup = friendGroupList[position]
                // Passes the tapped group, whereas goCreateFriendGroup passes null; both go
                // through the same contract, so either can trigger a reload.
                createFriendGroupContract.launch(
                    CreateFriendGroupActivity.getIntent(
                        this@FriendGroupListActivity, beanFriendGroup
                    )
                )
            }
        })
    }


    private fun showDeleteDialog(id: Long) {
        val secondConfirmDialog = SecondConfirmDialog()
        secondConfirmDialog.setTitle(getString(R.string.im_delete_friend_group_tips))
            .setConfirm(getString(R.string.im_delete_friend_group))
            .setConfirmListener {
                // Nothing is removed here; the rows go only when DeleteFriendGroupSuccess reaches
                // the deleteGroupViewState observer.
                friendGroupListViewModel.deleteFriendGroup(id)
            }
            .show(supportFragmentManager)
    }

    private val point = Point()

    private val friendGroupList = mutableListOf<BeanFriendGroup>()

    override fun initEventAndData() {
        friendGroupListViewModel.friendGroupsViewState.observe(this) {
            when (it) {
                is FriendGroupListViewModel.GetFriendGroupSuccess -> {
                    // Hides the loading view before choosing between the empty and list states.
                    mLoadViewHelper.restore()
                    if (it.friendGroups.isEmpty()) {
                        renderFriendGroupEmpty()
                    } else {
                        renderFriendGroupNoEmpty()
                        // Clear followed by addAll replaces the contents but keeps the same list
                        // object the adapter holds.
                        friendGroupList.clear()
                        friendGroupList.addAll(it.friendGroups)
                        friendGroupAdapter.notifyDataSetChanged()
                    }
                }

                is FriendGroupListViewModel.GetFriendGroupFail -> {
                    mLoadViewHelper.restore()
                    // The retry shows loading and fetches again, and the answer comes back through
                    // this same observer.
                    mLoadViewHelper.showNetWorkError {
                        mLoadViewHelper.showLoading()
                        friendGroupListViewModel.getFriendGroup()
                    }
                }
            }
        }
        friendGroupListViewModel.deleteGroupViewState.observe(this) {
            when (it) {
                is FriendGroupListViewModel.DeleteFriendGroupSuccess -> {
                    // Removes every row whose id equals the deleted id; when that leaves the list
                    // empty, the screen turns to the empty state, otherwise the themed header
                    // stays.
                    friendGroupList.removeAll { beanFriendGroup ->
                        it.friendGroupId == beanFriendGroup.id
                    }
                    friendGroupAdapter.notifyDataSetChanged()
                    if (friendGroupList.isEmpty()) {
                        renderFriendGroupEmpty()
                    }
                }

                is FriendGroupListViewModel.DeleteFriendGroupFail -> {
                }
            }
        }

        // The first load starts only after both observers are attached, so its result is delivered
        // to them.
        mLoadViewHelper.showLoading()
        friendGroupListViewModel.getFriendGroup()
    }

    fun renderFriendGroupEmpty() {
        mLoadViewHelper.showEmpty()
        // The empty state clears the title, hides the add button and turns the bar and root white.
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("")
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(false)
        findViewById<CusActionBar>(R.id.cusActionBar).setBackgroundColor(Color.WHITE)
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundColor(Color.WHITE)
    }

    fun renderFriendGroupNoEmpty() {
        mLoadViewHelper.restore()
        findViewById<CusActionBar>(R.id.cusActionBar).setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bg_color))
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundColor(ContextCompat.getColor(this, R.color.theme_bg_color))
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(StringUtils.getString(R.string.im_nav_friend_group))
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(true)
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreImg(R.drawable.icon_more_add)
        // The action bar's more button acts as the add entry; this listener is set again each time
        // a non-empty list is shown.
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            goCreateFriendGroup()
        }
    }

    /**
     * Registered as a field initializer so the contract exists before the activity starts. Only
     * RESULT_OK reloads; a cancelled screen leaves the list unchanged.
     */
    private val createFriendGroupContract = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            friendGroupListViewModel.getFriendGroup()
        }
    }

    private fun goCreateFriendGroup() {
        createFriendGroupContract.launch(
            CreateFriendGroupActivity.getIntent(
                this@FriendGroupListActivity,
                null
            )
        )
    }

    /**
     * Delivered on the main thread so the adapter can be updated directly. The return exits the
     * whole function at the first matching id: an event for group 7 at index 2 updates that bean's
     * count and name and refreshes row 2 only; with no match nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventUpdateFriendGroupMember: EventUpdateFriendGroupMember) {
        friendGroupList.forEachIndexed { index, beanFriendGroup ->
            if (beanFriendGroup.id == eventUpdateFriendGroupMember.friendGroupId) {
                beanFriendGroup.memberNum = eventUpdateFriendGroupMember.memberCount
                beanFriendGroup.groupName = eventUpdateFriendGroupMember.friendGroupName
                friendGroupAdapter.notifyItemChanged(index)
                return
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initUI so the bus stops delivering to this activity once
        // it is destroyed.
        EventBusUtils.unregister(this)
    }

    /**
     * Every touch records its raw screen position before normal dispatch, truncated to whole
     * pixels (340.7 becomes 340); a null event leaves the previous point.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            point.x = it.rawX.toInt()
            point.y = it.rawY.toInt()
        }
        return super.dispatchTouchEvent(ev)
    }
}
