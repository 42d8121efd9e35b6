/*
 * Lets the user pick contacts as recipients for a group send, capped at 200, and then hands their
 * names and ids to GroupSendActivity. initUI binds the views and creates the contact presenter,
 * initEventAndData asks the presenter for contacts, and renderContactData fills mDatas and its
 * copy mDataOld. Row taps, the "all friends" item and the done button keep the check flags in
 * mDatas, the selected list mDataSel and the done label in step, matching contacts by friendId. A
 * BeanCloseSelect event on the event bus closes the screen.
 */
package com.jallalia.im.group_assistant.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanCloseSelect
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.im.widgets.presenter.ContactContract
import com.jallalia.im.widgets.presenter.ContactPresenter
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.ui.group.member.base.SelectMemberActivity
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import android.widget.EditText
import android.widget.TextView

/**
 * @des  群发助手的好友选择页面
 */
class SelectGroupSendActivity : SelectMemberActivity(), ContactContract.View {
    /**
     * Created in initUI and used by initEventAndData, so initUI has to run first or the lateinit
     * access throws; onDestroy detaches it.
     */
    private lateinit var mContactPresenter: ContactPresenter
    /**
     * 是否发送给全部好友
     */
    lateinit var cus_all: CusContactItem
    lateinit var et_search: EditText
    lateinit var cusActionBar: CusActionBar
    lateinit var tv_manage_tag: TextView

    override fun getContentViewId(): Int {
        return R.layout.activity_group_add_member
    }

    override fun initUI() {
        EventBusUtils.register(this)
        // The views are bound before super.initUI() and before any use below, because reading a
        // lateinit field before it is assigned throws UninitializedPropertyAccessException.
        cus_all = findViewById(R.id.cus_all)
        et_search = findViewById(R.id.et_search)
        cusActionBar = findViewById(R.id.cusActionBar)
        tv_manage_tag = findViewById(R.id.tv_manage_tag)

        super.initUI()

        cusActionBar.setTitleText(R.string.im_gs_select_friends)
        et_search.hint = StringUtils.getString(R.string.txt_search)

        mContactPresenter = ContactPresenter()
        mContactPresenter.attachView(this)
        mContactPresenter.onCreated()

        //“所有好友”选项控件
        cus_all.visible()
        cus_all.setIcon(R.drawable.icon_select_all_member)
        tv_manage_tag.gone()
        cus_all.setCheckVisibility(View.VISIBLE)
        cus_all.setField(getString(R.string.im_group_send_all))
        cus_all.isEnabled = true
        cus_all.setOnClickListener {
            // The check uses > against the whole list, so a list of exactly 200 contacts passes
            // without the dialog.
            if (!cus_all.check.isChecked && mDatas.size > isLimitNumber()) {
                showLimitDialog()
            }
            cus_all.check.isChecked = !cus_all.check.isChecked

            if (cus_all.check.isChecked) {
                mDatas.forEach { it.check = true }
                mDataSel.clear()

                // distinctBy keeps the first entry for each friendId, so a friend listed twice,
                // say 11 at two positions, is selected once.
                val memberList = mDatas.distinctBy { it.friendId }.toMutableList()//去重
                mDataSel.addAll(memberList)
            } else {
                mDatas.forEach { it.check = false }
                // Unchecking also clears the flags on the mDataOld copy, so no entry in either
                // list stays marked.
                mDataOld.forEach { it.check = false }
                mDataSel.clear()
            }
            mAdapter.notifyDataSetChanged()

            setSelRecyWidth()
            mAdapterSel.notifyDataSetChanged()

            //刷新完成按钮
            cusActionBar.more.isEnabled = mDataSel.size > 0
            // With 3 selected, the label reads the completed text followed by (3); with none
            // selected, it is the plain text.
            cusActionBar.more.text = if (mDataSel.size > 0) Utils.getContext()
                .getString(R.string.im_completed) + "(${mDataSel.size})" else Utils.getContext()
                .getString(R.string.im_completed)
        }

    }

    override fun initViewClick() {
        super.initViewClick()
        //完成按钮点击事件
        cusActionBar.more.setOnClickListener {
            Mloger.e("-------------mDataSel.size==>" + mDataSel.size)
            // Pressing done with nothing selected just closes the screen; with more than 200
            // selected, it shows the limit dialog instead of going on.
            if (mDataSel.size == 0) {
                finish()
            } else {
                if (mDataSel.size > isLimitNumber()) {
                    showLimitDialog()
                } else {
                    // Both strings are built off the main thread, and navigation happens back on
                    // main. For friends 11 and 12 the id list is "11,12". A null friendName adds an
                    // empty name.
                    mLaunchJob(mDefault) {
                        val selName = mDataSel.joinToString(separator = "、") { it.friendName ?: "" }

                        //id列表(以,分割)
                        val sPrefixes = mDataSel.joinToString(separator = ",") { it.friendId.toString() }

                        mLaunchJob(mMain) {
                            // Names are joined with 、, so friends named A and B give A、B.
                            GroupSendActivity.go(mActivity, selName, sPrefixes)
                        }
                    }
                }
            }

        }

        (mAdapter as MultiItemTypeAdapter<*>).setOnItemClickListener { _, _, position ->
            if (position < 0)
                return@setOnItemClickListener
            // The row is read from mDatas by adapter position, so the adapter's rows must line up
            // with mDatas.
            val contact = mDatas[position]
            if (!contact.check) {
                // The cap applies only when checking a row: with 200 already selected, a new pick
                // shows the dialog and returns, while unchecking is always allowed.
                if (mDataSel.size >= isLimitNumber()) {//达到数量限制
                    showLimitDialog()
                    return@setOnItemClickListener
                }
            }
            contact.check = !contact.check

            // Every entry with the same friendId takes the tapped row's new state, so duplicates
            // of one friend never disagree.
            mDatas.forEach {

                if (contact.friendId == it.friendId) {
                    it.check = contact.check
                }
            }

            mAdapter.notifyDataSetChanged()

            //移除同一好友的已选项
            mDataSel.removeAll { it.friendId == contact.friendId }
            // All entries for this friend were just removed, so the tapped contact is added back
            // only when checked, and this path leaves at most one entry per friendId in mDataSel.
            if (contact.check)
                mDataSel.add(contact)
            else
                mDataSel.remove(contact)

            setOldDataSel(contact)
            setSelRecyWidth()
            mAdapterSel.notifyDataSetChanged()


            //title文通讯录隐藏到搜索栏文案
            onSingleSelect(contact)
            if (!searchIconUntilVisible) {
                if (mDataSel.isNotEmpty()) {
                    // A non-empty selection hides the search icon. When the selection empties, the
                    // icon is restored, and its bounds are set first because setCompoundDrawables
                    // draws nothing without them.
                    et_search.setCompoundDrawables(null, null, null, null)
                } else {
                    var drawable: Drawable? =
                        ContextCompat.getDrawable(this, R.drawable.icon_search)
                    drawable?.setBounds(
                        0,
                        0,
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight
                    )
                    et_search.setCompoundDrawables(drawable, null, null, null)
                }
            }

            //刷新完成按钮
            cusActionBar.more.isEnabled = mDataSel.isNotEmpty()
            // The enabled state always follows the selection, but the label is rewritten only when
            // isCompleteCountChange() returns true.
            if ( isCompleteCountChange()) {
                cusActionBar.more.text = if (mDataSel.size > 0) Utils.getContext()
                    .getString(R.string.im_completed) + "(${mDataSel.size})" else Utils.getContext()
                    .getString(R.string.im_completed)
            }

            //“所有好友”checkBox状态刷新
            cus_all.check.isChecked = mDatas.find { contact1 ->
                mDataSel.none { contact1.friendId == it.friendId }
            } == null
        }

    }

    override fun initEventAndData() {
        // The results come back through renderContactData.
        mContactPresenter.getContactList(null, null, false, false, false)
    }

    override fun renderContactData(datas: List<ContactEntity>, count: Int) {

        // Both lists are replaced with the same data; an empty result shows the no-member page and
        // hides the "all friends" item.
        mDatas.clear()
        mDataOld.clear()
        mDataOld.addAll(datas)
        mDatas.addAll(datas)
        setLetter(datas)
        mAdapter.notifyDataSetChanged()
        if (mDatas.isEmpty()) {
            mLoadView.setImageEmpty(R.drawable.defaultpage_nomember1,
                getString(R.string.im_group_send_nomenber))
            mLoadView.showEmpty()
            cus_all.gone()
        } else {
            cus_all.visible()
        }

    }

    override fun onDestroy() {
        // Detaches the presenter and unregisters from the event bus, matching the registration in
        // initUI.
        mContactPresenter.onDestroy()
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * 好友超200人限制选择对话框
     */
    fun showLimitDialog() {
        // Shows the layout from the bottom; the convert listener binds nothing.
        val dialog = NiceDialog().setLayoutId(R.layout.dialog_secret_verification)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                }
            })
            .setShowBottom(true)
        dialog.show(mActivity)
    }

    /**
     * 搜索关键字变化的之后的动作
     */
    override fun searchChange() {
        super.searchChange()
        // This runs after the base class handles the new keyword. With an empty keyword, the "all
        // friends" item comes back unless the list is empty, and its check is recomputed. find
        // returns null only when every friendId in mDatas is in mDataSel: friends 11 and 12 with
        // only 11 selected leaves it unchecked, and an empty list leaves it checked.
        if (searchItemDelegate.keyWord.isNullOrEmpty()) {
            if (mDatas.isEmpty())
                cus_all.gone()
            else
                cus_all.visible()
            mLoadView.setImageEmpty(R.drawable.defaultpage_nomember1,
                getString(R.string.im_group_send_nomenber))

            //“所有好友”checkBox状态刷新
            cus_all.check.isChecked = mDatas.find { contact1 ->
                mDataSel.none { contact1.friendId == it.friendId }
            } == null
        } else {
            // While a keyword is active, the "all friends" item is hidden and the empty state
            // shows the no-search-result image.
            mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch,
                getString(R.string.no_search_result))
            cus_all.gone()
        }
    }

    /**
     * The event is delivered on the main thread, so finish() runs there whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(data: BeanCloseSelect) {
        finish()
    }

    override fun isUmengStatistics(): Boolean = true

    /**
     * The 200 cap read by the select-all, row-tap and done checks.
     */
    override fun isLimitNumber(): Int = 200

    companion object {
        /**
         * Starts this screen with no extras.
         */
        fun go(activity: Activity) {
            AnkoInternals.internalStartActivity(activity, SelectGroupSendActivity::class.java, arrayOf())
        }
    }
}
