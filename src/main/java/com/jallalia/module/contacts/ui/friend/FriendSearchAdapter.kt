/*
 * Fills search result rows using the contact row layout. The letter header and online mark are
 * hidden. The custom item shows the friend's name at size 14 over the account at size 12, each in
 * its theme color.
 */
package com.jallalia.module.contacts.ui.friend

import android.content.Context
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.module.contacts.R

/**
 * The users a search found: icon, name and account.
 */
class FriendSearchAdapter(context: Context, layoutId: Int, datas: List<IMBeanFriend>) : CommonAdapter<IMBeanFriend>(context, layoutId, datas) {

    override fun convert(holder: ViewHolder, t: IMBeanFriend, position: Int) {
        // The layout is shared with contact rows, so both extras are hidden on every bind.
        holder.setVisible(R.id.tv_tag, false)
        holder.setVisible(R.id.tv_online, false)
        val item = holder.getView<CusContactItem>(R.id.cusItem)
        item.setFieldAndValueForType(t.getFriendName(), 14, R.color.theme_text_color, t.account, 12, R.color.theme_sub_text_color)
        item.setIconUrl(t.usericon)
    }
}
