/*
 * Shows a group's name, its members in a five-column grid and the user's nickname in it, and sends
 * rename and nickname edits through GroupInfoPresenter. initUI shows the locally cached name at
 * once. initEventAndData then asks the presenter for the group: renderGroupInfo updates the name
 * and requests the members, and renderGroupMemberData refills the list the adapter shares. The
 * nickname is read from IMGroupManager's member remark for the current user, both at start and
 * after a nickname edit succeeds.
 */
package com.jallalia.module.im.ui.group

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.GroupInfoContract
import com.jallalia.module.im.presenter.GroupInfoPresenter

/**
 * A group's info (extraId the group): its name and members as the server has them, the group's
 * new name and the user's nickname in it.
 */
@RequiresPresenter(GroupInfoPresenter::class)
class GroupInfoActivity : BaseMVPActivity<GroupInfoPresenter>(), GroupInfoContract.View {

    /**
     * Set from the intent in initUI, before initEventAndData and the click handlers use it; 0 when
     * the extra is absent.
     */
    private var groupId = 0L
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val members = mutableListOf<IMBeanGroupMember>()
    private lateinit var adapter: CommonAdapter<IMBeanGroupMember>

    override fun getContentViewId(): Int = R.layout.activity_group_info

    override fun initUI() {
        groupId = intent.getLongExtra(EXTRA_ID, 0)
        val rv = findViewById<RecyclerView>(R.id.rv_members)
        rv.layoutManager = GridLayoutManager(this, 5)
        adapter = object : CommonAdapter<IMBeanGroupMember>(this, R.layout.item_select_send_recent, members) {
            override fun convert(holder: ViewHolder, t: IMBeanGroupMember, position: Int) {
                holder.setText(R.id.tv_name, t.getFriendName())
                ImageLoader.loadAvatar(t.userIcon, holder.getView<ImageView>(R.id.iv_icon))
            }
        }
        rv.adapter = adapter
        // Shows the cached group's name before the server answer arrives; nothing is shown if the
        // group isn't cached.
        IMGroupManager.getInstance().getGroupInfoById(groupId)?.let { showName(it.groupname) }
        showNickname()
    }

    override fun initViewClick() {
        findViewById<TextView>(R.id.bt_rename).setOnClickListener {
            val name = findViewById<EditText>(R.id.et_group_name).text.toString().trim()
            // Sends the trimmed typed name together with the group name currently displayed.
            presenter.editGroupName(groupId, name, findViewById<TextView>(R.id.tv_group_name).text.toString())
        }
        findViewById<TextView>(R.id.bt_nickname).setOnClickListener {
            presenter.editGroupNickname(groupId, findViewById<EditText>(R.id.et_nickname).text.toString().trim())
        }
    }

    override fun initEventAndData() = presenter.getGroupInfo(groupId)

    private fun showName(name: String) {
        findViewById<TextView>(R.id.tv_group_name).text = name
    }

    private fun showNickname() {
        // With no logged-in user id, the nickname view keeps whatever text the layout gives it.
        val me = UserInfoUtils.getInstance().userId ?: return
        findViewById<TextView>(R.id.tv_my_nickname).text = IMGroupManager.getInstance().getGroupMemberRemark(groupId, me)
    }

    override fun renderGroupInfo(group: IMBeanGroup) {
        showName(group.groupname)
        // Members are requested only after the group itself has loaded, since the request takes
        // the group object.
        presenter.getGroupMemberList(group)
    }

    override fun renderGroupMemberData(members: List<IMBeanGroupMember>) {
        this.members.clear()
        this.members.addAll(members)
        adapter.notifyDataSetChanged()
    }

    override fun renderFail(msg: String?) {
    }

    override fun editGroupNameSuccess(name: String) = showName(name)

    /**
     * The nickname passed in is not shown; the view re-reads the remark from IMGroupManager, so it
     * shows whatever that manager holds.
     */
    override fun editNicknameSuccess(nickname: String) = showNickname()

    companion object {
        // go and initUI both use this key, so the id written and the id read stay matched.
        private const val EXTRA_ID = "extraId"

        @JvmStatic
        fun go(context: Context, groupId: Long) {
            val intent = Intent(context, GroupInfoActivity::class.java).putExtra(EXTRA_ID, groupId)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
