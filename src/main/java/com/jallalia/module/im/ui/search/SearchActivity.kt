/*
 * Runs the global search through SearchPresenter and shows the results as one flat list of typed
 * Item rows in a MultiItemTypeAdapter. Each edit of the search bar, and its search action, sends
 * the trimmed text to the presenter. The presenter answers through showSearchResult, showEmpty or
 * showSecretConversation. showSearchResult first copies SearchUtils.mKeyWord into the two keyword
 * delegates, then rebuilds mItems from scratch: an optional tip row, then one section per
 * non-empty result list. The click listener here handles only the secret-conversation entry row.
 */
package com.jallalia.module.im.ui.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionSearchBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.search.LabelDelegate
import com.jallalia.module.im.dapter.search.MoreDelegate
import com.jallalia.module.im.dapter.search.SearchItemDelegate
import com.jallalia.module.im.dapter.search.SearchItemGroupDelegate
import com.jallalia.module.im.dapter.search.SearchLabel
import com.jallalia.module.im.dapter.search.SearchSecurityTip
import com.jallalia.module.im.dapter.search.SpaceDelegate
import com.jallalia.module.im.dapter.search.TipDelegate
import com.jallalia.module.im.presenter.SearchContract
import com.jallalia.module.im.presenter.SearchPresenter
import com.jallalia.module.im.ui.secret.SecretConversationActivity
import com.jallalia.module.im.utils.SearchUtils

/**
 * The global search: the contacts, groups and chat messages that hold the typed keyword, each
 * opening its chat; the user's secret-conversation code typed as the keyword leads to the secret
 * conversations.
 */
@RequiresPresenter(SearchPresenter::class)
class SearchActivity : BaseMVPActivity<SearchPresenter>(), SearchContract.View {

    /**
     * Row types set here: 0 (data Unit) opens a section and 1 is its label. Types 3, 4 and 5 hold
     * groups, contacts and messages, 2 is the secret-conversation entry and 9 is the security tip.
     */
    private val mItems = mutableListOf<IMultiItem>()
    private lateinit var mAdapter: MultiItemTypeAdapter<IMultiItem>
    private lateinit var mLoadView: LoadViewHelper
    /**
     * Created with an empty keyword; showSearchResult sets the real one before the results are
     * shown.
     */
    private val mItemDelegate by lazy { SearchItemDelegate(this, "") }
    private val mGroupDelegate by lazy { SearchItemGroupDelegate(this, "") }

    override fun getContentViewId() = R.layout.activity_search

    override fun initUI() {
        val list = findViewById<RecyclerView>(R.id.rv_search)
        list.layoutManager = LinearLayoutManager(this)
        mAdapter = MultiItemTypeAdapter(this, mItems)
        mAdapter.addItemViewDelegate(SpaceDelegate())
        mAdapter.addItemViewDelegate(LabelDelegate(this))
        mAdapter.addItemViewDelegate(MoreDelegate(this))
        mAdapter.addItemViewDelegate(mGroupDelegate)
        mAdapter.addItemViewDelegate(mItemDelegate)
        mAdapter.addItemViewDelegate(TipDelegate(this))
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: android.view.View, holder: RecyclerView.ViewHolder, position: Int) {
                val item = mItems[position] as? Item<*> ?: return
                // Only the type-2 row whose data is the secret-conversation label opens that
                // screen; clicks on other rows do nothing here.
                if (item.itemType == 2 && item.data == SearchLabel.LABEL_SECRET_CONVERSATION) {
                    SecretConversationActivity.go(this@SearchActivity)
                }
            }

            override fun onItemLongClick(view: android.view.View, holder: RecyclerView.ViewHolder, position: Int) = false
        })
        list.adapter = mAdapter
        mLoadView = LoadViewHelper(list)
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.no_search_result))
        val bar = findViewById<CusActionSearchBar>(R.id.cusActionSearchBar)
        bar.setEditHint(getString(R.string.im_search))
        // Both the search action and every text change search with the trimmed text, so typing
        // alone is enough to search.
        bar.setEditSearchListener { presenter.search(it.trim()) }
        bar.edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                presenter.search(s.toString().trim())
            }
        })
    }

    override fun initEventAndData() {
        presenter.initData()
    }

    override fun showSearchResult(
        contacts: List<ContactEntity>, groups: List<IMBeanGroup>, conversation: List<IMBeanMessage>,
        tip: SearchSecurityTip?
    ) {
        mLoadView.restore()
        // the rows mark (and open their chats with) the keyword searched
        mItemDelegate.keyWord = SearchUtils.mKeyWord
        mGroupDelegate.keyWord = SearchUtils.mKeyWord
        mItems.clear()
        // The tip row, when present, always comes first.
        tip?.let { mItems.add(Item(9, it)) }
        // For example, a tip, 2 contacts, no groups and 3 messages give 10 rows typed 9, 0, 1, 4,
        // 4, 0, 1, 5, 5, 5; the empty group list adds nothing.
        section(SearchLabel.LABEL_CONTACT, 4, contacts)
        section(SearchLabel.LABEL_GROUP, 3, groups)
        section(SearchLabel.LABEL_CONVERSATION, 5, conversation)
        mAdapter.notifyDataSetChanged()
    }

    private fun section(label: SearchLabel, type: Int, data: List<Any>) {
        // An empty list adds no header either, so no label shows without results under it.
        if (data.isEmpty()) return
        mItems.add(Item(0, Unit))
        mItems.add(Item(1, label))
        data.forEach { mItems.add(Item(type, it)) }
    }

    override fun showEmpty(tip: SearchSecurityTip?) {
        mItems.clear()
        tip?.let { mItems.add(Item(9, it)) }
        mAdapter.notifyDataSetChanged()
        // With a tip, the tip row stands in for the empty view.
        if (tip == null) mLoadView.showEmpty()
    }

    override fun refreshSecretConversation(list: List<IMBeanConversation>) {
    }

    override fun showSecretConversation(kl: String, list: List<IMBeanConversation>) {
        mLoadView.restore()
        // Appends three rows to whatever mItems already holds, rather than clearing it first. The
        // type-2 row carries the secret-conversation label so the click listener can recognize it.
        mItems.add(Item(0, Unit))
        mItems.add(Item(1, SearchLabel.LABEL_SECRET_CONVERSATION))
        mItems.add(Item(2, SearchLabel.LABEL_SECRET_CONVERSATION))
        mAdapter.notifyDataSetChanged()
    }

    companion object {
        fun go(context: Context) = context.startActivity(Intent(context, SearchActivity::class.java).apply {
            // A context that is not an Activity must start the screen in a new task.
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}
