/*
 * Binds a grouped list in which each BeanLiangGroup becomes one header row followed by one child
 * row per entry in its numberList, and no group has a footer. GroupedRecyclerViewAdapter asks for
 * the group count, then each group's child count, and then calls the matching bind method with
 * group and child positions that index into mGroups. The header shows the group's className, with
 * a right arrow when more converts to true. Each child shows its number in green and its price.
 */
package com.jallalia.module.wallet.pay.adapter

import android.content.Context
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.BeanLiangGroup
import com.jallalia.utlis.extend.color

class LiangCenterAdapter(val context: Context, private val mGroups: MutableList<BeanLiangGroup>) :
    GroupedRecyclerViewAdapter(context) {

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.item_liang_center_group_head
    }

    override fun getFooterLayout(viewType: Int): Int {
        // No footer layout is given because hasFooter returns false for every group, so this is
        // never inflated.
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A null numberList counts as zero children, so that group shows only its header and the
        // child binder is never called for it.
        return mGroups[groupPosition].numberList?.size ?: 0
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_liang_center_layout
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        val tvHead = holder?.get<TextView>(R.id.tv_head)
        tvHead?.text = mGroups[groupPosition].className

        // The right drawable is always set, and 0 clears it, so a recycled header view never keeps
        // an arrow left over from another group.
        tvHead?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (mGroups[groupPosition].more.toBoolean()){
                R.drawable.user_icon_arrow_right
            } else {
                0
            },
            0
        )
    }


    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        // childPosition stays below the size returned by getChildrenCount, so get() here stays in
        // range as long as numberList is not changed between the two calls.
        val data = mGroups[groupPosition].numberList?.get(childPosition)
        val tvNumber = holder?.get<QDQQFaceView>(R.id.tv_horn)
        val tvPrice = holder?.get<TextView>(R.id.tv_price)
        tvNumber?.setTextColor(color(R.color.green_00d394))
        tvNumber?.text = data?.number
        // The raw price goes through RedUtils.getRealAmountByNot before it is placed in the string
        // resource, so the adapter never shows the stored value directly.
        tvPrice?.text = context.getString(R.string.user_liang_center_price, RedUtils.getRealAmountByNot(data?.price))
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }
}
