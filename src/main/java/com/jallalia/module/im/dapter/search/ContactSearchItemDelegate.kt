/*
 * Binds contact search results into a list row through a view holder, and handles only items whose
 * type is 2. Two layouts are used: one when the list shows group members, another for plain search
 * results. The convert method fills the row's badge, its owner or manager tag and its display
 * name, with the keyword highlighted. It then adds an optional nickname line, the avatar, an index
 * header and a checkbox. The constructor properties are mutable and are read on every bind, so
 * changing them only affects rows bound after the change.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

/**
 * A backgroundColor of 0 keeps the layout's own row background. The visible flag controls the
 * checkbox, and indexVisible controls the letter header.
 */
class ContactSearchItemDelegate(
        var context: Context,
        var visible: Boolean = true,
        var indexVisible: Boolean = true,
        var manageTagVisible: Boolean = true,
        var keyWord: String = "",
        var ownerId: Long = 0,
        var backgroundColor: Int = 0,
        var isInGroupMember: Boolean = false,
        var indexBackgroundColor: Int = Color.WHITE
) : ItemViewDelegate<ContactEntity> {
    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 2
    }

    override fun getItemViewLayoutId(): Int {
        // Both layouts must contain every view id that convert looks up, because convert reads
        // them all whichever layout is used.
        return if (isInGroupMember) {
            R.layout.item_contact_in_group_member
        } else {
            R.layout.item_contact_in_search
        }
    }

    override fun convert(holder: ViewHolder, item: ContactEntity, position: Int) {
        val cusItem = holder.getView<ConstraintLayout>(R.id.cusItem)

        val ivIcon = holder.getView<CusAvatarView>(R.id.iv_item_icon)
        val isEnabled = item.enabled
        // The enabled state set here is read again when the checkbox drawable is picked at the end
        // of convert.
        cusItem.isEnabled = isEnabled
        val flag = OfficialManager.isIOfficialAccount(item.friendId)

        holder.setVisible(R.id.tv_official, flag || item.isVip)
        val tvOfficial = holder.getView<TextView>(R.id.tv_official)
        val ktvNickName = holder.getView<QDQQFaceView>(R.id.ktv_name)
        if (flag) {
            ChatInfoUtils.showOfficialIcon(tvOfficial, flag)
        }

        if (backgroundColor != 0) {
            cusItem.setBackgroundColor(backgroundColor)
        }

        if (isInGroupMember) {
            // The online indicator is only set in group-member mode. In search mode its visibility
            // is left as the layout defines it.
            holder.setVisible(R.id.iv_online, item.isOnline)
        }
        val tvManageTag = holder.getView<TextView>(R.id.tv_manage_tag)
        val vTag = holder.getView<View>(R.id.v_tag)
        if (manageTagVisible) {
            // The owner check runs first, so an owner whose hasLine is also true still gets the
            // owner tag.
            if (item.friendId == ownerId) {
                tvManageTag.text = Utils.getContext().getString(R.string.im_owner)
                tvManageTag.textColorResource = if (isInGroupMember){
                    R.color.white
                }else{
                    R.color.green_00d394
                }
                tvManageTag.backgroundResource = if (isInGroupMember) {
                    R.drawable.rect_green_4dp
                } else {
                    R.drawable.rect_green_stroke1_round4
                }
                tvManageTag.visible()
            } else if (item.hasLine) {
                tvManageTag.text = Utils.getContext().getString(R.string.im_manager)
                tvManageTag.textColorResource = if (isInGroupMember){
                    R.color.white
                }else{
                    R.color.color_77C8A7
                }
                tvManageTag.backgroundResource = if (isInGroupMember) {
                    R.drawable.rect_77c8a7_round4
                } else {
                    R.drawable.rect_77c8a7_stroke1_round4
                }
                tvManageTag.visible()
            } else {
                tvManageTag.gone()
            }
        } else {
            tvManageTag.gone()
        }
        // This must run after both visibilities above are settled. The separator appears only when
        // the badge and the tag are both visible.
        if (tvOfficial.visibility == View.VISIBLE && tvManageTag.visibility == View.VISIBLE) {
            vTag.visible()
        } else {
            vTag.gone()
        }

        // Prefer a remark that matches the keyword, otherwise fall back to the friend name
        var shareName = ""
        // Matching ignores case. For example, with keyword "ann" and friendRemark "Anna", the row
        // shows "Anna". If the keyword is empty, the name is always friendName.
        if (item.friendRemark.isNotEmpty() && keyWord.isNotEmpty() && item.friendRemark.contains(keyWord, true)) {
            shareName = item.friendRemark
        } else if (item.remark.isNotEmpty() && keyWord.isNotEmpty() && item.remark.contains(keyWord, true)) {
            shareName = item.remark
        } else {
            shareName = item.friendName
        }
        Mloger.d("$shareName, ${item.remark}, ${item.nickName}")
        // The screen width less 100dp is passed as the width limit for the highlighted text.
        val screenWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 100)
        ktvNickName.showTextWithKeyWord(shareName, keyWord, screenWidth)
        val ktvInfo = holder.getView<QDQQFaceView>(R.id.ktv_info)
        // This is reset on every bind, so a recycled row does not keep a nickname line from an
        // earlier item.
        ktvInfo.visibility = View.GONE
        // A nickname line is added only when the shown name misses a non-empty keyword. For
        // example, with keyword "bo", shown name "Alice" and nickName "Bob", the line shows "Bob"
        // with the formatted nickname label.
        if (!shareName.contains(keyWord, true) && keyWord.isNotEmpty()) {
            var info = ""
            if (item.nickName.contains(keyWord, true)) {
                info = context.getString(R.string.im_nickname, item.nickName)
            }
            if (info.isNotEmpty()) {
                ktvInfo.showTextWithKeyWord(info, keyWord, screenWidth, true)
                ktvInfo.visibility = View.VISIBLE
            }
        }
        ivIcon.loadAvatarAndPendant(item.icon, item.vipPendantId)

        val tvIndexTag = holder.getView<TextView>(R.id.tv_tag)
        tvIndexTag.setBackgroundColor(indexBackgroundColor)
        // The header is shown only when the item is marked as a tag and indexVisible is true.
        tvIndexTag.visibility = if (item.isTag && indexVisible) View.VISIBLE else View.GONE
        if (item.sortLetters == SideBar3.LETTER_STAR) {
            tvIndexTag.text = StringUtils.getString(com.jallalia.im.R.string.im_widgets_star_friend)
            var drawable = ContextCompat.getDrawable(context, com.jallalia.im.R.drawable.icon_side_bar_star_normal)
            // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic size
            // is applied first.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            tvIndexTag.setCompoundDrawables(drawable, null, null, null)
        } else {
            tvIndexTag.text = item.sortLetters
            // This clears the star icon, which a recycled row may still carry.
            tvIndexTag.setCompoundDrawables(null, null, null, null)
        }
        val checkbox = holder.getView<CheckBox>(R.id.checkbox)
        checkbox.visibility = if (visible) View.VISIBLE else View.GONE
        // Enabled rows get the select_check drawable, and disabled rows get the fixed
        // icon_selected drawable.
        checkbox.setButtonDrawable(if (cusItem.isEnabled) R.drawable.select_check else R.drawable.icon_selected)
        checkbox.isChecked = item.check
    }
}
