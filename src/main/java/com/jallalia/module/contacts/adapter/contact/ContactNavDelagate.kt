/*
 * Renders the contacts list's navigation header. It sets the labels and text colour of its
 * CusContactItem entries and hides their divider lines. It wires debounced clicks that open
 * search, new friends, group chats, friend groups and the routed group-send screen, then shows the
 * pending friend-application count on the new-friends entry. A callback registered through
 * setGSBtnGlobalLayout receives the group-send item on every bind, so it must be set before the
 * adapter binds this row.
 */
package com.jallalia.module.contacts.adapter.contact

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.friend.NewFriendsActivity
import com.jallalia.module.contacts.ui.friend_group.FriendGroupListActivity
import com.jallalia.module.contacts.ui.group.GroupActivity
import com.jallalia.utlis.extend.color
import org.jetbrains.anko.startActivity

class ContactNavDelagate(var context: Activity) : ItemViewDelegate<ContactEntity> {
    override fun getItemViewLayoutId(): Int = R.layout.item_contact_nav

    /**
     * Matches every entity whose type is 1, so the adapter inflates the nav layout for those rows.
     */
    override fun isForViewType(item: ContactEntity, position: Int): Boolean = item.type == 1

    private var isShow: Boolean = false


    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val new = holder.getView<CusContactItem>(R.id.item_new)
        val weixin = holder.getView<CusContactItem>(R.id.item_weixin)
        val group = holder.getView<CusContactItem>(R.id.item_group)
        val friendGroup = holder.getView<CusContactItem>(R.id.item_friend_group)
        val friendMgr = holder.getView<CusContactItem>(R.id.item_group_send)

        new.setField(context.getString(R.string.im_new_friend))
        // Colours are resolved two ways here, through ContextCompat and through the Int color
        // extension, both for theme_text_color.
        new.setFieldColor(ContextCompat.getColor(new.context, R.color.theme_text_color))
        group.setField(context.getString(R.string.im_group_chat))
        group.setFieldColor(ContextCompat.getColor(group.context, R.color.theme_text_color))
        friendGroup.setField(context.getString(R.string.im_nav_friend_group))
        friendGroup.setFieldColor(R.color.theme_text_color.color)
        friendMgr.setField(context.getString(R.string.im_gs_assistant_title))
        friendMgr.setFieldColor(R.color.theme_text_color.color)
        new.setLineVisibility(false)
        weixin.setLineVisibility(false)
        group.setLineVisibility(false)
        friendMgr.setLineVisibility(false)
        friendGroup.setLineVisibility(false)
        // Passes the group-send item view to the registered callback on each bind; when no
        // callback was set, the safe call skips it.
        back?.invoke(friendMgr)

        holder.getView<View>(R.id.tv_search).setOnDebouncedClickListener { com.jallalia.module.im.ui.search.SearchActivity.go(context) }
        holder.getView<View>(R.id.item_new).setOnDebouncedClickListener {
            context.startActivity<NewFriendsActivity>()
            // Clears the badge immediately on tap; the real count is fetched again from the
            // friends manager at the end of the next convert call.
            new.setUnRead(0)
        }
        holder.getView<View>(R.id.item_group).setOnDebouncedClickListener {
            context.startActivity<GroupActivity>()
        }
        holder.getView<View>(R.id.item_friend_group).setOnDebouncedClickListener {
            context.startActivity<FriendGroupListActivity>()
        }
        holder.getView<View>(R.id.item_group_send).setOnDebouncedClickListener {
            AroUtils.goActivity(AroConstants.ARO_IM_GROUP_SEND_MAIN)
        }

        // Runs after the listeners are attached, so every rebind refreshes the badge from
        // IMManagerExt rather than keeping the zero set on tap.
        new.setUnRead(IMManagerExt.instance.friendsManager.getFriendApplayUnRead())
    }

    /**
     * Holds the group-send callback; replacing it only affects binds that happen afterwards.
     */
    private var back:((View)-> Unit)? = null
    fun setGSBtnGlobalLayout(back:(View)->Unit){
        this.back = back
    }
}
