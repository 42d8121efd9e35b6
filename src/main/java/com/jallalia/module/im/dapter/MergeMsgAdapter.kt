/*
 * Binds each entry of a merged-message detail list. Each row shows the sender's avatar, name and
 * time, then asks the entry itself to build its content view inside the fl_content frame. When
 * consecutive entries come from the same userId, the repeated avatar is hidden. The last row gets
 * its own bottom separator and larger margins.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.mergemsg.AbsractMergeMessage
import com.jallalia.utlis.DensityUtil

class MergeMsgAdapter(context: Context, mDatas: List<AbsractMergeMessage>,
                      val messageId: Long, val destroy: Int) :
        CommonAdapter<AbsractMergeMessage>(context, R.layout.item_merge_parent_msg, mDatas) {

    override fun convert(holder: ViewHolder, t: AbsractMergeMessage, position: Int) {
        val container = holder.getView(R.id.fl_content) as FrameLayout
        val tvNickName = holder.getView(R.id.tv_nickname) as TextView
        val tvDate = holder.getView(R.id.tv_date) as TextView
        val root = holder.getView<View>(R.id.bottomLine)
        val lastLine = holder.getView<View>(R.id.lastBottomLine)
        val ivAvatar = holder.getView(R.id.iv_avatar) as ImageView


        // Nested merged content gets a 6dp left margin and every other type gets 12dp. The
        // existing layout params object is changed in place.
        if (t.msgMergeChild.contentType == IMElemType.Merge) {
            val params: ConstraintLayout.LayoutParams = container.layoutParams as ConstraintLayout.LayoutParams
            params.leftMargin = DensityUtil.dp2px(container.context, 6)
        } else {
            val params: ConstraintLayout.LayoutParams = container.layoutParams as ConstraintLayout.LayoutParams
            params.leftMargin = DensityUtil.dp2px(container.context, 12)
        }
        // Example: if entries 0 and 1 are both from user A, row 1 hides its avatar. invisible
        // rather than gone keeps the avatar's space, so the content stays aligned. Position 0
        // always shows its avatar.
        if (position != 0 && mDatas[position - 1].msgMergeChild.userId == mDatas[position].msgMergeChild.userId) {
            ivAvatar.invisible()
        } else {
            ivAvatar.visible()
            ImageLoader.loadAvatar(t.msgMergeChild.userIcon, ivAvatar)
        }

        tvNickName.text = t.msgMergeChild.userName
        tvDate.text = TimeUtils.millis2String(t.msgMergeChild.createTime)


        // A recycled holder still contains the previous entry's content view, so it must be
        // cleared before the new one from obtainView is added.
        container.removeAllViews()
        container.addView(t.obtainView(this, container, position))

        // Both branches set the container margin, the item margin and both separator lines.
        // Holders are recycled, so a row reused from the last position would otherwise keep the
        // 50dp bottom margin and lastBottomLine.
        if (position == mDatas.lastIndex) {
            val params: ConstraintLayout.LayoutParams = container.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = DensityUtil.dp2px(container.context, 18)


            root.gone()
            lastLine.visible()

            val itemParam: RecyclerView.LayoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
            itemParam.bottomMargin = DensityUtil.dp2px(container.context, 50)


        } else {
            val params: ConstraintLayout.LayoutParams = container.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = DensityUtil.dp2px(container.context, 12)
            root.visible()
            lastLine.gone()


            val itemParam: RecyclerView.LayoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
            itemParam.bottomMargin = DensityUtil.dp2px(container.context, 0)
        }
    }
}
