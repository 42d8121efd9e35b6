/*
 * Lets the user look up one account by an ID or phone number typed into the search bar, sends the
 * query over the websocket and shows the returned friend in a list. Each query carries a sequence
 * number kept in mSeq, and the two EventBus handlers act only on a reply or error whose number
 * matches the latest query, so replies to older queries are dropped. mDatas is shared with the
 * adapter, so each update changes that list and then notifies the adapter. EventBus registration
 * happens in initUI and is undone in onDestroy.
 */
package com.jallalia.module.contacts.ui.friend

import android.content.Context
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.event.EventSearchFriend
import com.jallalia.im.basic.event.EventSearchFriendError
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.websocket.send.CommonSendManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.module.contacts.R
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import java.util.Random

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class SearchFriendsActivity : BaseActivity() {
    /**
     * Passed by reference to FriendSearchAdapter; holds at most one friend because the reply
     * handler clears it before adding.
     */
    var mDatas: MutableList<IMBeanFriend> = mutableListOf()
    private lateinit var cusActionSearchBar: CusActionSearchBar
    private lateinit var xRecyclerView: XRecyclerView
    private lateinit var mLoadView: LoadViewHelper
    /**
     * Sequence number of the most recent query; stays null until the first query is sent.
     */
    private var mSeq: Long? = null

    override fun getContentViewId() = R.layout.activity_chat_search

    override fun initEventAndData() {

    }

    override fun initViewClick() {

    }

    override fun initUI() {
        cusActionSearchBar = findViewById(R.id.cusActionSearchBar)
        xRecyclerView = findViewById(R.id.xRecyclerView)
        EventBusUtils.register(this)
        mLoadView = LoadViewHelper(xRecyclerView)
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(false)
        mLoadView.setImageEmpty(
                R.drawable.defaultpage_nosearch,
                getString(R.string.no_search_result)
        )
        cusActionSearchBar.setEditHint(getString(R.string.im_mo_id_or_phone_number))
        cusActionSearchBar.setEditSearchListener { value -> searchFriends(value) }
        // Posted so the soft keyboard is requested after the search bar has been laid out.
        cusActionSearchBar.post { KeyBoardUtils.showSoftInput(cusActionSearchBar.edit) }
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        val adapter = FriendSearchAdapter(mActivity, R.layout.item_contact, mDatas)
        adapter.setOnItemClickListener { _, _, position ->
            KeyBoardUtils.hideSoftInput(this@SearchFriendsActivity)
            // XRecyclerView's header takes position 0
            val imBeanFriend = mDatas[position - 1]
            // Passes the tapped friend's ID, display name, icon and searchBy value, plus a label
            // for the search source.
            AroUtils.goContactActivity(
                    4,
                    imBeanFriend.friendId,
                    imBeanFriend.getFriendName(),
                    imBeanFriend.usericon,
                    getString(R.string.add_friend_way_search),
                    "fri_search",
                    searchBy = imBeanFriend.searchBy
            )
        }
        xRecyclerView.adapter = adapter
    }

    private fun searchFriends(value: String) {
        // Empty input shows a hint toast and clears the list, but does not show the empty
        // placeholder.
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showShort(R.string.login_input_phone_number_hint)
            mDatas.clear()
            xRecyclerView.adapter?.notifyDataSetChanged()
            return
        }
        // Spaces are stripped before the length check, so "12 34" becomes "1234" (4 characters)
        // and shows the empty result without sending anything.
        val key = value.replace(" ", "")
        if (key.length < 5) {
            showEmptyResult()
            return
        }
        Mloger.d("搜索用户------关键字:$key")
        // Seeded once with a random value from 0 to 9999, then incremented on each search: a seed
        // of 42 sends 43, and the next search sends 44.
        mSeq = mSeq ?: Random().nextInt(10000).toLong()
        mSeq = mSeq!! + 1
        Mloger.d("搜索用户------mSeq:$mSeq")
        if (NetworkUtil.networkAvailableHint()) {
            val bool = CommonSendManager.searchFriend(mSeq!!, key)
            // A false return from searchFriend is treated as a failed send and shows the empty
            // state.
            if (!bool) {
                showEmptyResult()
            }
        }
    }

    private fun showEmptyResult() {
        mDatas.clear()
        xRecyclerView.adapter?.notifyDataSetChanged()
        mLoadView.showEmpty()
    }

    /**
     * Runs on the main thread so it can update the adapter directly; a reply for 43 arriving after
     * 44 was sent fails the equality check and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventSearchFriend) {
        Mloger.d("local -> $mSeq  sev -> ${event.sequenceId}")
        if (event.sequenceId == mSeq) {
            if (event.data != null) {
                mDatas.clear()
                mDatas.add(event.data!!)
                xRecyclerView.adapter?.notifyDataSetChanged()
                // Hides the placeholder left by an earlier empty result.
                mLoadView.restore()
            } else {
                showEmptyResult()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventSearchFriendError) {
        // Errors are matched by sequence number in the same way, so only the latest query's error
        // is shown.
        if (event.seq == mSeq) {
            ToastUtil.showLong(event.msg)
            showEmptyResult()
        }
    }

    override fun onStart() {
        super.onStart()
        // Reopens the keyboard each time the activity becomes visible again, such as on return
        // from the contact screen.
        cusActionSearchBar.showSoftInput()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun finish() {
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        cusActionSearchBar.hideSoftInput()
        super.finish()
    }

    companion object {
        /**
         * Starts this activity with the two values as the extras "extraId" and "extraType".
         */
        fun go(context: Context, extra: Long, type: Int) {
            AnkoInternals.internalStartActivity(
                    context,
                    SearchFriendsActivity::class.java,
                    arrayOf("extraId" to extra, "extraType" to type)
            )
        }
    }
}
