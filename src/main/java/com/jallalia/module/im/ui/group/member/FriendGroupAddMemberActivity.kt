/*
 * Lists friends to add to a friend group and returns the ids picked. The presenter is attached in
 * initUI. initEventAndData asks it for contacts through loadContacts, and renderContactData fills
 * mDataOld, reapplies the search and sets the letters. A subclass can override loadContacts to
 * show a different set of contacts and keep the rest of this behaviour.
 */
package com.jallalia.module.im.ui.group.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.base.SelectMemberActivity

/**
 * Picks friends to add to a friend group: its members (KEY_IDS) show but can't be picked; done
 * answers RESULT_OK with the picked ids, a LongArray KEY_RESULT.
 */
open class FriendGroupAddMemberActivity : SelectMemberActivity(), ContactContract.View {

    private val presenter = ContactPresenter()

    /**
     * Lazy, so the intent is read on first use; a missing extra gives an empty list.
     */
    protected val memberIds: List<Long> by lazy { intent.getLongArrayExtra(KEY_IDS)?.toList() ?: emptyList() }

    override fun getContentViewId(): Int = R.layout.activity_group_add_member

    override fun initUI() {
        super.initUI()
        presenter.attachView(this)
        val bar = findViewById<CusActionBar>(R.id.cusActionBar)
        mAdapter.setOnItemClickListener { _, _, position ->
            val contact = mDatas.getOrNull(position) ?: return@setOnItemClickListener
            // A row whose enabled flag is false ignores taps and is never toggled.
            if (!contact.enabled) return@setOnItemClickListener
            toggle(contact)
        }
        bar.more.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_RESULT, mDataSel.map { it.friendId }.toLongArray()))
            finish()
        }
    }

    /**
     * Goes through the open loadContacts, so a subclass's version is the one that runs.
     */
    override fun initEventAndData() = loadContacts(presenter)

    /** The friends to pick from: all, the members not pickable. */
    protected open fun loadContacts(presenter: ContactPresenter) =
        presenter.getContactListFilter(memberIds, null, true, false, false)

    override fun renderContactData(datas: List<ContactEntity>, count: Int) {
        mDataOld.clear()
        mDataOld.addAll(datas)
        searchChange()
        setLetter(datas)
    }

    override fun onDestroy() {
        presenter.dropView()
        super.onDestroy()
    }

    companion object {
        const val KEY_IDS = "key_friend_group_ids"
        const val KEY_RESULT = "key_friend_group_select_result"

        @JvmStatic
        fun getIntentForResult(context: Context, friendGroupId: Long?, idsArray: LongArray): Intent =
            Intent(context, FriendGroupAddMemberActivity::class.java).putExtra(KEY_IDS, idsArray)
    }
}
