package com.jallalia.module.rtcui.view

import android.view.ViewGroup
import com.jallalia.module.rtcui.RtcMemberInfo
import com.jallalia.rtc.core.status.RtcMemberStatus
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.tencent.mars.xlog.Mloger

/**
 * Process-wide singleton. Member views and cached layout values persist between calls until the
 * process ends.
 */
object GroupMemberViewHelper {

    private var mFloatLayout: QMUIFloatLayout? = null

    private val mMembers = ArrayList<GroupMemberView>()
    private val mDisconnectedMembers = ArrayList<GroupMemberView>()
    private val mMembersMap = HashMap<Long, GroupMemberView>()

    private var mItemCount = 0
    private var mRowCount = 0
    private var mColumnCount = 0
    private var mItemWidth = 0
    private var mWidth = 0

    fun init(viewGroup: QMUIFloatLayout, totalWidth: Int) {
        // A new call's screen starts with an empty grid: the last call's member views stay with its screen.
        if (mFloatLayout != viewGroup) {
            mMembers.clear()
            mDisconnectedMembers.clear()
            mMembersMap.clear()
            mItemCount = 0
            mRowCount = 0
            mColumnCount = 0
        }
        mFloatLayout = viewGroup
        mWidth = totalWidth
    }

    /**
     * Recomputes the cached sizes only. Views already added keep their old layout params until the
     * next full rebuild in layout().
     */
    fun updateWidth(totalWidth: Int) {
        mWidth = totalWidth
        calAllParams()
    }

    // 同步成员
    fun syncMemberInfo(members: List<RtcMemberInfo>?) {
        if (members == null) return
        Mloger.d("Rtc members.size = ${members.size}")
        // Starts true when the member count changed, unless the new list is empty. New members or
        // a DISCONNECTED member also force layout().
        var refreshLayout: Boolean = members.size != mMembers.size && members.isNotEmpty()

        for (member in members) {
            // Views are keyed by member id and appended once, so mMembers keeps first-seen order.
            // init() must run first, because mFloatLayout is force-unwrapped here.
            val memberView = mMembersMap[member.id] ?: run {//没有找到user
                val context = mFloatLayout!!.context
                val mMemberView = GroupMemberView(context)
                (mMemberView.parent as? ViewGroup)?.removeView(mMemberView)
                mMembers.add(mMemberView)
                mMembersMap[member.id] = mMemberView
                mMemberView.setMemberInfo(member)
                refreshLayout = true
                mMemberView
            }

            when(member.rtcStatus){
                RtcMemberStatus.DISCONNECTED->{
                    refreshLayout = true
                }
                else->{

                }
            }
            memberView.refreshMember(member)
        }

        if (refreshLayout)
            layout()
    }

    private fun layout() {
        val row = calRowCount()
        val column = calColumnCount()

        mFloatLayout?.maxLines = row

        // Full rebuild when the row or the column count differs from the cached values.
        // Otherwise only the new views are added, or the last view is removed.
        if (mRowCount != row || mColumnCount != column) {// 需要重新布局
            Mloger.d("===============================")
            calAllParams()
            mFloatLayout?.removeAllViews()
            mMembers.forEach { member ->
                val layoutParams = ViewGroup.LayoutParams(mItemWidth, mItemWidth)
                mFloatLayout?.addView(member, layoutParams)
            }
        } else {// 局部刷新
            Mloger.d("fsdfasdfasd==================================")
            val currentItemCount = mMembers.size
            // If the count grew, the new views are added; if it shrank, the last view is removed.
            // Example: going from 3 to 4 members adds only the 4th view.
            if (currentItemCount > mItemCount) {
                for (i in mItemCount until currentItemCount) {
                    val layoutParams = ViewGroup.LayoutParams(mItemWidth, mItemWidth)
                    mFloatLayout?.addView(mMembers[i], layoutParams)
                }
            } else if (currentItemCount < mItemCount) {
                mFloatLayout?.removeView(mMembers.last())
            }
            mItemCount = currentItemCount
        }
    }

    private fun calAllParams() {
        mItemCount = mMembers.size
        mRowCount = calRowCount()// 总行数
        mColumnCount = calColumnCount()// 每行元素数
        mItemWidth = calItemWidth()// item宽度
        Mloger.d("mItemCount = $mItemCount ; mRowCount = $mRowCount ; mColumnCount = $mColumnCount ; mItemWidth = $mItemWidth")
    }

    // 计算item的宽度
    private fun calItemWidth(): Int {
        val columnCount = calColumnCount()
        // Example: width 1080 with 3 members gives 2 columns, so items are 540 wide. With no
        // member yet (the ring screen sizes the grid before they come) there is no column.
        return if (columnCount == 0) 0 else mWidth / columnCount
    }

    //一行几个
    private fun calColumnCount(): Int {
        // 1–4 members give 2 columns, 5–9 give 3, 10–15 give 4, and any other count gives 0.
        val range = 1 until 5
        val range2 = 5 until 10
        val range3 = 10 until 16
        val itemCount = mMembers.size
        var columnCount = 0
        if (itemCount in range) {
            columnCount = 2
        } else if (itemCount in range2) {
            columnCount = 3
        } else if (itemCount in range3) {
            columnCount = 4
        }
        Mloger.d("calColumnCount itemCount = $itemCount columnCount = $columnCount ")
        return columnCount
    }

    //有几行
    private fun calRowCount(): Int {
        // 1–2 members give 1 row, 3–6 give 2, 7–9 give 3, 10–15 give 4, and any other count gives
        // 0.
        val range = 1 until 3
        val range2 = 3 until 5
        val range3 = 5 until 7
        val range4 = 7 until 10
        val range7 = 10 until 16
        val itemCount = mMembers.size

        var row = 0
        if (itemCount in range) {
            row = 1
        } else if (itemCount in range2 || itemCount in range3) {
            row = 2
        } else if (itemCount in range4) {
            row = 3
        } else if (itemCount in range7) {
            row = 4
        }
        Mloger.d("calRowCount itemCount = $itemCount row = $row ")
        return row
    }

}
