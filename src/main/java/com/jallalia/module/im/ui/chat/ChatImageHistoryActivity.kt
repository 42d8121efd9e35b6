/*
 * Shows a chat's media history as a four-column grid grouped by month and loads older pages as the
 * user scrolls. initEventAndData attaches the presenter, builds the grouped grid over groups and
 * makes the first request with time 0. The presenter answers through renderImageFirst, which
 * records the oldest month start in oldest and appends the page to groups. Reaching the bottom
 * asks the presenter again from oldest, until oldest is no later than FIRST_TIME. The presenter is
 * dropped in onDestroy.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.ImgGroupEntity
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_TYPE
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatImageHistoryAdapter
import com.jallalia.module.im.presenter.ChatImageHistoryContract
import com.jallalia.module.im.presenter.ChatImageHistoryPresenter
import com.jallalia.utlis.TimeUtils

/**
 * A chat's pictures and videos (extraId, extraType) in a grid by month, newest month first, each
 * opening in the media viewer; scrolling to the end loads older months.
 */
class ChatImageHistoryActivity : BaseActivity(), ChatImageHistoryContract.View {

    private val presenter = ChatImageHistoryPresenter()
    private val groups = mutableListOf<ImgGroupEntity>()
    private lateinit var adapter: ChatImageHistoryAdapter
    private var chatId = 0L
    /**
     * The month start of the oldest media loaded so far, used as the time for the next request; it
     * is 0 until the first page arrives and FIRST_TIME after an empty page.
     */
    private var oldest = 0L

    override fun getContentViewId() = R.layout.activity_chat_image_history

    override fun initEventAndData() {
        presenter.attachView(this)
        chatId = intent.getLongExtra(EXTRA_ID, 0)
        adapter = ChatImageHistoryAdapter(this, groups)
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = GroupedGridLayoutManager(this, 4, adapter)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Requests a page only on a downward scroll that can go no further. While oldest
                // is still 0, or has fallen to FIRST_TIME or earlier, nothing is requested, so an
                // empty page ends paging.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && oldest > FIRST_TIME) presenter.getChatMediaForTime(chatId, oldest)
            }
        })
        // Only this first request passes 0; later ones pass oldest.
        presenter.getChatMediaForTime(chatId, 0)
    }

    /** Media of [from, to), oldest first, added under their months, newest first. */
    override fun renderImageFirst(list: MutableList<IMBeanMessage>) {
        // An empty page sets FIRST_TIME, which stops the scroll listener. Otherwise the first
        // message's time is cut back to the start of its month, so a mid-month item makes the next
        // request start from the first instant of that month.
        oldest = list.firstOrNull()?.createTime?.let { TimeUtils.getMonthStartTime(it) } ?: FIRST_TIME
        list.reversed().groupBy { TimeUtils.millis2String(it.createTime, MONTH) }.forEach { (month, msgs) ->
            val last = groups.lastOrNull()
            // A page can start in the month where the previous page ended; its messages then join
            // the existing last group instead of adding a second header for that month.
            if (last?.header == month) last.childs.addAll(msgs) else groups.add(ImgGroupEntity(month, msgs.toMutableList()))
        }
        adapter.notifyDataSetChanged()
    }

    override fun renderImageNext(list: MutableList<IMBeanMessage>, isAsc: Boolean) {
    }

    override fun onDestroy() {
        presenter.dropView()
        super.onDestroy()
    }

    companion object {
        private const val MONTH = "yyyy-MM"
        private const val FIRST_TIME = 1514736000000

        @JvmStatic
        fun go(context: Context, chatId: Long, type: IMConversationType) =
            context.startActivity(Intent(context, ChatImageHistoryActivity::class.java)
                .putExtra(EXTRA_ID, chatId).putExtra(EXTRA_TYPE, type))
    }
}
