/*
 * Binds a phone-contact match row: remark, nickname line and icon, plus an add button that sends a
 * friend application. Tapping add does nothing while ProhibitionUtils.prohibition is set, and
 * otherwise opens a greeting dialog only when the entity's status is 10. Confirming the dialog
 * passes the greeting to subSendFriendApply, which sends the request through FriendsManager with
 * the match way label and the "fri_book" source. A success code of 20 is forwarded to the listener
 * from setOnItemFriendAgreeListener; any other success code shows a toast. Tapping the row itself
 * routes to the contact page instead.
 */
package com.jallalia.module.contacts.adapter.contact

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.im.widgets.GreetAddFriendDialog
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.contacts.R
import com.jallalia.utlis.KeyBoardUtils

class PhoneMatchItemDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {
    override fun getItemViewLayoutId(): Int = R.layout.item_match_item

    override fun isForViewType(item: ContactEntity, position: Int): Boolean = item.type == 1

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val agree = holder.getView<TextView>(R.id.tv_agree)
        val cusItem = holder.getView<CusContactItem>(R.id.cusItem)
        // The remark is the field at size 14; the value is the formatted match string at size 12,
        // with a null nickName formatted as an empty string.
        cusItem.setFieldAndValueForType(t.remark, 14, R.color.theme_text_color, context.getString(R.string.im_phone_contact_mat, t.nickName ?: ""), 12, R.color.theme_sub_text_color)
        cusItem.setIconUrl(t.icon)
        cusItem.setItemTagVisibility(false)
        agree.text = context.getString(R.string.im_add)
        agree.setOnClickListener {
            if (ProhibitionUtils.prohibition) {
                return@setOnClickListener
            }
            // Only status 10 is handled; any other status value leaves the add tap with no effect.
            when (t.status) {
                10 -> {
                    GreetAddFriendDialog().setOnDismiss {
                        // After the dialog closes, waits 100 ms on the main dispatcher before
                        // hiding the soft keyboard.
                        mLaunch(mMain) {
                            mDelay(100)
                            KeyBoardUtils.hideSoftInput(it)
                        }
                    }.setOnConfirm { greet ->
                        subSendFriendApply(it.context, t.friendId, t.remark, greet)
                    }.show(holder.convertView.context)
                }
            }
        }
        holder.convertView.setOnClickListener {
            // The whole row opens the contact page with mode 4, carrying the id, nickname, icon,
            // match way label and "fri_book".
            AroUtils.goContactActivity(4, t.friendId, t.nickName, t.icon, context.getString(R.string.add_friend_way_match), "fri_book")
        }
    }

    //发送添加好友请求
    private fun subSendFriendApply(context: Context, contactId: Long, remark: String?, applyMsg: String?) {
        // The request sends 10 and the match way label as the application details, plus the remark
        // and greeting; the remaining arguments are null.
        FriendsManager(contactId, remark, 10, context.getString(R.string.add_friend_way_match), null, "fri_book", applyMsg, null, null).setIMDataCallBack(object : IMDataCallBack<Int> {
            override fun onSuccess(obj: Int) {
                // The shared progress dialog is dismissed only on success; onError just toasts the
                // server message.
                ProgressDialog.instance.dismiss()
                when (obj) {
                    // A result of 20 calls the listener with this contact's id; for example, a
                    // result of 0 shows the "request sent" toast instead.
                    20 -> onItem?.invoke(contactId)
                    else -> ToastUtil.showShort(StringUtils.getString(R.string.im_send_add_friend_request_succ))
                }
            }

            override fun onError(errCode: Int, errMsg: String) {
                ToastUtil.showShort(errMsg)
            }
        }).sendFriendsApply(context)
    }

    /**
     * When the listener is null, a result of 20 is silently ignored.
     */
    private var onItem: ((Long) -> Unit)? = null
    fun setOnItemFriendAgreeListener(onItem: ((Long) -> Unit)?) {
        this.onItem = onItem
    }
}
