package com.jallalia.module.im.dapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.AtMessageUtils
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

class AtMessageAdapter(private val context: Context, datas: List<BeanImportant>) :
    CommonAdapter<BeanImportant>(context, R.layout.item_at_contact_info, datas) {


    override fun convert(holder: ViewHolder, important: BeanImportant, position: Int) {
        val beanMessage = important.message
        val tvMessage = holder.getView<QDQQFaceView>(R.id.tv_message)
        val tvGroupName = holder.getView<TextView>(R.id.tv_group_name)
        tvMessage.text = beanMessage.summary
        holder.setText(R.id.tv_receive_time, "${TimeUtils.getNewChatTime(beanMessage.createTime ?: 0L, false)}")
        holder.setVisible(R.id.iv_msg_clear, beanMessage.isTimerClear)
        val friendAll =
            IMGroupManager.getInstance().getGroupMemberById(beanMessage.chatId, beanMessage.sender.toString())
        // Only statuses 1 and 2 show the indicator. The explicit else resets a recycled view.
        if (beanMessage.message?.readStatus == 1 || beanMessage.message?.readStatus == 2) {
            holder.setVisible(R.id.iv_read_status, true)
        } else {
            holder.setVisible(R.id.iv_read_status, false)
        }
        // If no member matches, the name and avatar are cleared.
        if (friendAll.firstOrNull() == null) {
            holder.setText(R.id.tv_name, "")
            holder.getView<ImageView>(R.id.iv_avatar).setImageDrawable(null)
        }
        friendAll.firstOrNull()?.let {
            Mloger.d("convert ================ ${beanMessage.summary} ")
            holder.setText(R.id.tv_name, "${it.friendName}")
            val headUrl = it.userIcon
            ImageLoader.loadAvatar(headUrl, holder.getView<ImageView>(R.id.iv_avatar))
        }

        // On error the group name is left unchanged.
        IMGroupManager.getInstance().getGroupInfoById(beanMessage.chatId, object : IMDataCallBack<IMBeanGroup> {
            override fun onSuccess(obj: IMBeanGroup) {
                holder.setText(R.id.tv_group_name, "${getGroupName(obj)}")
                ChatInfoUtils.showSuperIcon(tvGroupName, obj.isSuper)
            }

            override fun onError(errCode: Int, errMsg: String) {
            }

        })

        holder.itemView.setOnClickListener {
            if (beanMessage.isTimerClear) {
                // A lookTime of 0 or null means it was never viewed, so the item never counts as
                // cleared.
                if (beanMessage.message?.lookTime ?: 0L > 0L) {
               // Elapsed seconds since viewing. For example, viewed 90,000 ms ago gives 90; with
               // destroy 60 the item counts as cleared.
               val isClear = ((TimeUtils.getServerMillis() - (beanMessage.message?.lookTime ?: 0L)) / 1000).toInt()
                    if (isClear > beanMessage.message?.destroy ?: 0) {
                        ToastUtil.showShort(R.string.important_thing_status_cleared)
                        return@setOnClickListener
                    }
                }

            }

            // Recalled messages only show a toast and never open the chat.
            if (IMElemType.Withdraw == beanMessage.contentType) {
                ToastUtil.showShort(R.string.msg_has_recalled)
            } else {
                //是否删除@我的消息
                if (AtMessageUtils.getAtMsgStatus(beanMessage.message!!) == 2) {
                    val errMsg = context.getString(R.string.important_thing_status_delete)
                    ToastUtil.showShort(errMsg)
                } else {
                    ChatActivity.go(
                        context,
                        beanMessage.chatId,
                        beanMessage.type,
                        beanMessage.createTime,
                        9999,
                        beanMessage.dbId
                    )
                    // Reset locally and hide the indicator now, without waiting for a rebind.
                    beanMessage.message?.readStatus = 0
                    holder.setVisible(R.id.iv_read_status, false)
                    // A null message falls back to chat id 0.
                    changeItem(beanMessage.message?.chatId ?: 0L, position)
                }
            }
        }
    }
    // Clears the read status of the other items from the same chat
    private fun changeItem(chatId: Long, holderPosition: Int) {
        datas.forEachIndexed { index, beanImportant ->
            if (beanImportant.message.message?.chatId == chatId) {
                // The clicked row is skipped because it was already updated in place above.
                if (holderPosition != index) {
                    beanImportant.message.message?.readStatus = 0
                    notifyItemChanged(index)
                }
            }
        }

    }


}
