/*
 * Binds a group chat search result (item type 3) to a row with the group's icon, its name with the
 * keyword highlighted, and its member count. Tapping the row opens that group's chat. The keyword
 * comes from the constructor, which defaults to the shared SearchUtils.mKeyWord, and is read again
 * from there when empty. The member count's width is held back from the name's width so that both
 * fit on the row.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.SearchUtils
import com.jallalia.utlis.extend.dpx

class SearchItemGroupDelegate(context: Context, keyWord: String = SearchUtils.mKeyWord) : SearchItemDelegate(context,keyWord) {
    override fun getItemViewLayoutId() = R.layout.item_search_group_result

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == 3
    }

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        // The default keyword is taken when the delegate is built, so an empty value here is
        // refilled from the search term current at bind time.
        if (keyWord.isEmpty()) {
            keyWord = SearchUtils.mKeyWord
        }

        val ivIcon = holder.getView<ImageView>(R.id.iv_head)!!
        val ktvName = holder.getView<QDQQFaceView>(R.id.ktv_name)!!
        val tvMemberCount = holder.getView<TextView>(R.id.tv_member_count)!!

        // isForViewType already filters on type 3, so the else branch only runs if convert is
        // called directly with another type.
        if(t.itemType == 3){
            val item = t as Item<*>
            val group = item.data as IMBeanGroup

            // When the count is hidden the text is empty, so only the fixed 57 dp padding is
            // reserved.
            tvMemberCount.text = if(group.groupMemberCountHide.toBoolean()) "" else "（${group.showGroupMemberCount}）"
            // Reserved width is the count's measured pixel width plus 57 dp converted to pixels,
            // e.g. a 40 px count reserves 40 + 57.dpx().
            val width = tvMemberCount.paint.measureText(tvMemberCount.text as String) + 57.dpx()
            ktvName.maxWidth = (maxWidth(ktvName) - width).toInt()
            // The same reduced width is passed so the highlighted text is fitted to the limit just
            // set.
            ktvName.showTextWithKeyWord(group.getGroupName(), keyWord, (maxWidth(ktvName) - width).toInt())

            ChatInfoUtils.loadGroupIcon(ivIcon, group.id)
            holder.itemView.setOnClickListener {
                ChatActivity.go(context, group.id, IMConversationType.Group)
            }
        } else {
            // Other types are only logged; the row's views keep whatever they showed before.
            LogUtil.d("不支持的type：${t.itemType}")
        }
    }
}
