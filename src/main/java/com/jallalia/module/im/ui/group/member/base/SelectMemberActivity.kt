package com.jallalia.module.im.ui.group.member.base

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.widgets.ContactAdapter
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil

/**
 * Picking contacts from a list: the contacts (mDatas, filtered from mDataOld by the search box's
 * text), each with a check; the picked ones (mDataSel) as a strip of icons beside the search box;
 * letters at the side. Subclasses load the contacts and decide what a tap does.
 */
abstract class SelectMemberActivity : BaseActivity() {

    val mDatas = mutableListOf<ContactEntity>()
    val mDataSel = mutableListOf<ContactEntity>()
    val mDataOld = mutableListOf<ContactEntity>()
    lateinit var mAdapter: ContactAdapter
    lateinit var mAdapterSel: CommonAdapter<ContactEntity>
    lateinit var mLoadView: LoadViewHelper

    /** The search box's text as the list was last filtered by it. */
    class SearchItemDelegate {
        var keyWord: String? = null
    }

    val searchItemDelegate = SearchItemDelegate()

    /** true: the search icon stays in the box whatever is picked. */
    var searchIconUntilVisible = false

    private lateinit var rvMember: RecyclerView
    private lateinit var rvSel: RecyclerView

    /** How many may be picked. */
    open fun isLimitNumber(): Int = Int.MAX_VALUE

    /** Whether the done button's text counts the picked. */
    open fun isCompleteCountChange(): Boolean = true

    override fun initUI() {
        rvMember = findViewById(R.id.rv_member)
        rvSel = findViewById(R.id.rv_sel)
        rvMember.layoutManager = LinearLayoutManager(this)
        mAdapter = ContactAdapter(this, mDatas)
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<ContactEntity> {
            override fun getItemViewLayoutId(): Int = R.layout.item_select_member

            override fun isForViewType(item: ContactEntity, position: Int): Boolean = true

            override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
                holder.setVisible(R.id.tv_tag, t.isTag)
                holder.setText(R.id.tv_tag, t.sortLetters)
                val item = holder.getView<CusContactItem>(R.id.cusItem)
                item.setCheckVisibility(android.view.View.VISIBLE)
                item.check.isChecked = t.check
                item.check.isEnabled = t.enabled
                item.setField(t.remark)
                item.setIconUrl(t.icon)
            }
        })
        rvMember.adapter = mAdapter
        rvSel.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mAdapterSel = object : CommonAdapter<ContactEntity>(this, R.layout.item_select_member_icon, mDataSel) {
            override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
                ImageLoader.loadAvatar(t.icon, holder.getView<ImageView>(R.id.iv_icon))
            }
        }
        rvSel.adapter = mAdapterSel
        mLoadView = LoadViewHelper(rvMember)
        val sideBar = findViewById<SideBar3>(R.id.contact_zsidebar)
        sideBar.setTextView(findViewById<TextView>(R.id.contact_dialog))
        sideBar.setOnTouchingLetterChangedListener { s ->
            val position = mAdapter.getPositionForSection(s?.get(0))
            if (position != -1) (rvMember.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchItemDelegate.keyWord = s?.toString()?.trim()
                searchChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /** The list shows the contacts whose name or account holds the search text (all without one). */
    open fun searchChange() {
        val key = searchItemDelegate.keyWord
        mDatas.clear()
        mDatas.addAll(if (key.isNullOrEmpty()) mDataOld else mDataOld.filter { it.remark.contains(key, true) || it.account.contains(key) })
        mAdapter.notifyDataSetChanged()
        if (mDatas.isEmpty()) mLoadView.showEmpty() else mLoadView.restore()
    }

    /** After a pick the search starts over, so the whole list shows again. */
    open fun onSingleSelect(contact: ContactEntity) {
        val search = findViewById<EditText>(R.id.et_search)
        if (!search.text.isNullOrEmpty()) search.setText("")
    }

    /** The side letters of the groups in datas. */
    fun setLetter(datas: List<ContactEntity>) {
        findViewById<SideBar3>(R.id.contact_zsidebar).setLetter(datas.filter { it.isTag }.map { it.sortLetters })
    }

    /** The full list's rows of the same contact take its check. */
    fun setOldDataSel(contact: ContactEntity) {
        mDataOld.forEach { if (it.friendId == contact.friendId) it.check = contact.check }
    }

    /** A tap on a row: the contact is picked or put back, in the list, the strip and the full list. */
    fun toggle(contact: ContactEntity) {
        contact.check = !contact.check
        setOldDataSel(contact)
        if (contact.check) mDataSel.add(contact) else mDataSel.removeAll { it.friendId == contact.friendId }
        mAdapter.notifyDataSetChanged()
        mAdapterSel.notifyDataSetChanged()
        setSelRecyWidth()
        onSingleSelect(contact)
    }

    /** The strip of picked icons takes at most half of the width, the search box the rest. */
    fun setSelRecyWidth() {
        val icon = DensityUtil.dp2px(this, 40)
        val max = DensityUtil.getScreenWidth(this) / 2
        rvSel.layoutParams = rvSel.layoutParams.apply { width = minOf(icon * mDataSel.size, max) }
    }
}
