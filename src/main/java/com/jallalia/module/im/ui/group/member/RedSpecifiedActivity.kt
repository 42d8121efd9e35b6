/*
 * Lets the user pick exactly one member of a group and returns that member at once.
 * initEventAndData loads the group's cached members in a main-thread coroutine, leaving out those
 * without an id and the user. It checks the row whose id, as text, equals KEY_MEMBER. A tap sets
 * the result and finishes without touching the base class's selection strip.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.base.SelectMemberActivity

/**
 * Picks the one member of group KEY_GROUP who alone may open an exclusive red packet (not the
 * user; KEY_MEMBER, the one picked before, shows checked): a tap answers RESULT_OK with the name
 * as extraValue and the id (text) as extraId.
 */
class RedSpecifiedActivity : SelectMemberActivity() {

    override fun getContentViewId(): Int = R.layout.activity_group_add_member

    override fun initUI() {
        super.initUI()
        mAdapter.setOnItemClickListener { _, _, position ->
            val contact = mDatas.getOrNull(position) ?: return@setOnItemClickListener
            // Answers with the member's display name, and with the id as a String rather than a
            // Long, so the caller reads extraId as text.
            setResult(Activity.RESULT_OK, Intent().apply {
                setExtraValue(contact.remark)
                setExtraId(contact.friendId.toString())
            })
            finish()
        }
    }

    override fun initEventAndData() {
        val groupId = intent.getLongExtra(KEY_GROUP, 0)
        // Matched as text: with KEY_MEMBER "42", member 42 is the checked row; a null value
        // matches no member.
        val picked = intent.getStringExtra(KEY_MEMBER)
        val self = UserInfoUtils.getInstance().userId
        mLaunchJob(mMain) {
            val members = IMGroupManager.getInstance().getGroupMemberByCache(groupId).await().orEmpty()
            mDataOld.clear()
            // Members without an id, and the user, are left out; the !! below relies on this
            // filter.
            members.filter { it.id != null && it.id != self }.forEach {
                mDataOld.add(ContactEntity(it.id!!, it.userIcon, it.nickname ?: "", it.getFriendName()).apply {
                    remark = it.getFriendName()
                    check = it.id.toString() == picked
                })
            }
            // Only mDataOld is refilled here; searchChange copies it into the shown list according
            // to the current search text.
            searchChange()
        }
    }

    companion object {
        private const val KEY_GROUP = "key_red_group"
        private const val KEY_MEMBER = "key_red_member"

        /** Opens the picker over fragment, its answer to request 1000. */
        @JvmStatic
        fun goForResult(fragment: Fragment, groupId: Long, memberId: String) {
            val intent = Intent(fragment.requireContext(), RedSpecifiedActivity::class.java)
                .putExtra(KEY_GROUP, groupId).putExtra(KEY_MEMBER, memberId)
            // The request code is fixed at 1000, so the fragment's onActivityResult must check for
            // that value.
            fragment.startActivityForResult(intent, 1000)
        }
    }
}
