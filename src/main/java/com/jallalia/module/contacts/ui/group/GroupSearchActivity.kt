/*
 * Each search from the bar rebuilds groups from IMGroupManager's local list, keeping those whose
 * display name contains the trimmed key, then refreshes the adapter; a blank key leaves the list
 * empty. The adapter and the click handler share the same list, so a clicked position indexes what
 * is shown.
 */
package com.jallalia.module.contacts.ui.group

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.adapter.GroupListAdapter
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.module.contacts.R

/**
 * Finds the user's groups whose name holds the typed text; a group found opens its chat.
 */
class GroupSearchActivity : BaseActivity() {

    /**
     * Handed to GroupListAdapter and changed only in place, so the adapter always reads the
     * current results.
     */
    private val groups = mutableListOf<IMBeanGroup>()

    override fun getContentViewId(): Int = R.layout.activity_group_search

    override fun initEventAndData() {
        val list = findViewById<RecyclerView>(R.id.rv_groups)
        list.layoutManager = LinearLayoutManager(this)
        val adapter = GroupListAdapter(this, groups)
        adapter.setOnItemClickListener { _, _, position -> AroUtils.goChatActivity(groups[position].id, IMConversationType.Group) }
        list.adapter = adapter
        findViewById<CusActionSearchBar>(R.id.cusActionSearchBar).setEditSearchListener { key ->
            groups.clear()
            // The match is case-sensitive: key " Work " finds "Team Work" but not "team work".
            if (key.isNotBlank()) groups.addAll(IMGroupManager.getInstance().getGroupList().filter { it.getGroupName().contains(key.trim()) })
            adapter.notifyDataSetChanged()
        }
    }
}
