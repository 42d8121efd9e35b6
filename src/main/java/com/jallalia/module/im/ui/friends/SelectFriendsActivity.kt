/*
 * Lists the user's contacts through ContactPresenter and returns the first one tapped. The
 * presenter is attached in initUI and asked for contacts in initEventAndData. Its answer fills
 * mDataOld, which searchChange copies into the shown list. onDestroy drops the view before the
 * base class tears down.
 */
package com.jallalia.module.im.ui.friends

import android.app.Activity
import android.content.Intent
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.member.base.SelectMemberActivity

/**
 * Picks one friend (a contact card to send): a tap answers RESULT_OK with the friend as extraData.
 */
class SelectFriendsActivity : SelectMemberActivity(), ContactContract.View {

    private val presenter = ContactPresenter()

    override fun getContentViewId(): Int = R.layout.activity_group_add_member

    override fun initUI() {
        super.initUI()
        presenter.attachView(this)
        // mDatas is the filtered list as shown, so the position maps to the row the user tapped,
        // not to mDataOld.
        mAdapter.setOnItemClickListener { _, _, position ->
            setResult(Activity.RESULT_OK, Intent().apply { setExtraData(mDatas[position]) })
            finish()
        }
    }

    override fun initEventAndData() {
        presenter.getContactList(null, null, true, false, false)
    }

    /**
     * Refills the unfiltered list and reapplies the current search text. The side letters come
     * from all contacts, not only the filtered ones.
     */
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
}
