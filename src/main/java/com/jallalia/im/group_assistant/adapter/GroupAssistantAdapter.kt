/*
 * Turns each group-send record into one list row. The view type is the record's own content
 * layout, so onCreateViewHolder nests that layout inside the shared row. onBindViewHolder then
 * fills the shared header and lets the record draw its content view. The resend tap reports only
 * the row position, and the caller maps that position back to its record.
 */
package com.jallalia.im.group_assistant.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.adapter.msg.GSBaseMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.utlis.TimeUtils

/**
 * The group-send assistant's records: each row names the receivers and the time, holds the
 * message as its kind draws it, and offers to send it again to the same receivers.
 */
class GroupAssistantAdapter(private val activity: Activity, private val datas: List<GSBaseMessage>) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Set from outside; while it is null, a tap on the resend text does nothing.
     */
    private var againBack: ((Int) -> Unit)? = null

    fun setGSAgainOnClickBack(back: (Int) -> Unit) {
        againBack = back
    }

    override fun getItemViewType(position: Int): Int = datas[position].getLayoutId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LayoutInflater.from(activity).inflate(R.layout.item_gs_message, parent, false)
        // Attaching to fl_gs_content makes the content layout that frame's first child, which
        // onBindViewHolder hands to showMessage through getChildAt(0).
        LayoutInflater.from(activity).inflate(viewType, row.findViewById<FrameLayout>(R.id.fl_gs_content), true)
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = datas[position]
        // The count is the number of comma-separated ids, so "3,8,9" gives 3; an empty
        // receiverList splits into one empty element and counts as 1.
        holder.setText(R.id.tv_gs_receivers, activity.getString(R.string.im_gs_receivers, item.message.receiverList.split(",").size, item.message.receiverNames))
        holder.setText(R.id.tv_gs_time, TimeUtils.millis2String(item.message.createTime))
        // adapterPosition is read at tap time rather than bound, so the index follows moved rows;
        // it is -1 once the row is gone.
        holder.getView<TextView>(R.id.tv_gs_again).setOnClickListener { againBack?.invoke(holder.adapterPosition) }
        item.showMessage(holder.getView<FrameLayout>(R.id.fl_gs_content).getChildAt(0), activity, holder)
    }

    override fun getItemCount(): Int = datas.size
}
