/*
 * Binds group results in a search list that supports single or multiple selection. The adapter
 * calls isForViewType to claim items of type 3 and inflates the group result layout. convert then
 * fills the checkbox, the highlighted name, the member count and the icon, and shows or hides a
 * mask. The keyword comes from the constructor and is refilled from SearchUtils.mKeyWord when
 * empty.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.SearchUtils
import com.jallalia.utlis.extend.dpx

class SearchItemCheckGroupDelegate (
    context: Context,
    keyWord: String = SearchUtils.mKeyWord
) : SearchItemCheckDelegate(context, keyWord) {
    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == 3
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_check_group_result
    }

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        // The default keyword is read once at construction, so an empty one is re-read here at
        // bind time to keep highlighting current.
        if (keyWord.isEmpty()) {
            keyWord = SearchUtils.mKeyWord
        }
        val checkBox = holder.getView(R.id.checkbox) as CheckBox
        val ivHead = holder.getView(R.id.iv_head) as ImageView
        val tvGroupName = holder.getView(R.id.ktv_name) as QDQQFaceView
        val tvMemberCount = holder.getView(R.id.tv_member_count) as TextView
        val maskView = holder.getView(R.id.view_mask) as View

        // The mask swallows clicks so masked groups can't be selected
        maskView.setOnClickListener {}
        // isForViewType only claims type 3, so the log branch runs only if another type is bound
        // here.
        if (t.itemType == 3) {
            val item = t as Item<*>
            if (mMultipleMode) {
                checkBox.visible()
            } else {
                checkBox.gone()
            }
            // The check state is set even when the box is hidden, so a recycled row drops its old
            // state.
            checkBox.isChecked = item.isCheck
            val bean = item.data as IMBeanGroup
            tvMemberCount.text = "（${bean.showGroupMemberCount}）"
            // Room reserved beside the name is the count text's width plus 57.dpx(). For example,
            // 40px of text plus a 150px dpx value reserves 190px.
            val memberCount =
                tvMemberCount.paint.measureText(tvMemberCount.text.toString()) + 57.dpx()

            // The same remaining width caps the view and is passed to showTextWithKeyWord.
            tvGroupName.maxWidth = (maxWidth(tvGroupName) - memberCount).toInt()
            tvGroupName.showTextWithKeyWord(
                bean.getGroupName(),
                keyWord,
                (maxWidth(tvGroupName) - memberCount).toInt()
            )
            ChatInfoUtils.loadGroupIcon(ivHead, bean.id)
            // Ids in mIds get the mask, whose empty listener blocks selecting that group.
            if (mIds.contains(bean.id)){
                maskView.visible()
            }else{
                maskView.gone()
            }
        } else {
            LogUtil.d("不支持的type：${t.itemType}")
        }
    }
}
