/*
 * Shows a paged list of messages that mention the user and lets the user quote, forward or delete
 * them through a long-press dialog. initEventAndData starts the first fetch through the presenter.
 * renderLaterList appends each page and moves mOffsetTime to the last item's createTime, and the
 * scroll listener asks for the next page near the end of the list. renderLaterFail either shows a
 * locale-dependent empty placeholder (an image or a looping video) when the first load failed, or
 * stops paging. Event bus subscriptions, registered in initEventAndData and unregistered in
 * onDestroy, keep the withdrawn and read marks in step with the rest of the app.
 */
package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.VideoView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventMarkAtRead
import com.jallalia.im.basic.event.EventWithDrawMsg
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.dapter.AtMessageAdapter
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.presenter.AtMsgContract
import com.jallalia.module.im.presenter.AtMsgPresent
import com.jallalia.module.im.utils.AtMessageUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

import java.util.Locale

import kotlinx.android.synthetic.main.activity_at_message.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@RequiresPresenter(AtMsgPresent::class)
class AtMessageActivity : BaseMVPPopupActivity<AtMsgPresent>(), AtMsgContract.View {
    /**
     * The same list instance is handed to the adapter in initUI, so every change here must be
     * followed by a notify call on mAdapter.
     */
    private var mData: MutableList<BeanImportant> = mutableListOf()
    /**
     * Set when the first load fails or the last item is deleted, so that onResume can rebuild the
     * empty placeholder.
     */
    private var mIsEmpty = false
    /**
     * Paging cursor passed to the presenter for later pages; it starts at mNow and then follows
     * the createTime of the last item received.
     */
    private var mOffsetTime = 0L
    /**
     * Lazy, so the value is fixed at first read; renderLaterFail compares mOffsetTime against it
     * to tell a failed first load from the end of paging.
     */
    private val mNow: Long by lazy { TimeUtils.getServerMillis() }// 初始时间戳
    private val mTimeLimit: Long by lazy { AtMessageUtils.getSevenDayAgo() }// 拉取一周内的消息
    private var mIsLoadingData = false // 是否正在加载下一页的数据
    private var mIsNoMoreData = false // 是否没有更多数据了
    private var mLoadViewHelper: LoadViewHelper? = null
    private var mAdapter: AtMessageAdapter? = null
    private var mEmptyView: View? = null
    private var mVvPlaceholder: VideoView? = null

    private val mRvScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // Fires within five items of the end; with 60 items loaded, a last visible
                // position of 55 or more qualifies. The dy and mIsLoadingData checks allow only
                // downward scrolls with no page already in flight.
                if (lm.findLastVisibleItemPosition() >= lm.itemCount - 5) {
                    //加载从服务器返回
                    if (dy > 0 && !mIsLoadingData) {
                        loadData()
                    }
                }
            }
        }

    override fun getContentViewId(): Int {
        return R.layout.activity_at_message
    }

    override fun initUI() {
        super.initUI()
        cusActionBar.setTitleText(R.string.im_title_at_message)
        cusActionBar.title?.textSize = 16f

        mAdapter = AtMessageAdapter(mActivity, mData)
        rv_message_list.adapter = mAdapter
        rv_message_list.addOnScrollListener(mRvScrollListener)
        // Wraps ll_content so that showEmptyView can swap the empty layout in.
        mLoadViewHelper = LoadViewHelper(ll_content)
    }

    override fun initViewClick() {
        mAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
            }

            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                // Returning true consumes the long press, so no click is delivered after it.
                showDeleteDialog(position)
                return true
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Rebuilding the placeholder here restarts the guide video, which may have stopped while
        // the activity was in the background.
        if (mIsEmpty) showEmptyView()
    }

    override fun initEventAndData() {
        loadData(true)
        EventBusUtils.register(this)
    }

    /**
     * Does nothing once mIsNoMoreData is set, because nothing resets that flag.
     */
    private fun loadData(init: Boolean = false) {
        if (mIsNoMoreData) {
            return
        }
        mIsEmpty = false
        mIsLoadingData = true
        if (init) { // 初始化
            // The first request still sends 0L, but the cursor is set to mNow, and renderLaterFail
            // relies on that marker.
            mOffsetTime = mNow
        }
        presenter.getAtMsgThing(if (init) 0L else mOffsetTime)
    }

    /**
     * Inflates a fresh view on every call. For example, an en locale gets the English image, zh_TW
     * or any zh country containing HK gets the traditional image, and zh_CN or any other locale
     * gets the looping video.
     */
    private fun showEmptyView() {
        mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.item_at_empty_view, null)
        mVvPlaceholder = mEmptyView?.findViewById(R.id.vv_placeholder)
        val ivPlaceholder: ImageView? = mEmptyView?.findViewById(R.id.iv_placeholder)
        val locale = IntlUtils.getAppLocale()
        if (locale.language == Locale.ENGLISH.language) {
            mVvPlaceholder?.invisible()
            ivPlaceholder?.visible()
            ivPlaceholder?.setImageResource(R.drawable.chat_aite_empty_en)
        } else if (locale.language.contains(Locale.CHINESE.language)
            && (locale.country == Locale.TRADITIONAL_CHINESE.country || locale.country.contains("HK"))
        ) {
            mVvPlaceholder?.invisible()
            ivPlaceholder?.visible()
            ivPlaceholder?.setImageResource(R.drawable.chat_aite_empty_tw)
        } else {
            mVvPlaceholder?.visible()
            ivPlaceholder?.invisible()
            mVvPlaceholder?.setVideoURI(Uri.parse("android.resource://${mActivity.packageName}/${R.raw.at_guide}"))
            // Draws the video surface above the window, so the placeholder is not hidden behind
            // other views.
            mVvPlaceholder?.setZOrderOnTop(true)
            mVvPlaceholder?.setOnPreparedListener { mp ->
                mp.setLooping(true) // 设置循环播放
                mp.setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mVvPlaceholder?.setBackgroundColor(Color.TRANSPARENT) // 仅在播放开始时移除黑色背景
                    }
                    // Returning true marks every info event as handled.
                    return@setOnInfoListener true
                }
            }
            mVvPlaceholder?.start()
        }


        mLoadViewHelper?.setEmptyView(mEmptyView)
        mLoadViewHelper?.showEmpty()
    }

    /**
     * 撤回消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithDrawMsg) {
        // Events without a message are ignored; matching is on dbId, and only the first match is
        // updated.
        if (event.msg == null) {
            return
        }
        val withdrawItem =
            mData.firstOrNull { it.message?.dbId == event.msg?.dbId }// 这里的id是dbId
        // Changing the content type lets the adapter redraw the row as withdrawn when it is
        // notified below.
        withdrawItem?.message?.message?.contentType = IMElemType.Withdraw
        if (withdrawItem != null) mAdapter?.notifyItemChanged(mData.indexOf(withdrawItem))
    }

    /**
     * 刷新@消息列表的已读未读
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMarkAtRead) {
        if (event.msg == null) {
            return
        }
        val updateItemIndex =
            mData.indexOfFirst { it.message?.dbId == event.msg?.dbId }
        if (updateItemIndex != -1) {
            // 更新@消息已读标识
            if (mData[updateItemIndex].message?.message?.msgReadStatusMark == 0) {
                // Already read, so the lookTime stamp and the redraw are skipped.
                return
            }
            else mData[updateItemIndex].message?.message?.msgReadStatusMark = 0
            // 更新@消息列表标题已读子标题的时间戳
            mData[updateItemIndex].message?.message?.lookTime = TimeUtils.getServerMillis()

            mAdapter?.notifyItemChanged(updateItemIndex)
        }
    }

    override fun onDestroy() {
        // Unregisters before super so that no event reaches a destroyed activity; the prepared
        // listener is cleared and playback stopped so the video no longer holds the activity.
        EventBusUtils.unregister(this)
        mVvPlaceholder?.setOnPreparedListener(null)
        mVvPlaceholder?.stopPlayback()
        super.onDestroy()
    }

    override fun renderLaterList(list: List<BeanImportant>) {
        // An empty page adds nothing and leaves the cursor unchanged. For example, a page whose
        // last createTime is 1000 makes the next request send 1000, and a null createTime falls
        // back to mNow.
        mData.addAll(list)
        // 更新下一次拉取消息的偏移时间戳
        val lastItem = list.lastOrNull()
        if (lastItem != null) {
            mOffsetTime = lastItem.message?.createTime ?: mNow
        }
        // Refreshes the whole list, then clears the loading flag so the scroll listener can fetch
        // again.
        mAdapter?.notifyDataSetChanged()
        mIsLoadingData = false
    }

    override fun renderLaterFail() {
        // The cursor still equals mNow only if no item has moved it, which is taken as a failed
        // first load.
        if (mOffsetTime == mNow) { // 初始加载失败
            mIsEmpty = true
            showEmptyView()
        } else { // 无加载到更多数据
            mIsNoMoreData = true
            // With the listener removed, scrolling can no longer trigger any request.
            rv_message_list.removeOnScrollListener(mRvScrollListener) // 移除滚动加载监听
        }
        mIsLoadingData = false
    }

    private fun showDeleteDialog(position: Int) {
        // Each entry carries 0 as its second value, and the choice is matched by its displayed
        // text.
        val items = arrayOf(Pair(string(R.string.im_quote), 0),
            Pair(string(R.string.im_transfer), 0),
            Pair(string(R.string.im_delete), 0))
        CenterListDialog(true)
            .setTitle(string(R.string.im_items))
            .setContent(*items)
            .setItemProListener { _, value ->
                when (value) {
                    string(R.string.im_quote) -> {
                        getStatus(position, {
                            startActivity(Intent(this@AtMessageActivity, ChatActivity::class.java).apply {
                                setExtraId(this, it.chatId)
                                setExtraType(this, it.type)
                                setExtraValue(this, it.createTime)
                                putExtra("replayId", it.dbId)
                                // Starts the chat screen with the message's chat id, type,
                                // createTime and its dbId as replayId.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            })
                        })
                    }
                    string(R.string.im_transfer)  -> {
                        getStatus(position, {
                            // Records the message for forwarding and then opens the recipient
                            // picker.
                            ForwardingUtils.getInstance().recordMsg(it.getMessageSelf())
                            ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
                        })
                    }
                    string(R.string.im_delete)    -> {
                        delete(position)
                    }
                }
            }
            .show(mActivity)
    }

    /**
     * Runs the action only when the message is neither withdrawn nor given status 2 by
     * AtMessageUtils; otherwise it shows a not-exist toast.
     */
    private fun getStatus(position: Int, action: ((imBeanMessage: IMBeanMessage) -> Unit)?) {
        val item = mData[position]
        when {
            item.message.contentType == IMElemType.Withdraw -> {
                ToastUtil.showShort(R.string.im_msg_not_exsit)
            }

            AtMessageUtils.getAtMsgStatus(item.message.message!!) == 2 -> {
                ToastUtil.showShort(R.string.im_msg_not_exsit)
            }

            else -> {
                action?.let { it(item.message.message!!) }
            }
        }
    }

    private fun delete(position: Int) {
        val item = mData[position]
        // The server-side delete is requested only when a dbId exists, but the row is removed
        // locally in every case, and an empty list brings back the placeholder.
        item.message.message?.dbId?.let { presenter.deleteAtMsg(it) }
        mData.removeAt(position)
        mAdapter?.notifyItemRemoved(position)
        if (mData.size == 0) {
            mIsEmpty = true
            showEmptyView()
        }
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    companion object {
        private const val PAGE_SIZE = 50
    }
}
