/*
 * Shows the user's black list in a single scrolling list and lets the user remove entries. Each
 * onStart fetches the list from FriendSocketApi, and setData replaces the shared mDatas contents
 * and switches between the list and an empty placeholder. A long press on a row opens a bottom
 * dialog whose remove button asks the presenter to remove that friend. The presenter's success
 * callback, renderRemoveBlackSuss, fetches the list again, so rows are only updated after the
 * server call returns.
 */
package com.jallalia.module.im.ui.black

import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonElement
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.FriendSocketApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.shadow.RoundShadowImage
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.ContactInfoContract
import com.jallalia.module.im.presenter.ContactInfoPresenter
import com.jallalia.utlis.ToastUtil

@RequiresPresenter(ContactInfoPresenter::class)
class BlackListActivity : BaseMVPActivity<ContactInfoPresenter>(), ContactInfoContract.View {
    /**
     * Backing list handed to the adapter by reference; setData changes it in place so the adapter
     * sees every update without being rebuilt.
     */
    private val mDatas = mutableListOf<IMBeanFriend>()
    /**
     * Both lateinit fields are assigned in initUI and read by setData, so a fetch callback
     * arriving before initUI would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: CommonAdapter<IMBeanFriend>
    private lateinit var loadViewHelper: LoadViewHelper

    override fun getContentViewId() = R.layout.activity_black_list

    override fun renderContactInfo(user: IMBeanFriend) {

    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        val cusActionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        cusActionBar.setTitleText(getString(R.string.bar_title_black_list))

        findViewById<XRecyclerView>(R.id.xRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        // Pull-to-refresh and load-more are turned off, so the only reloads come from onStart and
        // from a successful removal.
        findViewById<XRecyclerView>(R.id.xRecyclerView).setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.xRecyclerView).setLoadingMoreEnabled(false)

        adapter = object : CommonAdapter<IMBeanFriend>(mActivity, R.layout.item_black_list, mDatas) {
            override fun convert(holder: ViewHolder, t: IMBeanFriend, position: Int) {
                holder.setText(R.id.tv_name, t.getFriendName())
                val shadowWrapper = holder.getView(R.id.shadowWrapper) as RoundShadowImage
                // The cached friend info is tried first, and t.usericon is used when there is no
                // cached entry or its avatar is null.
                val friendInfo = IMFriendsManager.getInstance().getFriendInfo(t.friendId)
                val avatar = friendInfo?.avatar?:t.usericon
                ImageLoader.loadAvatar(avatar, shadowWrapper.img)

                // Returning true consumes the long press, so the same touch does not also fire a
                // click.
                holder.setOnLongClickListener(R.id.cl_parent) {
                    showLongClickDialog(position)
                    return@setOnLongClickListener true
                }
            }
        }

        findViewById<XRecyclerView>(R.id.xRecyclerView).adapter = adapter
        loadViewHelper = LoadViewHelper(findViewById<XRecyclerView>(R.id.xRecyclerView))
        loadViewHelper.setImageEmpty(R.drawable.defaultpage_nomember1, getString(R.string.im_no_black_list))
    }

    override fun onStart() {
        super.onStart()
        // The list is fetched again each time the screen becomes visible, picking up changes made
        // on other screens.
        getBlackList()
    }

    fun showLongClickDialog(position:Int) {
        val niceDialog = NiceDialog.init()
                .setLayoutId(R.layout.dialog_remove_black)
                .setExtConvertListener { holder, dialog ->
                    holder.setLayoutParentRadius(R.id.qmui_ll, 16)

                    holder.setOnClickListener(R.id.tv_remove) {
                        // The row index captured at bind time is read from mDatas only when remove
                        // is tapped.
                        val friendInfo = mDatas.get(position)
                        // mDatas is left untouched here; the row disappears only after
                        // renderRemoveBlackSuss triggers a new fetch.
                        presenter.removeBlackList(friendInfo.friendId)
                        dialog.dismiss()
                    }

                    holder.setOnClickListener(R.id.tv_cancel) {
                        dialog.dismiss()
                    }
                }
                .setShowBottom(true)

        niceDialog.show(mActivity)
    }

    private fun getBlackList() {
        FriendSocketApi.relationBlackList()
                .setOnSuss { list: List<IMBeanFriend>?, _: String ->
                    setData(list ?: mutableListOf())
                }
                .setOnFail { code: Int, _: String, _: JsonElement? ->
                    when (code) {
                        // code 2333 is treated as an empty black list
                        2333 -> {
                            setData(mutableListOf())
                        }
                    }
                }
    }

    /**
     * For example, a result of three friends fills the rows and calls restore, while an empty
     * result clears the rows and calls showEmpty.
     */
    private fun setData(it: List<IMBeanFriend>) {
        mDatas.clear()
        mDatas.addAll(it)
        adapter.notifyDataSetChanged()
        if (it.size == 0) {
            loadViewHelper.showEmpty()
        } else {
            loadViewHelper.restore()
        }
    }

    override fun renderApplyFriendSuss() {
    }

    override fun renderAgreeFriendSuss() {
    }

    override fun renderAgreeFriendFail(code: Int, msg: String) {
    }

    override fun renderDelFriendFail(msg: String) {
    }

    override fun renderDelFriendSuss() {
    }

    override fun renderAddBlackSuss() {
    }

    override fun renderAddBlackFail(msg: String) {
        ToastUtil.showShort(msg)
    }

    override fun renderRemoveBlackSuss() {
        // The list is fetched again rather than edited locally, so the screen shows what the
        // server reports.
        getBlackList()
    }

    override fun renderGreetMsgs(datas: MutableList<IMBeanGreetMsg>) {
    }


}
