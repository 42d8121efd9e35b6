/*
 * Lets the user pick several members of one group, never themself, and returns the picked ids.
 * initEventAndData loads the group's cached members in a main-thread coroutine and rebuilds
 * mDataOld and mDataSel, with the ids passed in starting checked. Taps go to the base class's
 * toggle, and the action bar's more button returns the selection.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Intent
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.base.SelectMemberActivity

/**
 * Picks members of group KEY_GROUP (not the user); those of KEY_IDS show picked. Done answers
 * RESULT_OK with the picked ids, a LongArray KEY_RESULT.
 */
class GroupMemberNewActivity : SelectMemberActivity() {

    override fun getContentViewId(): Int = R.layout.activity_group_add_member

    override fun initUI() {
        super.initUI()
        // getOrNull ignores a position outside mDatas instead of throwing.
        mAdapter.setOnItemClickListener { _, _, position ->
            val contact = mDatas.getOrNull(position) ?: return@setOnItemClickListener
            toggle(contact)
        }
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            // mDataSel keeps insertion order: the preselected members come first in member order,
            // followed by later picks in tap order.
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_RESULT, mDataSel.map { it.friendId }.toLongArray()))
            finish()
        }
    }

    override fun initEventAndData() {
        val groupId = intent.getLongExtra(KEY_GROUP, 0)
        val picked = intent.getLongArrayExtra(KEY_IDS)?.toList().orEmpty()
        val self = UserInfoUtils.getInstance().userId
        mLaunchJob(mMain) {
            // A null cached list becomes empty, so the picker shows its empty view rather than
            // failing.
            val members = IMGroupManager.getInstance().getGroupMemberByCache(groupId).await().orEmpty()
            mDataOld.clear()
            mDataSel.clear()
            // Members without an id, and the user, are skipped; the !! below relies on this
            // filter.
            members.filter { it.id != null && it.id != self }.forEach {
                val contact = ContactEntity(it.id!!, it.userIcon, it.nickname ?: "", it.getFriendName()).apply {
                    remark = it.getFriendName()
                    // Example: with KEY_IDS [5, 9], members 5 and 9 start checked and also go into
                    // mDataSel, so they appear in the strip at once.
                    check = it.id in picked
                }
                mDataOld.add(contact)
                if (contact.check) mDataSel.add(contact)
            }
            // The strip is refreshed first, then searchChange refills the shown list from mDataOld
            // by the current search text.
            mAdapterSel.notifyDataSetChanged()
            searchChange()
        }
    }

    companion object {
        private const val KEY_GROUP = "key_member_group"
        private const val KEY_IDS = "key_member_ids"
        const val KEY_RESULT = "key_member_result"

        /** Opens the picker of group groupId's members (ids picked already) for type, its answer to requestCode. */
        @JvmStatic
        fun goResult(activity: Activity, groupId: Long?, ids: List<Long>, type: Int, requestCode: Int) {
            // A null groupId is sent as 0.
            val intent = Intent(activity, GroupMemberNewActivity::class.java)
                .putExtra(KEY_GROUP, groupId ?: 0L).putExtra(KEY_IDS, ids.toLongArray())
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
