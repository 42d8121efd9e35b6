/*
 * Grouped list of voice-call billing records: each group has one header showing its header text,
 * followed by one row per child. Footers are turned off, so the footer layout and bind methods are
 * never reached. Every count and bind reads mGroups directly by index.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.im.basic.bean.BeanVoicecallBillGroup
import com.jallalia.im.basic.bean.BeanVoicecallBillItem
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R

class VoicecallBillChildAdapter(val context: Context, val mGroups: List<BeanVoicecallBillGroup<BeanVoicecallBillItem>>) : GroupedRecyclerViewAdapter(context) {


    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.header_voicalll_bill
    }

    /**
     * An out-of-range groupPosition throws, because the list is indexed without a check.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups[groupPosition].children.size
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }


    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_voicecall_bill
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        holder.setText(R.id.tv_time, mGroups[groupPosition].header)
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {

    }

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {

        val tvValue: TextView = holder.get(R.id.tv_value) as TextView
        val tvLabel: TextView = holder.get(R.id.tv_label) as TextView
        val tvDate: TextView = holder.get(R.id.tv_date) as TextView

        // The typeface is created from the asset font each time a child row is bound.
        tvValue.typeface = Typeface.createFromAsset(context.assets, "BEBAS___.TTF")

        val child = mGroups[groupPosition].children[childPosition]

        // The label uses only the first value returned by getMinAndSecond for avLen. The date
        // parses finishedTime to milliseconds and then formats it with LOCALE_FORMAT_CH_HM.
        tvLabel.text = "订购${TimeUtils.getMinAndSecond(child.avLen)[0]}分钟"
        tvDate.text = TimeUtils.millis2String(TimeUtils.string2Millis(child.finishedTime), TimeUtils.LOCALE_FORMAT_CH_HM)

    }

}
