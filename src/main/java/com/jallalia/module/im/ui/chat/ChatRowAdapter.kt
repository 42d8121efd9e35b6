/*
 * Binds chat messages to single-TextView rows and keeps mDatas ordered by createTime as messages
 * arrive or change. putMessage either replaces the row with the same dbId or inserts the message
 * at the place found by scanning back from the end, and reports that exact change to the
 * RecyclerView. rowText turns a stored body into the shown text, and onBindViewHolder uses it.
 */
package com.jallalia.module.im.ui.chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.CSAutoContent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

/**
 * The rows of a chat: one text per message, the user's own on the right.
 */
class ChatRowAdapter(val mDatas: MutableList<IMBeanMessage>) : RecyclerView.Adapter<ChatRowAdapter.Row>() {

    class Row(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_row, parent, false) as TextView)

    override fun onBindViewHolder(holder: Row, position: Int) {
        val msg = mDatas[position]
        holder.text.text = rowText(msg)
        /**
         * Both sides are set every time so that a recycled row never keeps the alignment of the
         * message it showed before.
         */
        holder.text.gravity = if (msg.isSelf) Gravity.END else Gravity.START
    }

    override fun getItemCount() = mDatas.size

    /**
     * Puts msg in the list (in place of the row with its dbId), in time order.
     */
    fun putMessage(msg: IMBeanMessage) {
        // A message already in the list keeps its position even if its createTime changed.
        val at = mDatas.indexOfFirst { it.dbId == msg.dbId }
        if (at >= 0) {
            mDatas[at] = msg
            notifyItemChanged(at)
        } else {
            var index = mDatas.size
            // Steps back past rows that are strictly later, so a tie goes after the existing rows.
            // For example, with times 1, 3 and 5, a new 4 stops at index 2, between 3 and 5.
            while (index > 0 && mDatas[index - 1].createTime > msg.createTime) index--
            mDatas.add(index, msg)
            notifyItemInserted(index)
        }
    }

    companion object {
        /**
         * The text a row shows: a text's content, an auto reply's text, else the body as stored.
         */
        fun rowText(msg: IMBeanMessage): String = try {
            when (msg.contentType) {
                IMElemType.CSFirstAutoKey -> JsonUtils.defaultGson.fromJson(msg.msg, BeanCSAuto::class.java).content
                // The title depends on isFirst and is followed by one line per entry of data.
                IMElemType.CSFirstAuto -> JsonUtils.defaultGson.fromJson(msg.msg, CSAutoContent::class.java).let {
                    val title = Utils.getContext().getString(if (it.isFirst) R.string.txt_cs_first_auto else R.string.txt_cs_auto_key_not)
                    (listOf(title) + it.data).joinToString("\n")
                }
                else -> MessageTextManager.getInstance().getContentAll(msg.contentType, msg.msg) ?: ""
            }
        } catch (e: Exception) {
            // A parse error, including a null parse result, falls back to the raw body.
            msg.msg
        }
    }
}
