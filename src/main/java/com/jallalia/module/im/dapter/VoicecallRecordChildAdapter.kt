/*
 * Binds grouped call records into a RecyclerView, one header per group and one row per call, with
 * no footers. Group and child counts come straight from mGroups, so the list must not change
 * without the adapter being notified. Each row shows the call kind with the friend's nickname, the
 * reformatted call time, and a duration string built from an hours/minutes/seconds split.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.im.basic.bean.BeanVoicecallBillGroup
import com.jallalia.im.basic.bean.BeanVoicecallRecordItem
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R

class VoicecallRecordChildAdapter(val context: Context, val mGroups: List<BeanVoicecallBillGroup<BeanVoicecallRecordItem>>) : GroupedRecyclerViewAdapter(context) {
    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.header_voicalll_bill
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups.get(groupPosition).children.size
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        // The header shows only the group's header text; the rows under it come from that group's
        // children.
        holder.setText(R.id.tv_time, mGroups.get(groupPosition).header)
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val tv_value: TextView = holder.get(R.id.tv_value)
        val tv_label: TextView = holder.get(R.id.tv_label)
        val tv_date: TextView = holder.get(R.id.tv_date)
        // The value column, which holds the duration, is drawn in a typeface loaded from the app's
        // assets on every row bind.
        tv_value.setTypeface(
            Typeface.createFromAsset(context.getAssets(), "BEBAS___.TTF")
        )
        val item = mGroups.get(groupPosition).children.get(childPosition)
        // The friend is looked up by recvId; if no friend info or name is found, nickname is empty
        // and the label drops its "-name" suffix.
        val friendInfo = IMFriendsManager.getInstance().getFriendInfo(item.recvId)
        val nickname = friendInfo?.getFriendName() ?: ""

        // A t of 1 labels the row as a voice call; any other value labels it as a video call.
        tv_label.setText("${if (item.t == 1) "语音" else "视频"}通话${if (!TextUtils.isEmpty(nickname)) "-${nickname}" else ""}")
        // callTime is a string, so it is parsed to milliseconds first and then printed with the
        // hour-minute format.
        tv_date.setText(TimeUtils.millis2String(TimeUtils.string2Millis(item.callTime), TimeUtils.LOCALE_FORMAT_CH_HM))
        // Indices 0, 1 and 2 are used as hours, minutes and seconds. For example, 0/0/5 gives
        // "5秒", 0/2/0 gives "2分0秒" and 1/0/3 gives "1小时0分3秒".
        val hourMinAndSecond = TimeUtils.getHourMinAndSecond(item.callDuration)
        var resultString = ""
        if (hourMinAndSecond[0] != 0L) {
            resultString += "${hourMinAndSecond[0]}小时"
        }

        // once hours are shown, minutes are always shown too
        if (!TextUtils.isEmpty(resultString)) {
            resultString += "${hourMinAndSecond[1]}分"
        } else if (hourMinAndSecond[1] != 0L) {
            resultString += "${hourMinAndSecond[1]}分"
        }
        // Seconds are always appended, so a zero-length call still shows "0秒".
        resultString += "${hourMinAndSecond[2]}秒"
        tv_value.setText(resultString)
    }

    override fun getFooterLayout(viewType: Int): Int {
        // hasFooter is false for every group, so no footer layout is supplied.
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_voicecall_bill
    }
}
