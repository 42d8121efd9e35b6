/*
 * Shows incoming friend applications in two sections, recent and older, each under its own header
 * row, and lets the user accept a pending application, open its contact page or delete it with a
 * long press. On every resume, getNewFriendData builds the row list on a background coroutine and
 * hands it to setFriendData on the main context. setFriendData replaces mDatas, switches between
 * the list and the empty page, refreshes the adapter and marks the applications read. The adapter
 * picks one of two delegates by whether a row's type is -1, so header rows and application rows
 * share one list. Accepting and deleting both change the list afterwards, through a reload or an
 * in-place edit of mDatas.
 */
package com.jallalia.module.contacts.ui.friend

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.im.widgets.CusNoTagContactItem
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.SearchTextView
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.module.contacts.R
import com.jallalia.utlis.extend.string
import org.jetbrains.anko.startActivity

class NewFriendsActivity : BaseActivity() {

    /**
     * Backing list handed to the adapter by reference, so it must be changed in place and followed
     * by notifyDataSetChanged. It holds header rows (type -1) followed by the application rows of
     * their section.
     */
    private val mDatas = mutableListOf<IMBeanFriendApply>()
    private lateinit var mAdapter: MultiItemTypeAdapter<IMBeanFriendApply>

    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId() = R.layout.activity_new_friends

    override fun isUmengStatistics() = true

    override fun initViewClick() {
        findViewById<SearchTextView>(R.id.tv_search).setOnClickListener {
            startActivity<SearchFriendsActivity>()
        }
        findViewById<CusActionBar>(R.id.cusActionBar).getMore().setOnClickListener {
            AroUtils.goAddFriendActivity()
        }
    }

    override fun initUI() {
        val xRecyclerView = findViewById<XRecyclerView>(R.id.xRecyclerView)
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.setPullRefreshEnabled(false)
        mAdapter = MultiItemTypeAdapter(mActivity, mDatas)
        mAdapter.addItemViewDelegate(getTagDelegate())
        mAdapter.addItemViewDelegate(object :
            ItemViewDelegate<IMBeanFriendApply> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_new_friend
            }

            override fun isForViewType(item: IMBeanFriendApply?, position: Int): Boolean {
                // Every row that is not a header lands here, including a null item, because
                // null?.type is null and so is not -1.
                return item?.type != -1
            }

            override fun convert(holder: ViewHolder, t: IMBeanFriendApply, position: Int) {
                val cusNoTagContactItem: CusNoTagContactItem = holder.getView(R.id.cusItem)
                cusNoTagContactItem.setIconUrl(t.usericon)
                // Shows the first entry from the greeting-message lookup for this application's
                // dbId, or the generic request text when the lookup returns nothing.
                val mLatelyGreetMsg =
                    IMManagerExt.getInstance().getGreetMsgManager()
                        .getLatelyGreetMsg(t.dbId)

                var greetMsg =
                    if (mLatelyGreetMsg.isNotEmpty()) mLatelyGreetMsg[0].msg else getString(R.string.im_request_to_be_friend)

                cusNoTagContactItem.setFileSingleLine()
                cusNoTagContactItem.setFieldAndValue(
                    t.nickname,
                    greetMsg
                )


                val tv_agree: Button = cusNoTagContactItem.findViewById(R.id.tv_agree)

                // Button states: status 1 gives an enabled accept button unless day3check()
                // returns true, in which case it is redrawn as expired and disabled. Status 3
                // gives the disabled expired-application label, and any other status gives the
                // disabled "added" label.
                if (t.status == 1) {
                    tv_agree.text = getString(R.string.im_by)
                    tv_agree.isEnabled = true
                    tv_agree.setBackgroundResource(R.drawable.app_btn_bg)  //是3天之内的
                    tv_agree.setTextColor(ContextCompat.getColor(mActivity, R.color.white))
                    if (t.day3check()) {
                        tv_agree.text = getString(R.string.im_expired)
                        tv_agree.isEnabled = false
                        tv_agree.setBackgroundResource(0)
                        tv_agree.setTextColor(
                            ContextCompat.getColor(
                                mActivity,
                                R.color.theme_sub_text_color
                            )
                        )
                    }
                } else if (t.status == 3) {
                    tv_agree.text = string(R.string.im_apply_status_expired)
                    tv_agree.isEnabled = false
                    tv_agree.setBackgroundResource(0)
                    tv_agree.setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.theme_sub_text_color
                        )
                    )
                } else {
                    tv_agree.text = getString(R.string.im_added)
                    tv_agree.isEnabled = false
                    tv_agree.setBackgroundResource(0)
                    tv_agree.setTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.theme_sub_text_color
                        )
                    )
                }
                // The listener is attached whatever the state, so it checks status 1 again. When
                // ProhibitionUtils.getProhibition() returns true, the click does nothing and shows
                // no message.
                tv_agree.setOnClickListener {
                    if (t.status == 1) {
                        if (ProhibitionUtils.getProhibition()) return@setOnClickListener
                        subSendFriendApply(t.contactId, t.nickname, t.method)
                    }
                }
            }

        })
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // Status 1 opens the contact page in mode 1 and passes day3check(). Otherwise,
                // when way contains the invite-code text, it uses mode 5 with "fri_invite", and
                // else mode 3 with "fri_cmd".
                val newFriendApply = mDatas[position - 1]  //-1 给头部让位置
                if (newFriendApply.type == -1) return
                if (newFriendApply.status == 1) {
                    AroUtils.goContactActivity(
                        1, newFriendApply.contactId,
                        newFriendApply.nickname, newFriendApply.usericon, newFriendApply.way,
                        newFriendApply.method, newFriendApply.day3check(),
                        whoShare = newFriendApply.whoShare
                    )
                } else {
                    if (newFriendApply.way.contains(getString(R.string.im_invite_code))) {
                        AroUtils.goContactActivity(
                            5,
                            newFriendApply.contactId,
                            newFriendApply.nickname,
                            newFriendApply.usericon,
                            newFriendApply.way,
                            "fri_invite"
                        )
                    } else {
                        AroUtils.goContactActivity(
                            3,
                            newFriendApply.contactId,
                            newFriendApply.nickname,
                            newFriendApply.usericon,
                            newFriendApply.way,
                            "fri_cmd"
                        )
                    }
                }
            }

            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                // A long press on a header row is consumed without opening the dialog. Returning
                // true in both branches keeps the press from also counting as a click.
                if (mDatas[position - 1].type == -1) return true
                // Passes the index into mDatas, not the adapter position. Because header rows are
                // rejected above, this index is at least 1, since index 0 is always a header.
                showDialogView(position - 1)
                return true
            }

        })
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_noapply, getString(R.string.im_friend_request_empty))
        xRecyclerView.adapter = mAdapter
    }

    /**
     * Created once and reused. The convert listener is set again on every call so that the delete
     * handler captures the position from the latest long press.
     */
    private var dialog: NiceDialog? = null

    private fun showDialogView(position: Int) {
        if (dialog == null)
            dialog = NiceDialog.init()
                .setLayoutId(R.layout.dialog_new_friends)
        dialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: com.jallalia.lib.widget.dialog.ViewHolder, dialog: BaseNiceDialog) {
                holder.setOnClickListener(R.id.tv_del) {
                    IMManagerExt.getInstance().getFriendsManager()
                        .delFriendApply(mDatas[position].contactId)
                    // After removing the row, the preceding header is dropped if it now has no
                    // rows under it. Example: [H0, A, H1, B], delete B at 3, giving [H0, A, H1].
                    // Then position 3 equals size and mDatas[2] is a header, so H1 is removed as
                    // well.
                    mDatas.removeAt(position)
                    if (mDatas[position - 1].type == -1 &&
                        (position == mDatas.size || mDatas[position].type == -1)
                    ) mDatas.removeAt(position - 1)
                    // Groups the remaining rows by type so the empty-page check below can see
                    // which kinds of row are left.
                    val mapTemp = mutableMapOf<Int, MutableList<IMBeanFriendApply>>()
                    mDatas.forEach { bean ->
                        val value = mapTemp[bean.type] ?: mutableListOf()
                        value.add(bean)
                        mapTemp[bean.type] = value
                    }
                    // If no rows or only header rows (type -1) remain, the empty page is shown in
                    // their place.
                    if (mapTemp.isEmpty() || (mapTemp.size == 1 && mapTemp.containsKey(-1))) mLoadViewHelper.showEmpty()
                    else mLoadViewHelper.restore()
                    // This dialog is the lambda parameter, which shadows the field of the same
                    // name.
                    dialog.dismiss()
                    mAdapter.notifyDataSetChanged()
                }
            }
        })
        dialog?.show(mActivity)
    }

    //发送添加好友信息
    fun subSendFriendApply(contactId: Long, nickname: String, requestType: String) {
        // The progress dialog stays up until either callback dismisses it.
        ProgressDialog.getInstance().show(mActivity)
        FriendsManager(contactId, nickname, 20, "", requestType = requestType).setIMDataCallBack(object :
            IMDataCallBack<Int> {
            override fun onSuccess(obj: Int) {
                ProgressDialog.getInstance().dismiss()
                getNewFriendData()
            }

            override fun onError(errCode: Int, errMsg: String) {
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(errMsg)
                // Error codes 540 and 541 reload the list after showing the message. Any other
                // error only shows the message and leaves the rows as they were.
                if (errCode == 540 || errCode == 541) {
                    getNewFriendData()
                }
            }
        }).sendFriendsAgree()
    }

    override fun initEventAndData() {
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets changes made on the contact page appear when the user
        // returns.
        getNewFriendData()
    }

    fun getNewFriendData() {
        // The list is built under mDefault and its result is awaited inside the mMain launch. As a
        // result, mDatas and the adapter are only touched from the main context.
        mLaunch(mMain) {
            val async = mLaunch(mDefault) {
                val mutableListOf = mutableListOf<IMBeanFriendApply>()
                val mColdStartSameTimeUids =
                    IMManagerExt.getInstance().getFriendsManager().getFriendApply().toMutableList()
                // first: within 3 days (span counted in whole days of 86400000 ms), second: older
                var classify = mColdStartSameTimeUids.partition {
                    // Every application must have a non-null createTime, or the !! throws here.
                    // Applications whose span in whole-day units is below 3 go into first, and the
                    // rest go into second.
                    TimeUtils.getTimeSpanByNow(it.createTime!!, 86400000) < 3
                }

                // A header is added only for a section that has applications, so the result looks
                // like [recent header, recent..., older header, older...]. Either section may be
                // missing, and the result is empty when there are no applications.
                if (classify.first.isNotEmpty()) {
                    mutableListOf.add(
                        IMBeanFriendApply(
                            type = -1,
                            nickname = getString(R.string.im_in_3_days)
                        )
                    )
                    mutableListOf.addAll(classify.first)                       //三天之内的申请
                }

                if (classify.second.isNotEmpty()) {
                    mutableListOf.add(
                        IMBeanFriendApply(
                            type = -1,
                            nickname = getString(R.string.im_3_days_ago)
                        )
                    )
                    mutableListOf.addAll(classify.second)                  //三天之外的申请
                }
                mutableListOf
            }

            setFriendData(async.await())
        }
    }

    fun setFriendData(data: MutableList<IMBeanFriendApply>) {
        mDatas.clear()
        mDatas.addAll(data)
        // With no rows at all, the empty page set up in initUI is shown in place of the list.
        if (mDatas.size == 0) {
            mLoadViewHelper.showEmpty()
        } else {
            mLoadViewHelper.restore()
        }
        mAdapter.notifyDataSetChanged()
        // Marks the applications read each time the list is shown. When clearApplyFriendMsg()
        // returns true, it also resets push state for the official account id.
        IMManagerExt.getInstance().getFriendsManager().setFriendApplyRead()
        if (com.jallalia.lib.im.utils.offical.SystemNotificationAccount.clearApplyFriendMsg()) {          //清楚通知数量
            AroProviderUtils.getInstance().iPush?.reset(SystemNotificationAccount.officalId)
        }
    }

    // Section header rows (type == -1) carrying their title in nickname
    private fun getTagDelegate(): ItemViewDelegate<IMBeanFriendApply> {
        // Header rows reuse nickname to carry the section title set in getNewFriendData.
        return object : ItemViewDelegate<IMBeanFriendApply> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_contact_tag
            }

            override fun isForViewType(item: IMBeanFriendApply?, position: Int): Boolean {
                return item?.type == -1
            }

            override fun convert(holder: ViewHolder, t: IMBeanFriendApply, position: Int) {
                holder.setText(R.id.tv_tag, t.nickname)
            }
        }
    }
}
