/*
 * Shows an emoji and sticker picker whose layout depends on an integer type passed through
 * newInstance. A horizontal tag bar chooses between a local emoji grid, the user's custom emoji
 * list and paged hot stickers fetched from StickerApi. initUI reads the type, sizes the root view,
 * wires the refresh footer's load-more to the selected tag and builds the tag adapter. Each tag
 * click swaps the content RecyclerView's layout manager and adapter through swapEmoji,
 * swapCustomer or swapSticker, then loads data into mStickers or mEmojis and calls
 * notifyDataSetChanged. EventBus posts of EmojiBean and onResume reload the custom list while its
 * tag is selected.
 */
package com.jallalia.lib.sticket.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.bean.ShimoSticker
import com.jallalia.lib.sticket.http.StickerApi
import com.jallalia.lib.sticket.subscribeShimo
import com.jallalia.lib.sticket.utils.CustomerEmojiUtil
import com.jallalia.lib.sticket.utils.EmojixUnicodeUtils
import com.jallalia.lib.sticket.utils.ScrollUtil
import com.jallalia.lib.sticket.widght.SpaceItemDecoratopn
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.ACache
import com.jallalia.utlis.DensityUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.startActivity

class EmojiFragment : BaseFragment() {
    companion object {
        const val PARAM_TYPE = "type"

        /**
         * The type goes into the arguments under PARAM_TYPE, so it survives fragment re-creation;
         * initUI reads it back with a default of 0.
         */
        fun newInstance(from: Int): EmojiFragment {
            val fragment = EmojiFragment()
            val bundle = Bundle()
            bundle.putInt(PARAM_TYPE, from)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lazy, so the list is fixed on first read. That read must come after initUI assigns
     * conversationType, or it sees 0 and builds the two-tag else list. Type 1324 gets only the hot
     * tag, 10086 and 10930 only "Emoji", and any other type gets "Emoji" plus the custom tag.
     */
    private val mTags by lazy {
        when (conversationType) {
            1324 -> {
                //热门
                return@lazy mutableListOf(StringUtils.getString(R.string.sticker_populart))
            }
            10086 -> {
                return@lazy mutableListOf("Emoji")
            }
            10930 -> {
                return@lazy mutableListOf("Emoji")
            }
            else -> {
                return@lazy mutableListOf("Emoji", StringUtils.getString(R.string.sticker_customize))
            }
        }
    }

    /**
     * Index into mTags. The tag adapter highlights this position, and the load-more listener,
     * onResume and onMessageEvent use it to find the current tag.
     */
    internal var mSelectIndex: Int = 0//选中项
    /**
     * Paging offset sent to the server and used in the hot-sticker cache key. It is reset to 0 on
     * every tag click and grows by each page's size.
     */
    internal var mOffset = 0
    private var conversationType: Int = 0
    /**
     * Kept so initUI can apply a value passed to hasText() before the view existed.
     */
    private var hasText: Boolean = false
    /**
     * Its first argument equals the 8-column span used by the emoji grid. swapEmoji adds it and
     * the sticker and custom grids remove it.
     */
    private val spaceItemDecoratopn: SpaceItemDecoratopn by lazy {
        SpaceItemDecoratopn(8, DensityUtil.dp2px(mActivity, 15), DensityUtil.dp2px(mActivity, 20))
    }

    internal lateinit var mLoadViewHelper: LoadViewHelper
    /**
     * Internal, so the adapters that receive this fragment can reach it; the fragment itself only
     * calls emojiDel.
     */
    internal var mEmojiCallBack: EmojiCallBack? = null

    /**
     * Filled by setData and getTagSticker and shown by SwapStickerAdapter. Cleared before each
     * fresh hot or tag load so a new tag starts empty.
     */
    var mStickers: MutableList<ShimoSticker> = mutableListOf()
    /**
     * Rebuilt from scratch by every getCustomer call and shown by SwapCustomerAdapter.
     */
    private var mEmojis: MutableList<EmojiBean> = mutableListOf()

    override fun initUI() {
        EventBusUtils.register(this)
        // Must run before mTags is first read, because the lazy list depends on this value.
        conversationType = arguments?.getInt(PARAM_TYPE, 0) ?: 0
        if (conversationType == 1324) {
            // Type 1324 gets a 260dp root and type 10930 gets 292dp; other types keep the layout's
            // own height.
            requireView().findViewById<ConstraintLayout>(R.id.cl_root).layoutParams.height = SizeUtils.dp2px(260F)
        }
        if (conversationType == 10930) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_root).layoutParams.height = SizeUtils.dp2px(292F)
        }
        if (conversationType == 10930) {
            requireView().findViewById<RecyclerView>(R.id.recyclerTag).gone()
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerTag).visible()
        }
        // Applies any hasText value set earlier, so the delete button starts enabled or disabled
        // to match.
        requireView().findViewById<ImageView>(R.id.iv_emoji_del)?.let {
            it.isEnabled = hasText
        }
        ScrollUtil.getInstance().initRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerSticker))
        mLoadViewHelper = LoadViewHelper(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        // Load-more pages the current tag. "Emoji" ends at once because the whole grid is local;
        // the custom tag reloads the full list; the other tags fetch the next page at mOffset.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            when (mTags[mSelectIndex]) {
                "Emoji" -> {
                    it.finishLoadMore()
                }
                getString(R.string.sticker_customize) -> {
                    getCustomer()
                }
                getString(R.string.sticker_populart) -> {
                    getHotSticker()
                }
                getString(R.string.sticker_red) -> {
                    getTagSticker(getString(R.string.sticker_send_red))
                }
                getString(R.string.sticker_star) -> {
                    getTagSticker(getString(R.string.sticker_star_emoji))
                }
                getString(R.string.sticker_emoji_battle) -> {
                    getTagSticker(mTags[mSelectIndex])
                }
            }
        }

        // Type 1324 opens straight on hot stickers with the tag bar and divider hidden. Every
        // other type opens on the emoji grid.
        when (conversationType) {
            1324 -> {
                //热门
                requireView().findViewById<RecyclerView>(R.id.recyclerTag).gone()
                requireView().findViewById<View>(R.id.line).gone()
                mStickers.clear()
                // Clearing the no-more-data state and enabling load-more lets the footer page
                // again after a previous end.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).resetNoMoreData()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                mLoadViewHelper.showLoading()
                swapSticker()
                getHotSticker()
            }
            else -> {
                swapEmoji()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerTag).layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        // Tags are drawn from mTags, and each tag string is matched against string resources to
        // pick its icon.
        requireView().findViewById<RecyclerView>(R.id.recyclerTag).adapter = object : CommonAdapter<String>(mActivity, R.layout.item_sticker_tag, mTags) {
            override fun convert(holder: ViewHolder, t: String, position: Int) {
                val ivIcon = holder.getView<ImageView>(R.id.iv_emoji)
                val layout = holder.getView<FrameLayout>(R.id.layout_item)
                when (t) {
                    "Emoji" -> {
                        ivIcon.setImageResource(R.drawable.expression_icon_emoji_pre)
                    }
                    getString(R.string.sticker_customize) -> {
                        ivIcon.setImageResource(R.drawable.expression_icon_customize_pre)
                    }
                    getString(R.string.sticker_populart) -> {
                        ivIcon.setImageResource(R.drawable.expression_icon_hot)
                    }
                    getString(R.string.sticker_emoji_battle) -> {
                        ivIcon.setImageResource(R.drawable.expression_icon_pk)
                    }
                    getString(R.string.sticker_star) -> {
                        ivIcon.setImageResource(R.drawable.expression_icon_star)
                    }
                    getString(R.string.sticker_red) -> {
                        ivIcon.setImageResource(R.drawable.expression_icon_red)
                    }
                }
                // Only the selected tag gets the rounded white background; the others clear theirs
                // on rebind.
                if (position == mSelectIndex) {
                    layout.backgroundDrawable = ContextCompat.getDrawable(mActivity, R.drawable.rect_white_5dp)
                } else {
                    layout.backgroundDrawable = null
                }
                // Order matters: update the index and redraw the highlight, reset the offset so
                // the new tag starts from page 0, then clear any loading, empty or error view
                // before swapping content.
                holder.itemView.setOnClickListener {
                    mSelectIndex = position
                    notifyDataSetChanged()
                    mOffset = 0
                    mLoadViewHelper.restore()
                    when (t) {
                        "Emoji" -> {
                            swapEmoji()
                            // Load-more is turned off here because the emoji grid has no further
                            // pages.
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                        }
                        getString(R.string.sticker_customize) -> {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).resetNoMoreData()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                            swapCustomer()
                            // The empty view is set before loading so showEmpty in getCustomer can
                            // use it; its add button opens EmojiEditerActivity with extraId 0.
                            mLoadViewHelper.setEmptyVewRes(R.layout.layout_empty_emoji)
                            (mLoadViewHelper.emptyView.findViewById<View>(R.id.iv_add) as ImageView).setOnClickListener {
                                mContext.startActivity<EmojiEditerActivity>("extraId" to 0L)
                            }
                            getCustomer()
                        }
                        getString(R.string.sticker_populart) -> {
                            mStickers.clear()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).resetNoMoreData()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                            mLoadViewHelper.showLoading()
                            swapSticker()
                            getHotSticker()
                        }
                        else -> {
                            // Any other tag is mapped to its search term. Star and red tags use
                            // their own search strings, and anything else searches the battle
                            // string.
                            mStickers.clear()
                            mLoadViewHelper.showLoading()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).resetNoMoreData()
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                            swapSticker()
                            getTagSticker(
                                    when (t) {
                                        getString(R.string.sticker_star) -> {
                                            getString(R.string.sticker_star_emoji)
                                        }
                                        getString(R.string.sticker_red) -> {
                                            getString(R.string.sticker_send_red)
                                        }
                                        else -> {
                                            getString(R.string.sticker_emoji_battle)
                                        }
                                    }
                            )
                        }
                    }
                }
            }
        }
    }

    override fun initViewClick() {
        // Deletion is left to the host through the callback; the button's enabled state follows
        // hasText.
        requireView().findViewById<ImageView>(R.id.iv_emoji_del).setOnClickListener {
            mEmojiCallBack?.emojiDel()
        }
    }

    override fun initEventAndData() {
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_emoji
    }

    val data: List<List<Int>> = mutableListOf()

    /**
     * emoji表情，显示删除按钮，替换adapter
     */
    internal fun swapEmoji() {
        requireView().findViewById<ImageView>(R.id.iv_emoji_del).visible()
        // ScrollUtil is given the delete button after it is made visible, while the same
        // RecyclerView set up in initUI is in place.
        ScrollUtil.getInstance().initLocationY(requireView().findViewById<ImageView>(R.id.iv_emoji_del))

        // Emoji strings come from EmojixUnicodeUtils, which onDestroyView releases.
        val data = EmojixUnicodeUtils.get().getEmojixString()
        requireView().findViewById<RecyclerView>(R.id.recyclerSticker).layoutManager = GridLayoutManager(mActivity, 8)
        // The decoration is added only when none is present, so switching back to Emoji repeatedly
        // does not stack spacing.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerSticker).itemDecorationCount <= 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerSticker).addItemDecoration(spaceItemDecoratopn)
        }
        val itemMargin = SizeUtils.dp2px(10F)
        // One shared margin params object, 10dp top and bottom, is handed to the emoji adapter for
        // its items.
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, itemMargin, 0, itemMargin)
        requireView().findViewById<RecyclerView>(R.id.recyclerSticker).adapter = SwapEmojiAdapter(data, layoutParams, this, mActivity, R.layout.item_emoji)
    }

    /**
     * 隐藏删除按钮，替换adapter
     */
    internal fun swapSticker() {
        requireView().findViewById<ImageView>(R.id.iv_emoji_del).gone()
        requireView().findViewById<RecyclerView>(R.id.recyclerSticker).layoutManager = GridLayoutManager(mActivity, 5)
        // Drops the emoji grid spacing so the 5-column sticker grid uses its own layout.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerSticker).itemDecorationCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerSticker).removeItemDecoration(spaceItemDecoratopn)
        }
        // The adapter shows mStickers, so callers clear or fill that list and then notify.
        requireView().findViewById<RecyclerView>(R.id.recyclerSticker).adapter = SwapStickerAdapter(this, mActivity, R.layout.item_sticker, mStickers)

    }

    /**
     * 自定义表情
     *
     */
    internal fun swapCustomer() {
        requireView().findViewById<ImageView>(R.id.iv_emoji_del).gone()
        requireView().findViewById<RecyclerView>(R.id.recyclerSticker).layoutManager = GridLayoutManager(mActivity, 5)
        if (requireView().findViewById<RecyclerView>(R.id.recyclerSticker).itemDecorationCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerSticker).removeItemDecoration(spaceItemDecoratopn)
        }
        // Two delegates are registered, so the custom adapter can render more than one kind of
        // item from mEmojis.
        requireView().findViewById<RecyclerView>(R.id.recyclerSticker).adapter = SwapCustomerAdapter(mActivity, mEmojis)
            .addItemViewDelegate(SwapCustomerDelegate())
            .addItemViewDelegate(SwapCustomerEmojiDelegate(this))
    }

    fun getHotSticker() {
        // Each page is cached under its own key, e.g. offset 0 uses "sticker0" and offset 50 uses
        // "sticker50". A cached page skips the network, and a missing or non-array entry falls
        // back to shimoHot.
        val cacheData = ACache.get(mActivity, "sticker").getAsObject("sticker" + mOffset) as? Array<ShimoSticker>
        if (cacheData != null) {
            mLoadViewHelper.restore()
            setData(cacheData.toMutableList())
        } else {
            StickerApi.getInstance().shimoHot(mOffset).subscribeShimo({
                mLoadViewHelper.restore()
                // Empty pages are not cached, so a later request at that offset goes back to the
                // server.
                if (it.isNotEmpty()) {
                    ACache.get(mActivity, "sticker").put("sticker" + mOffset, it.toTypedArray(), 24 * 60 * 60) //缓存一天
                }
                setData(it)
            }, { _, _, _ ->
                mLoadViewHelper.restore()
                // The footer is stopped so it does not keep spinning. Retry shows loading and
                // calls again with the same mOffset, which a failure leaves unchanged.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                mLoadViewHelper.showInputNetWorkError {
                    mLoadViewHelper.showLoading()
                    getHotSticker()
                }
            })
        }
    }

    //自定义表情
    fun getCustomer() {
        // Clearing first means every call rebuilds the whole list, whether the data comes from the
        // cache or the network.
        mEmojis.clear()

        val cacheData = CustomerEmojiUtil.getInstance().getCache(mActivity)
        if (cacheData != null) {
            // A non-null but empty cache shows the empty view instead of going to the network.
            if (cacheData.isEmpty()) {
                mLoadViewHelper.showEmpty()
            } else {
                mLoadViewHelper.restore()

                mEmojis.addAll(cacheData.toMutableList())

                // A placeholder entry is put at position 0 ahead of the loaded emojis, e.g. 3
                // loaded emojis give 4 items. It is added only when the list is not empty.
                mEmojis.add(0, EmojiBean(0, 0L, "", "", 0, 0, ""))
            }
            // The whole custom list arrives in one call, so the footer is set to no more data.
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
            requireView().findViewById<RecyclerView>(R.id.recyclerSticker)?.adapter?.notifyDataSetChanged()
        } else {
            CustomerEmojiUtil.getInstance().emojiList(mActivity, { emojiBean, isSucceed ->
                if (isSucceed) {
                    if (emojiBean == null || emojiBean.isEmpty()) {
                        mLoadViewHelper.showEmpty()
                    } else {
                        mLoadViewHelper.restore()

                        mEmojis.addAll(emojiBean)

                        mEmojis.add(0, EmojiBean(0, 0L, "", "", 0, 0, ""))
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
                    requireView().findViewById<RecyclerView>(R.id.recyclerSticker)?.adapter?.notifyDataSetChanged()
                } else {
                    mLoadViewHelper.restore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    mLoadViewHelper.showInputNetWorkError {
                        mLoadViewHelper.showLoading()
                        getCustomer()
                    }
                }
            })
        }
    }

    /**
     * 设置数据，分页处理
     */
    fun setData(list: List<ShimoSticker>) {
        // The offset grows by the full page size, duplicates included, e.g. four pages of 50 reach
        // 200. The check below then stops paging, as it does on an empty page.
        mOffset += list.size
        if (list.size == 0 || mOffset >= 200) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
        }
        // Only stickers whose id is not already in mStickers are appended, so an overlapping page
        // adds no repeated items.
        mStickers.addAll(list.filter { stikctBean ->
            mStickers.findLast { it.id == stikctBean.id } == null
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerSticker)?.adapter?.notifyDataSetChanged()
    }

    /**
     * 搜索表情
     */
    fun getTagSticker(tag: String) {
        // Unlike setData, this appends every result without an id check and has no 200 cap; paging
        // stops only on an empty page.
        StickerApi.getInstance().shimoSearch(tag, mOffset).subscribeShimo({
            mLoadViewHelper.restore()
            mOffset += it.size
            if (it.isEmpty()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
            }
            mStickers.addAll(it)
            requireView().findViewById<RecyclerView>(R.id.recyclerSticker)?.adapter?.notifyDataSetChanged()
        }, { _, _, _ ->
            mLoadViewHelper.restore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
            mLoadViewHelper.showInputNetWorkError {
                mLoadViewHelper.showLoading()
                getTagSticker(tag)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        //返回刷新数据
        when (mTags[mSelectIndex]) {
            getString(R.string.sticker_customize) -> {
                getCustomer()
            }
        }
    }

    override fun onDestroyView() {
        // Frees the emoji string source that swapEmoji reads; the next view build loads it again
        // through swapEmoji.
        EmojixUnicodeUtils.get().release()
        // The matching register call is in initUI, which runs again when a new view is built.
        EventBusUtils.unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // ScrollUtil is a singleton set up in initUI and swapEmoji, so it is torn down only when
        // the fragment itself ends.
        ScrollUtil.getInstance().destroy()
        super.onDestroy()
    }

    /**
     * A posted EmojiBean reloads the custom list while that tab is selected. This runs on the main thread because it
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EmojiBean) {
        LogUtil.e("--------------------------EmojiFragment----onMessageEvent")
        if (mTags[mSelectIndex] == getString(R.string.sticker_customize)) {
            getCustomer()
        }
    }

    fun hasText(hasText: Boolean) {
        this.hasText = hasText
        // Uses view?. so it can be called before the view exists; the stored field covers that
        // case in initUI.
        view?.findViewById<ImageView>(R.id.iv_emoji_del)?.isEnabled = hasText
    }

    fun setEmojiCallBack(emojiCallBack: EmojiCallBack) {
        mEmojiCallBack = emojiCallBack
    }

    /**
     * The host implements this to receive emoji, sticker and custom picks and delete presses.
     */
    interface EmojiCallBack {
        fun often(often: String)
        fun sticker(sticker: ShimoSticker)
        fun customer(emoji: EmojiBean)
        fun emojiDel()
    }
}
