/*
 * Screen for creating a new friend group or editing an existing one, covering its name and its
 * members. A BeanFriendGroup in the intent switches it to edit mode: the name is prefilled and the
 * view model loads the group's member ids. Once those ids arrive, the ContactPresenter is asked
 * for matching contacts, which come back through renderContactData to fill the list and the letter
 * sidebar. The complete/save button works only while the trimmed name is non-empty and the member
 * list is non-empty. EventBus is registered in initUI and unregistered in onDestroy; it is used
 * both to post member-count updates and to receive group changes for users.
 */
package com.jallalia.module.contacts.ui.friend_group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.im.basic.event.EventUpdateFriendGroupMember
import com.jallalia.im.basic.event.EventUpdateFriendGroups
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.input_filter.NoSpaceInputFilter
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.viewmodel.FriendGroupDetailViewModel
import kotlinx.android.synthetic.main.activity_create_friend_group.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundColor

class CreateFriendGroupActivity: BaseActivity(), ContactContract.View {
    /**
     * Holds the group's member ids; getMemberIds is read by the button rule, the add/remove
     * pickers and the event handler.
     */
    private val friendGroupDetailViewModel: FriendGroupDetailViewModel by viewModels()
    private lateinit var mContactPresenter: ContactPresenter

    companion object {

        /**
         * A null friendGroup opens the screen in create mode; an existing group opens it in edit
         * mode.
         */
        fun go(context: Context, friendGroup: BeanFriendGroup?) {
            val intent = Intent(context, CreateFriendGroupActivity::class.java)
            intent.setExtraData(friendGroup)
            context.startActivity(intent)
        }

        /**
         * Same intent as go, for callers that launch for a result; a successful create returns
         * RESULT_OK.
         */
        fun getIntent(context: Context, friendGroup: BeanFriendGroup?): Intent {
            val intent = Intent(context, CreateFriendGroupActivity::class.java)
            intent.setExtraData(friendGroup)
            return intent
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_friend_group
    }

    private lateinit var loadViewHelper: LoadViewHelper

    /**
     * The adapter is built on this list, so renderContactData refills it in place rather than
     * replacing it.
     */
    private val contacts: MutableList<ContactEntity> = ArrayList()
    private lateinit var contactAdapter: ContactAdapter
    private var friendGroupInfo: BeanFriendGroup? = null

    override fun initUI() {
        EventBusUtils.register(this)
        loadViewHelper = LoadViewHelper(findViewById(R.id.nsv_content))
        mContactPresenter = ContactPresenter().apply {
            attachView(this@CreateFriendGroupActivity)
        }
        mContactPresenter.onCreated()
        // The safe cast means a missing or wrongly typed extra falls back to create mode.
        friendGroupInfo = intent.getExtraData() as? BeanFriendGroup
        if (friendGroupInfo == null) {
            cusActionBar.setTitleText(StringUtils.getString(R.string.im_create_friend_group))
            cusActionBar.setMoreText(StringUtils.getString(R.string.txt_complete))
        } else {
            cusActionBar.setTitleText(StringUtils.getString(R.string.im_set_friend_group))
            cusActionBar.setMoreText(StringUtils.getString(R.string.widget_save))
        }
        cusActionBar.setMoreVisibility(true)
        cusActionBar.setMoreThemeBtn()
        // Starts disabled because the name is empty; it is re-evaluated on every text change and
        // after member info loads.
        cusActionBar.more.isEnabled = false

        et_friend_group_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val name = s?.toString()?.trim() ?: ""
                cusActionBar.more.isEnabled = name.isCompleteEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Names are capped at 15 characters and run through NoSpaceInputFilter.
        val filters = ArrayList<InputFilter>()
        filters.add(InputFilter.LengthFilter(15))
        filters.add(NoSpaceInputFilter())
        et_friend_group_name.filters = filters.toTypedArray()
        //Android上EditText默认获取焦点 在当前界面重置EditText焦点状态
        et_friend_group_name.post {
            et_friend_group_name.clearFocus()
        }
        // contactAdapter is lateinit and initViewClick reads it, so initViewClick must run after
        // initUI.
        initRvMember()
    }

    private fun initRvMember() {
        contactAdapter = ContactAdapter(mActivity, contacts)
        contactAdapter.addItemViewDelegate(AroProviderUtils.getInstance().getIMCache()?.getItemViewDelegate(this))
        rv_group_member.adapter = contactAdapter

        // 初始化右边sidebar
        contact_zsidebar.setOnTouchingLetterChangedListener { s ->
            val index = contactAdapter.getPositionForSection(s?.get(0))
            // -1 means the letter has no section. Otherwise the enclosing nsv_content is scrolled,
            // offset by the ll_top height because the list sits below that header; for example, a
            // row at y 300 under a 200-high header scrolls to 500.
            if (index != -1) {
                val y = rv_group_member.getChildAt(index).y
                nsv_content.smoothScrollTo(0, (y + ll_top.height).toInt())
            }
        }
        contact_zsidebar.setTextView(contact_dialog)
    }

    override fun initEventAndData() {
        friendGroupDetailViewModel.friendGroupInfoViewState.observe(this) { baseViewState ->
            if (baseViewState is FriendGroupDetailViewModel.GetInfoSuccessViewState) {
                // Member info loaded, so the button rule is checked again now that the member ids
                // are known.
                loadViewHelper.restore()
                val name = et_friend_group_name.text.toString().trim()
                cusActionBar.more.isEnabled = name.isCompleteEnable()
                // The remove entry is only offered when the group has at least one member.
                if (baseViewState.ids.isNotEmpty()) {
                    item_friend_group_remove_member.visible()
                } else {
                    item_friend_group_remove_member.gone()
                }
                // Requests only the contacts whose ids are in the group; the result arrives
                // asynchronously in renderContactData.
                mContactPresenter.getContactListFilter(null, null, false, false, false, baseViewState.ids)
                //EventBus通知数据变更
                val id = friendGroupInfo?.id ?: return@observe
                val groupName = friendGroupInfo?.groupName ?: return@observe
                val count = baseViewState.ids.size
                EventBusUtils.post(EventUpdateFriendGroupMember(id, groupName, count))
            } else if (baseViewState is FriendGroupDetailViewModel.GetInfoFailViewState) {
                // Retry reloads the same group by id; in create mode it does nothing.
                loadViewHelper.showNetWorkError {
                    val id = friendGroupInfo?.id ?: return@showNetWorkError
                    friendGroupDetailViewModel.getFriendGroupInfo(id)
                }
            }
        }

        friendGroupDetailViewModel.createGroupViewState.observe(this) { baseViewState ->
            if (baseViewState is FriendGroupDetailViewModel.CreateGroupSuccessViewState) {
                // Only a successful create closes the screen; other states leave it open.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        friendGroupDetailViewModel.updateFriendGroupNameViewState.observe(this) { baseViewState ->
            if (baseViewState is FriendGroupDetailViewModel.UpdateFriendGroupNameSuccess) {
                val id = friendGroupInfo?.id ?: return@observe
                val name = baseViewState.newName
                // The count is taken from the view model's current member ids, so any members
                // added or removed on this screen are included.
                val count = friendGroupDetailViewModel.getMemberIds().size
                EventBusUtils.post(EventUpdateFriendGroupMember(id, name, count))
                finish()
            }
        }

        //初始化数据
        val groupInfo = friendGroupInfo ?: return
        val name = groupInfo.groupName ?: ""
        et_friend_group_name.setText(name)
        friendGroupDetailViewModel.getFriendGroupInfo(groupInfo.id)
    }

    override fun initViewClick() {
        super.initViewClick()
        //添加好友到分组
        item_friend_group_add_member.setOnDebouncedClickListener {
            // The current member ids are passed so the picker knows which friends are already in
            // the group; no intent means nothing is launched.
            val intent = AroProviderUtils.getInstance().getIMCache()?.getFriendGroupAddMemberForResult(this, friendGroupInfo?.id, friendGroupDetailViewModel.getMemberIds().toLongArray())
            intent?.let {
                addMemberContract.launch(intent)
            }
        }
        //从分组移除好友
        item_friend_group_remove_member.setOnDebouncedClickListener {
            val intent = AroProviderUtils.getInstance().getIMCache()?.getFriendGroupRemoveMemberForResult(this, friendGroupInfo?.id, friendGroupDetailViewModel.getMemberIds().toLongArray())
            intent?.let {
                removeMemberContract.launch(intent)
            }
        }
        // Edit mode renames the existing group; create mode creates one from the trimmed name.
        cusActionBar.more.setOnClickListener {
            val name = et_friend_group_name.text.toString().trim()
            val info = friendGroupInfo
            if (info != null) {
                friendGroupDetailViewModel.updateGroupName(info.id, name)
            } else {
                friendGroupDetailViewModel.createFriendGroup(name)
            }
        }
        //点击单个好友查看详情
        contactAdapter.setOnItemClickListener { view, viewHolder, position ->
            if (view == null) {
                return@setOnItemClickListener
            }
            if (!DebouncingUtils.isValid(view)) {
                return@setOnItemClickListener
            }
            // The position indexes contacts, the same list the adapter displays.
            val entity = contacts[position]
            AroUtils.goContactActivity(
                3,
                userId = entity.friendId,
                userName = entity.friendName,
                icon = entity.icon,
                from = BaseApp.instance().getString(R.string.im_add_from_contact),
                entrance = "fri_search"
            )
        }
    }

    /**
     * 添加好友到分组
     */
    private val addMemberContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            // Only an OK result that carries the selection array changes the members; a cancel or
            // missing array is ignored.
            result.data?.getLongArrayExtra("key_friend_group_select_result")?.let {
                friendGroupDetailViewModel.addMember(it)
            }
        }
    }

    /**
     * 从分组移除好友
     */
    private val removeMemberContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            // Mirrors the add flow, but the returned ids are removed from the group.
            result.data?.getLongArrayExtra("key_friend_group_select_result")?.let {
                friendGroupDetailViewModel.removeMember(it)
            }
        }
    }

    /**
     * Replaces the displayed contacts and rebuilds the sidebar from the rows flagged as tags. For
     * example, tag rows for A and C give a sidebar of A and C. An empty list switches the
     * background to the theme colour.
     */
    override fun renderContactData(datas: MutableList<ContactEntity>, count: Int) {
        contacts.clear()
        contacts.addAll(datas)
        contactAdapter.notifyDataSetChanged()

        val sections = ArrayList<String>()
        for (entity in datas) {
            if (entity.isTag) {
                sections.add(entity.sortLetters)
            }
        }
        contact_zsidebar.setLetter(sections)
        if (contacts.isEmpty()) {
            rv_group_member.backgroundColor = ContextCompat.getColor(this, R.color.theme_bg_color)
        } else {
            rv_group_member.backgroundColor = Color.WHITE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter and stops EventBus delivery for this screen.
        mContactPresenter.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Runs on the main thread. It acts only in edit mode and only when the event's user is a
     * member here. If the event's group list no longer contains this group, that user is dropped
     * from the local members; otherwise nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventUpdateFriendGroups) {
        //当前分组进行编辑中
        val info = friendGroupInfo ?: return
        //用户信息在分组内
        val user = friendGroupDetailViewModel.getMemberIds().find { it == event.userId } ?: return
        val group = event.list.find { it.id == info.id } ?: run {
            //更新的分组不包括当前页面分组，移除用户信息
            friendGroupDetailViewModel.removeMember(longArrayOf(event.userId))
            return
        }
    }

    /**
     * The caller trims first, so a name of only spaces becomes empty and keeps the button
     * disabled, as does a group with no members.
     */
    private fun String.isCompleteEnable(): Boolean {
        return !(isNullOrEmpty() || friendGroupDetailViewModel.getMemberIds().isEmpty())
    }
}
