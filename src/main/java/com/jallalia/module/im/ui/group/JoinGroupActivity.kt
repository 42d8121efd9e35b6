/*
 * Shows a group from the IMBeanGroup passed in and joins it on request. initUI reads the group and
 * fills its picture, name and member count. On success, the join button's GroupSocketApi.joinGroup
 * call fetches the user's groups from the server again, opens the group's chat through AroUtils
 * and finishes. On failure it shows the server's message.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraData
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil

/**
 * A group the user is not in, as its QR code names it (extraData): its picture, name and size; the
 * button joins it, stores the user's groups again and opens its chat.
 */
class JoinGroupActivity : BaseActivity() {

    /**
     * Set in initUI, which runs before the click handler can read it.
     */
    private lateinit var group: IMBeanGroup

    override fun getContentViewId(): Int = R.layout.activity_join_group

    override fun initUI() {
        // The cast throws if extraData is missing or not an IMBeanGroup; go is what puts a group
        // there.
        group = intent.extraData as IMBeanGroup
        ImageLoader.loadAvatar(group.groupicon, findViewById<ImageView>(R.id.iv_group_icon))
        findViewById<TextView>(R.id.tv_group_name).text = group.groupname
        // peoplenum fills the placeholder of the member-count string.
        findViewById<TextView>(R.id.tv_group_count).text = getString(R.string.im_group_members, group.peoplenum)
    }

    override fun initViewClick() {
        findViewById<TextView>(R.id.bt_join).setOnClickListener {
            GroupSocketApi.joinGroup(group.id)
                .setOnSuss { _, _ ->
                    IMGroupManager.getInstance().getServerGroups()
                    AroUtils.goChatActivity(group.id, IMConversationType.Group)
                    finish()
                }
                .setOnFail { _, msg, _ -> ToastUtil.showShort(msg) }
        }
    }

    override fun initEventAndData() {
    }

    companion object {
        @JvmStatic
        fun go(activity: Activity, group: IMBeanGroup) {
            activity.startActivity(Intent(activity, JoinGroupActivity::class.java).apply { setExtraData(group) })
        }
    }
}
