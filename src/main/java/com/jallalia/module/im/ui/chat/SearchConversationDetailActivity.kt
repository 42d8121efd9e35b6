/*
 * Lists one chat's messages that contain a keyword, under a header row for that chat. go passes a
 * message of the chat and the keyword. initEventAndData shows the keyword in a disabled search
 * bar, registers one delegate for the header and one for hits, then runs the search off the main
 * thread. It fills mItems on the main thread once the search returns.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.search.ConversationOwnerDelegate
import com.jallalia.module.im.dapter.search.SearchDetailItemDelegate
import com.jallalia.module.im.utils.SearchUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The messages of one chat that hold the search keyword (the global search's row with more than
 * one hit), newest first; each opens the chat at that message.
 */
class SearchConversationDetailActivity : BaseActivity() {

    private val mItems = mutableListOf<IMultiItem>()

    override fun getContentViewId() = R.layout.activity_search

    override fun initEventAndData() {
        val message = intent.getSerializableExtra(EXTRA_MESSAGE) as IMBeanMessage
        val keyWord = intent.getStringExtra(EXTRA_KEY_WORD) ?: ""
        val bar = findViewById<CusActionSearchBar>(R.id.cusActionSearchBar)
        bar.edit.setText(keyWord)
        // The keyword is fixed for this screen, so the bar only displays it.
        bar.edit.isEnabled = false
        val list = findViewById<RecyclerView>(R.id.rv_search)
        list.layoutManager = LinearLayoutManager(this)
        val adapter = MultiItemTypeAdapter<IMultiItem>(this, mItems)
        adapter.addItemViewDelegate(ConversationOwnerDelegate(this))
        adapter.addItemViewDelegate(SearchDetailItemDelegate(this, keyWord))
        list.adapter = adapter
        mLaunch(mMain) {
            // The message search runs on the Default dispatcher so it does not block the UI.
            // withContext hands the result back to the main coroutine.
            val hits = withContext(Dispatchers.Default) {
                SearchUtils.searchMessages(keyWord, chatId = message.chatId, type = message.type)
            }
            // Clearing first leaves the list holding only this result.
            mItems.clear()
            // The header item wraps the message that was passed in. Each hit follows in the order
            // searchMessages returned it.
            mItems.add(Item(6, message))
            hits.forEach { mItems.add(Item(7, it)) }
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Private keys, so go is the only place that writes these extras.
         */
        private const val EXTRA_MESSAGE = "extraData"
        private const val EXTRA_KEY_WORD = "extraValue"

        fun go(context: Context, data: IMBeanMessage, keyWord: String) =
            context.startActivity(Intent(context, SearchConversationDetailActivity::class.java)
                .putExtra(EXTRA_MESSAGE, data).putExtra(EXTRA_KEY_WORD, keyWord))
    }
}
