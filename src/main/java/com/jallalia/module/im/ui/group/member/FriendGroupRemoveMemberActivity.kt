package com.jallalia.module.im.ui.group.member

import android.content.Context
import android.content.Intent
import com.jallalia.im.widgets.presenter.ContactPresenter

/**
 * Picks members of a friend group (KEY_IDS) to take out of it; answers as the add picker does.
 */
class FriendGroupRemoveMemberActivity : FriendGroupAddMemberActivity() {

    override fun loadContacts(presenter: ContactPresenter) =
        presenter.getContactListFilter(null, null, true, false, false, memberIds)

    companion object {
        @JvmStatic
        fun getIntentForResult(context: Context, friendGroupId: Long?, idsArray: LongArray): Intent =
            Intent(context, FriendGroupRemoveMemberActivity::class.java).putExtra(KEY_IDS, idsArray)
    }
}
