/*
 * Renders the contact entry whose type equals 3 as a fixed top row in a contact-selection list.
 * The row shows the entry's remark, hides tv_res, and opens a group-selection screen when tapped.
 */
package com.jallalia.module.im.dapter

import android.app.Activity
import android.content.Context
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.ForwardingUtils2

class SelectContactTopDelagate(var context: Context, var type: Int? = null) : ItemViewDelegate<ContactEntity> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.view_select_send_top
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 3
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {

        holder.getView<CusUserItem>(R.id.tv_new).setField(t.remark)
        holder.setVisible(R.id.tv_res,false)
        holder.setOnClickListener(R.id.tv_new) {

            // Any type other than 2, including the default null, goes through ForwardingUtils;
            // only type 2 uses ForwardingUtils2. The context is cast to Activity, so a
            // non-Activity context throws at tap time.
            if (type != 2) {
                ForwardingUtils.getInstance().goSelectGroupActivity(context as Activity)
            } else {
                ForwardingUtils2.getInstance().goSelectGroupActivity(context as Activity)
            }

        }
    }
}
