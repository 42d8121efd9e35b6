/*
 * Binds the search-result header row (item type 6), which shows a name through the im_record_of
 * string next to an avatar or group icon. Single and customer-service chats read contact info
 * synchronously from IMFriendsManager. Group chats fetch the group through a callback and load the
 * group icon by chat id. The chat id is stored as a tag on the name view, so a group result that
 * arrives after the holder has been rebound to another chat is dropped.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.subStringByUnicode
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.groupName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.utils.ChatInfoUtils

class ConversationOwnerDelegate(val context: Context) : ItemViewDelegate<IMultiItem> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_owner
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item != null && item.itemType == 6
    }

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        val view = holder.getView<ImageView>(R.id.iv_head)
        // The item must be an Item whose data is an IMBeanMessage. Any other payload fails these
        // casts with ClassCastException.
        val item = t as Item<*>
        val tvName = holder.getView<View>(R.id.tv_name)
        EmojixUtils.wrapView(tvName)
        // The tag is keyed by R.id.tv_name and records which chat this view currently shows. The
        // group callback compares against it before writing.
        tvName.setTag(R.id.tv_name, (item.data as IMBeanMessage).chatId)
        when (val data = item.data as IMBeanMessage) {
            else -> {
                if (data.type == IMConversationType.Single || data.type == IMConversationType.CustomerSev) {
                    val contactInfo = IMFriendsManager.getInstance().getContactInfo(data.chatId)
                    // With no contact info, the name and avatar are cleared.
                    if (contactInfo != null) {
                        // A non-empty remark wins over the nickname, so a contact with remark
                        // "Mom" and nickname "alice99" is shown as "Mom".
                        val name =
                            if (contactInfo.remark.isNotEmpty()) contactInfo.remark else contactInfo.nickname
                        val usericon = contactInfo.usericon
                        ImageLoader.loadAvatar(usericon, view)
                        // Long names keep only their first and last seven characters
                        if (name.length > 15) {
                            // The tail slice is given in code-point indices, so it ends at the
                            // code-point count rather than at name.length.
                            val codePointCount = name.codePointCount(0, name.length)
                            var name0 = name.subStringByUnicode(0, 7)
                            name0 += " ... "
                            val name1 = name.subStringByUnicode(codePointCount - 7, codePointCount)
                            name0 += name1
                            holder.setText(
                                R.id.tv_name,
                                context.getString(R.string.im_record_of, name0)
                            )
                        } else {
                            holder.setText(
                                R.id.tv_name,
                                context.getString(R.string.im_record_of, name)
                            )
                        }
                    } else {
                        holder.setText(R.id.tv_name, "")
                        view.setImageDrawable(null)
                    }
                } else if (data.type == IMConversationType.Group) {
                    mLaunch(mMain) {
                        IMGroupManager.getInstance().getGroupInfoById(
                            data.chatId,
                            object : IMDataCallBack<IMBeanGroup> {
                                override fun onSuccess(obj: IMBeanGroup) {
                                    // Holders are recycled, so by the time this callback runs the
                                    // view may show a different chat. Skipping on a tag mismatch
                                    // keeps a stale group name from overwriting the current one.
                                    if (tvName.getTag(R.id.tv_name) != data.chatId) return
                                    val groupName = obj.groupName
                                    // Group names get the same rule as contact names: over 15
                                    // units keeps seven code points from each end around " ... ".
                                    val codePointCount =
                                        groupName.codePointCount(0, groupName.length)
                                    if (groupName.length > 15) {
                                        var name0 = groupName.subStringByUnicode(0, 7)
                                        name0 += " ... "
                                        val name1 = groupName.subStringByUnicode(
                                            codePointCount - 7,
                                            codePointCount
                                        )
                                        name0 += name1
                                        holder.setText(
                                            R.id.tv_name,
                                            context.getString(R.string.im_record_of, name0)
                                        )
                                    } else {
                                        holder.setText(
                                            R.id.tv_name,
                                            context.getString(R.string.im_record_of, groupName)
                                        )
                                    }
                                }

                                // On failure nothing is written, so tv_name keeps whatever it
                                // showed before.
                                override fun onError(errCode: Int, errMsg: String) {
                                }
                            })
                        // The icon is requested by chat id alongside the name lookup, not after it
                        // succeeds.
                        ChatInfoUtils.loadGroupIcon(view, data.chatId)
                    }
                }
            }
        }
    }
}
