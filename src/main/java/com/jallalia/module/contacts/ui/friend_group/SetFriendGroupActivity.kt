/*
 * Lets the user choose which friend groups a given user belongs to, then submits that choice and
 * hands it back to the caller. initUI reads the user id and any preselected groups from the intent
 * and gives both friendGroupList and selectList to the adapter. initEventAndData attaches the view
 * model observers and only then requests the group list. The action bar button submits selectList,
 * the same instance the adapter holds, so whatever that list contains at click time is what gets
 * sent. On success the chosen groups are posted as an event, set as the activity result, and the
 * screen finishes.
 */
package com.jallalia.module.contacts.ui.friend_group

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.activity.viewModels
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.event.EventUpdateFriendGroups
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.adapter.SetFriendGroupAdapter
import com.jallalia.module.contacts.viewmodel.FriendGroupListViewModel
import com.jallalia.module.contacts.viewmodel.FriendGroupListViewModel.AddUserToGroupsFail
import com.jallalia.module.contacts.viewmodel.FriendGroupListViewModel.AddUserToGroupsSuccess
import com.jallalia.module.contacts.viewmodel.FriendGroupListViewModel.GetFriendGroupFail
import com.jallalia.module.contacts.viewmodel.FriendGroupListViewModel.GetFriendGroupSuccess
import kotlinx.android.synthetic.main.activity_set_friend_group.*
import java.util.ArrayList

/**
 * Description : 设置分组
 */
class SetFriendGroupActivity : BasePopupActivity() {

    /**
     * Scoped to this activity through viewModels(), so the observers below and the click handler
     * all talk to the same instance.
     */
    private val friendGroupListViewModel: FriendGroupListViewModel by viewModels()

    /**
     * Stays 0 if the caller put no PARAM_USER_ID extra.
     */
    private var userId: Long = 0
    /**
     * Groups passed in by the caller; null when getIntent was given no array.
     */
    private var beanFriendGroupArray: java.util.ArrayList<BeanFriendGroup>? = null

    /**
     * Rows shown by the adapter; each successful load replaces its contents instead of creating a
     * new list.
     */
    private val friendGroupList = mutableListOf<BeanFriendGroup>()
    /**
     * The current selection, shared by reference with the adapter and sent unchanged to
     * addUserToGroups.
     */
    private val selectList = arrayListOf<BeanFriendGroup>()

    private lateinit var adapter: SetFriendGroupAdapter
    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId(): Int = R.layout.activity_set_friend_group

    override fun initUI() {
        super.initUI()
        userId = intent.getLongExtra(PARAM_USER_ID, 0)
        beanFriendGroupArray = intent.getParcelableArrayListExtra(PARAM_FRIEND_GROUP_ARRAY)

        mLoadViewHelper = LoadViewHelper(rv_friend_groups)
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_no_friend_group, StringUtils.getString(R.string.im_no_friend_group_to_add))

        // The selection starts from the groups passed in, so an unchanged submit sends them
        // straight back.
        beanFriendGroupArray?.let {
            selectList.addAll(it)
        }

        adapter = SetFriendGroupAdapter(this, friendGroupList, selectList)
        rv_friend_groups.adapter = adapter

        // The submit button starts enabled only if at least one group was passed in; a null or
        // empty array leaves it disabled.
        cusActionBar.more.isEnabled = selectList.isNotEmpty()
    }

    override fun initEventAndData() {
        friendGroupListViewModel.friendGroupsViewState.observe(this) {
            when (it) {
                is GetFriendGroupFail -> {
                    mLoadViewHelper.restore()
                    // The retry action shows loading and reloads, and its result comes back
                    // through this same observer.
                    mLoadViewHelper.showNetWorkError { _ ->
                        mLoadViewHelper.showLoading()
                        friendGroupListViewModel.getFriendGroup()
                    }
                }
                is GetFriendGroupSuccess -> {
                    mLoadViewHelper.restore()
                    // An empty list shows the empty page and hides the submit button instead of
                    // showing an empty list.
                    if (it.friendGroups.isEmpty()) {
                        renderNoFriendGroups()
                    } else {
                        renderHasFriendGroups()
                        // Clearing before addAll keeps a reload from appending duplicates to the
                        // rows already shown.
                        friendGroupList.clear()
                        friendGroupList.addAll(it.friendGroups)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        friendGroupListViewModel.loading.observe(this) {
            if (it) {
                // The progress dialog is a shared singleton, so showing and dismissing it must
                // stay paired with the loading flag.
                ProgressDialog.getInstance().setTranslucent(true)
                ProgressDialog.getInstance().show(this)
            } else
                ProgressDialog.getInstance().dismiss()
        }

        friendGroupListViewModel.addUserToGroupsViewState.observe(this) {
            when (it) {
                is AddUserToGroupsSuccess -> {
                    val data = Intent()
                    // The result uses the same key as the input extra, so the caller reads the
                    // saved groups with PARAM_FRIEND_GROUP_ARRAY.
                    data.putParcelableArrayListExtra(PARAM_FRIEND_GROUP_ARRAY, it.list)
                    // The event carries userId together with the saved list.
                    EventBusUtils.post(EventUpdateFriendGroups(userId, it.list))
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
                is AddUserToGroupsFail -> {

                }
            }
        }

        // The request is sent only after every observer is attached.
        friendGroupListViewModel.getFriendGroup()
    }

    override fun initViewClick() {
        super.initViewClick()
        cusActionBar.more.setOnClickListener {
            friendGroupListViewModel.addUserToGroups(userId, selectList)
        }
    }

    /**
     * 没有分组
     */
    private fun renderNoFriendGroups() {
        mLoadViewHelper.showEmpty()
        cusActionBar.setMoreVisibility(false)
    }

    /**
     * 有分组
     */
    private fun renderHasFriendGroups() {
        mLoadViewHelper.restore()
        cusActionBar.setMoreVisibility(true)
    }

    fun setMoreEnable(enable: Boolean) {
        cusActionBar.more.isEnabled = enable
    }

    companion object {
        /**
         * This key is public because callers use it both to pass groups in and to read the result
         * back.
         */
        const val PARAM_FRIEND_GROUP_ARRAY = "param_friend_group_array"

        private const val PARAM_USER_ID = "param_user_id"

        /**
         * friendId is stored under PARAM_USER_ID; passing null for the array means no group starts
         * selected.
         */
        fun getIntent(activity: Activity, friendId: Long, beanFriendGroupArray: ArrayList<out Parcelable>?): Intent {
            val intent = Intent(activity, SetFriendGroupActivity::class.java)
            intent.putExtra(PARAM_FRIEND_GROUP_ARRAY, beanFriendGroupArray)
            intent.putExtra(PARAM_USER_ID, friendId)
            return intent
        }
    }


}
