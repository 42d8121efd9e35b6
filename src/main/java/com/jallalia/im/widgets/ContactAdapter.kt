package com.jallalia.im.widgets

import android.content.Context
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.module.contacts.adapter.contact.ContactItemDelagate

/**
 * A contact list's adapter: its rows come from the delegates added, and the side bar's letters
 * find their group through getPositionForSection.
 */
class ContactAdapter(context: Context, datas: List<ContactEntity>) : MultiItemTypeAdapter<ContactEntity>(context, datas) {

    /**
     * A delegate that may be missing (the IM module's row, when that module's service is not in
     * the app): the contact list's own friend row draws the contacts then.
     */
    fun addItemViewDelegate(delegate: ItemViewDelegate<ContactEntity>?): ContactAdapter {
        super.addItemViewDelegate(delegate ?: ContactItemDelagate(mContext))
        return this
    }

    /**
     * The row that opens the group of letter section, or -1 when no group starts with it.
     */
    fun getPositionForSection(section: Char?): Int {
        if (section == null) return -1
        return mDatas.indexOfFirst { it.isTag && it.sortLetters.firstOrNull() == section }
    }
}
