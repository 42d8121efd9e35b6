/*
 * Lists a group's timed messages and deletes the picked ones through TimedMessageApi. mDatas is
 * shared with TimedMessageAdapter, so load() refills that same list and notifies the adapter.
 * load() runs on every onStart and after each successful delete. selectTimedMessage swaps Add for
 * a Delete button labelled with the pick count. endSelect, reached by back or by a finished
 * delete, clears the picks and swaps the buttons back.
 */
package com.jallalia.module.im.ui.group.timed_msg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.timed.TimedMessageAdapter
import com.jallalia.module.im.http.TimedMessageApi
import com.jallalia.utlis.ToastUtil

/**
 * A group's timed messages (extraId the group), the next to go out first. Add opens
 * AddTimedMsgActivity; a long press on a row starts picking rows for Delete, back ends it.
 */
class TimedMessageActivity : BaseActivity() {

    private var groupId = 0L
    /**
     * Handed to the adapter at construction and cleared and refilled in place, so the adapter
     * always reads the current rows.
     */
    private val mDatas = mutableListOf<BeanTimedMessage>()
    private lateinit var adapter: TimedMessageAdapter

    override fun getContentViewId() = R.layout.activity_timed_message

    override fun initUI() {
        groupId = intent.getLongExtra(EXTRA_ID, 0)
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_timed_title))
        val rv = findViewById<RecyclerView>(R.id.rv_timed)
        rv.layoutManager = LinearLayoutManager(this)
        adapter = TimedMessageAdapter(this, groupId, mDatas, 0)
        rv.adapter = adapter
    }

    override fun initViewClick() {
        findViewById<View>(R.id.bt_add).setOnClickListener { AddTimedMsgActivity.go(this, groupId) }
        findViewById<View>(R.id.bt_delete).setOnClickListener {
            // A snapshot of the picked ids; with none picked, Delete sends nothing.
            val ids = adapter.getSelectMessage().toList()
            if (ids.isEmpty()) return@setOnClickListener
            TimedMessageApi.timedDelete(groupId, ids)
                .setOnSuss_2 { _, _ ->
                    endSelect()
                    // Reloads from the server after leaving pick mode so the deleted rows drop out
                    // of the list.
                    load()
                }
                .setOnFail_2 { _, msg, _ -> ToastUtil.showShort(msg) }
        }
    }

    override fun initEventAndData() {
    }

    override fun onStart() {
        super.onStart()
        // messages added or changed on the other screens show when this one returns
        load()
    }

    private fun load() {
        TimedMessageApi.timedList(groupId)
            .setOnSuss_2 { list, _ ->
                mDatas.clear()
                // A null list leaves the screen empty rather than keeping the old rows.
                list?.let { mDatas.addAll(it) }
                adapter.notifyDataSetChanged()
            }
            .setOnFail_2 { _, msg, _ -> ToastUtil.showShort(msg) }
    }

    /** The adapter's rows show their picks: Delete takes Add's place. */
    fun selectTimedMessage() {
        findViewById<View>(R.id.bt_add).gone()
        findViewById<View>(R.id.bt_delete).visible()
        // Labels Delete with how many rows are already picked.
        notifySelectItemCount(adapter.getSelectMessage().size)
    }

    fun notifySelectItemCount(count: Int) {
        // count fills the string's format argument; for example, 3 picked rows put 3 in the button
        // text.
        findViewById<TextView>(R.id.bt_delete).text = getString(R.string.im_timed_delete, count)
    }

    override fun onBackPressed() {
        // While picking, back only ends pick mode; the screen closes on the next back.
        if (adapter.isSelectStatus) endSelect() else super.onBackPressed()
    }

    private fun endSelect() {
        // The flag and the picks are cleared before notifying, so every row redraws in its plain
        // state.
        adapter.isSelectStatus = false
        adapter.clearSelect()
        adapter.notifyDataSetChanged()
        findViewById<View>(R.id.bt_delete).gone()
        findViewById<View>(R.id.bt_add).visible()
    }

    companion object {
        fun go(context: Context, groupId: Long) {
            val intent = Intent(context, TimedMessageActivity::class.java).putExtra(EXTRA_ID, groupId)
            // A context that is not an Activity must start the screen in a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
