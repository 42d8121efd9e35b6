/*
 * Pages through a conversation's pictures and videos around one tapped message. initEventAndData
 * reads the chat, type, message dbId and burn settings from the intent and asks
 * ChatImageHistoryPresenter for the first page. The presenter's callbacks renderImageFirst and
 * renderImageNext build the pages, the tapped one from the intent's url or video path, then
 * prepend or append more as the pager reaches either end. noMoreOlder and noMoreNewer stop loading
 * at an end once a fetch there yields no media. The handler holds the burn-after-read close, and
 * onDestroy clears it and drops the presenter.
 */
package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager.widget.ViewPager
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanMessageMedia
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.widgets.activity.base.BaseMediaDetailActivity
import com.jallalia.im.widgets.adapter.BaseMediaDetailAdapter
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.base.MediaOpDialog
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_TIME
import com.jallalia.lib.extend.EXTRA_TYPE
import com.jallalia.lib.extend.EXTRA_URL
import com.jallalia.lib.extend.EXTRA_VALUE
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatImgAndVideoAdapter
import com.jallalia.module.im.presenter.ChatImageHistoryContract
import com.jallalia.module.im.presenter.ChatImageHistoryPresenter
import com.jallalia.utlis.TimeUtils

/**
 * A chat's pictures and videos, one a page, opened at the one tapped (the message dbId, shown from
 * extraUrl, or the video at "videoPath" with its snapshot at extraUrl); swiping goes through the
 * conversation's others, older to the left, and loads more at either end. A burn-after-read message
 * ("destroy" seconds after "lookTime") is shown alone and closes when its time is up.
 */
class ChatImageAndVideoActivity : BaseMediaDetailActivity<IMBeanMessageMedia>(), ChatImageHistoryContract.View {

    /**
     * The delayed finish runs on the UI thread, and onDestroy removes it so no pending close
     * outlives the screen.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val presenter = ChatImageHistoryPresenter()
    /**
     * chatId and type are both needed for any fetch; if either is missing, only the tapped media
     * is shown and onPageSelected never loads more.
     */
    private var chatId: Long? = null
    private var type: IMConversationType? = null
    /**
     * Read from EXTRA_TIME; it marks the tapped message, which tapped builds from the intent and
     * toMedia skips.
     */
    private var dbId = 0L
    /**
     * Set when a fetch at that end maps to no pages, even if it returned messages that were all
     * unreadable or not media.
     */
    private var noMoreOlder = false
    private var noMoreNewer = false

    override fun getMediaAdapter(activity: Activity, datas: List<IMBeanMessageMedia>): BaseMediaDetailAdapter<IMBeanMessageMedia> =
        ChatImgAndVideoAdapter(activity, datas, showLocate = true)

    override fun initEventAndData() {
        super.initEventAndData()
        // Attached before the first fetch, so its result has a view to render into.
        presenter.attachView(this)
        chatId = intent.getSerializableExtra(EXTRA_ID) as? Long
        type = intent.getSerializableExtra(EXTRA_TYPE) as? IMConversationType
        dbId = intent.getLongExtra(EXTRA_TIME, 0)
        val destroy = intent.getIntExtra(KEY_DESTROY, 0)
        val lookTime = intent.getLongExtra(KEY_LOOK_TIME, 0)
        val id = chatId
        val t = type
        if (id != null && t != null) {
            // pinImg is true exactly when destroy is positive.
            presenter.getChatMediaFirstPage(id, t, dbId, PAGE_SIZE, isAsc = true, pinImg = destroy > 0)
        } else {
            // An empty list makes renderImageFirst show only the tapped media built from the
            // intent.
            renderImageFirst(mutableListOf())
        }
        // The timer needs both values positive.
        if (destroy > 0 && lookTime > 0) {
            // Time left is destroy seconds minus the server-clock time since lookTime: destroy 10
            // with lookTime 4000 ms ago gives 6000 ms. If the time is already up, 0 closes the
            // screen as soon as the posted call runs.
            val left = destroy * 1000L - (TimeUtils.getServerMillis() - lookTime)
            handler.postDelayed({ finish() }, left.coerceAtLeast(0))
        }
    }

    /** The tapped message as the intent shows it; the others as their bodies say. */
    private fun toMedia(msg: IMBeanMessage): IMBeanMessageMedia? {
        // Keeps the tapped message from appearing a second time when a later fetch returns it
        // again.
        if (msg.dbId == dbId) return null
        return when (msg.contentType) {
            IMElemType.Video -> {
                // A body that fails to parse as video JSON drops the message instead of failing
                // the whole page.
                val video = try {
                    JsonUtils.getDefaultGson().fromJson(msg.msg, MsgVideo::class.java)
                } catch (e: Exception) {
                    null
                } ?: return null
                IMBeanMessageMedia(msg, BeanGalleryVideo(video.videoPath, video.snapshot, video.duration))
            }
            IMElemType.ImageNew -> {
                // A body the manager cannot read gives null, and the message is dropped.
                val image = MessageImageManager.getMsgImage(msg.msg) ?: return null
                IMBeanMessageMedia(msg, BeanGalleryImage(image.url, image.w, image.h))
            }
            // An old-style image body is used directly as the picture's address.
            IMElemType.Image -> IMBeanMessageMedia(msg, BeanGalleryImage(msg.msg))
            else -> null
        }
    }

    /**
     * Builds a video page if the intent has a non-empty video path, with url as its snapshot.
     * Otherwise it builds a picture at url, sized from the message body, or 0 by 0 when msg is
     * null or its body is unreadable.
     */
    private fun tapped(msg: IMBeanMessage?): IMBeanMessageMedia {
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val videoPath = intent.getStringExtra(KEY_VIDEO_PATH)
        val media: Any = if (!videoPath.isNullOrEmpty()) {
            BeanGalleryVideo(videoPath, url, intent.getIntExtra(KEY_DURATION, 0))
        } else {
            BeanGalleryImage(url, MessageImageManager.getMsgImage(msg?.msg)?.w ?: 0, MessageImageManager.getMsgImage(msg?.msg)?.h ?: 0)
        }
        return IMBeanMessageMedia(msg, media)
    }

    override fun renderImageFirst(list: MutableList<IMBeanMessage>) {
        // Null when the tapped message is not in the list, including when the list is empty.
        val first = list.firstOrNull { it.dbId == dbId }
        val pages = list.mapNotNull { if (it === first) tapped(it) else toMedia(it) }.toMutableList()
        // The tapped media then goes at the end, with no message behind it.
        if (first == null) pages.add(tapped(null))
        datas.clear()
        datas.addAll(pages)
        adapter?.notifyDataSetChanged()
        // The appended page is the last one. Otherwise the tapped page's index is used, with -1
        // raised to 0 if no page matches.
        mCurPosition = if (first == null) pages.size - 1 else pages.indexOfFirst { it.getBean()?.dbId == dbId }.coerceAtLeast(0)
        // false jumps straight to the page without a scroll animation.
        findViewById<PhotoViewPager>(R.id.viewpage).setCurrentItem(mCurPosition, false)
    }

    override fun renderImageNext(list: MutableList<IMBeanMessage>, isAsc: Boolean) {
        val pages = list.mapNotNull { toMedia(it) }
        if (isAsc) {
            // Ascending results go after the current pages.
            noMoreNewer = pages.isEmpty()
            datas.addAll(pages)
            adapter?.notifyDataSetChanged()
        } else {
            noMoreOlder = pages.isEmpty()
            val pager = findViewById<PhotoViewPager>(R.id.viewpage)
            val current = pager.currentItem
            // Reversed before prepending, so the last fetched item lands at index 0.
            datas.addAll(0, pages.reversed())
            adapter?.notifyDataSetChanged()
            // Shifts the index by the number inserted so the same media stays in view: at 0 with 5
            // prepended, the pager moves to 5.
            mCurPosition = current + pages.size
            pager.setCurrentItem(mCurPosition, false)
        }
    }

    override fun viewPagerAddListener() {
        super.viewPagerAddListener()
        findViewById<PhotoViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val id = chatId ?: return
                val t = type ?: return
                // With a single page, position 0 is also the last, so only the newer branch runs.
                // A page without a message has no createTime, so no fetch starts from it.
                if (position == datas.size - 1 && !noMoreNewer) {
                    presenter.nextChatMediaByTime(id, t, datas.last().getBean()?.createTime ?: return, true)
                } else if (position == 0 && !noMoreOlder) {
                    presenter.nextChatMediaByTime(id, t, datas.first().getBean()?.createTime ?: return, false)
                }
            }
        })
    }

    /** A video's menu: send it to a friend or save it to the gallery; a picture's is the adapter's. */
    override fun showDialog(messageMedia: IMBeanMessageMedia) {
        // Anything that is not a video uses the adapter's own menu.
        val video = messageMedia.media as? BeanGalleryVideo
        if (video == null) {
            adapter?.showDialog(messageMedia)
            return
        }
        dialog = MediaOpDialog(this).isVideo(true).url(video.videoPath)
            .addItem(ItemCenterList(getString(R.string.media_op_send_to_friend)), VIDEO_FORWARD)
            .addItem(ItemCenterList(getString(R.string.media_op_save)), VIDEO_SAVE)
            .elseListener {
                // Saving also passes chatId along with the video's path.
                if (it == VIDEO_FORWARD) forward(video) else if (it == VIDEO_SAVE) downVideo(video.videoPath, chatId)
            }.show()
    }

    /**
     * Null for the tapped page built without a message.
     */
    override fun getRelateId(imBeanMessageMedia: IMBeanMessageMedia): Long? = imBeanMessageMedia.getBean()?.dbId

    /** Shows the message dbId (sent at createTime) in its chat. */
    fun locationMsg(chatId: Long, type: IMConversationType, createTime: Long, dbId: Long) {
        // Opens the chat at that message, then closes this viewer.
        ChatActivity.go(this, chatId, type, createTime, 9999, dbId)
        finish()
    }

    override fun onDestroy() {
        // Cancels a pending burn close and detaches the presenter before the base teardown.
        handler.removeCallbacksAndMessages(null)
        presenter.dropView()
        super.onDestroy()
    }

    companion object {
        /**
         * Passed only with the first-page fetch; later fetches take no size.
         */
        private const val PAGE_SIZE = 20
        private const val VIDEO_FORWARD = 101
        private const val VIDEO_SAVE = 102
        private const val KEY_VIDEO_PATH = "videoPath"
        private const val KEY_DURATION = "duration"
        private const val KEY_NEED_DOWNLOAD = "needDownload"
        private const val KEY_FILE_MESSAGE = "isFileMessage"
        private const val KEY_DESTROY = "destroy"
        private const val KEY_LOOK_TIME = "lookTime"
        private const val KEY_ELEM_TYPE = "elemType"

        /**
         * Opens the picture (url) or video (videoPath, its snapshot at url) of the message dbId of
         * chat chatId, growing out of view; contentType is elemType under the media history's name.
         */
        @JvmStatic
        fun startActivity(
            context: Context, chatId: Long?, type: IMConversationType?, dbId: Long, url: String?,
            videoPath: String?, duration: Int, view: View, needDownload: Boolean = true,
            isFileMessage: Boolean = false, serverId: Long = 0, destroy: Int = 0, lookTime: Long = 0,
            elemType: IMElemType? = null, contentType: IMElemType? = null
        ) {
            // dbId travels under EXTRA_TIME, which initEventAndData reads back.
            val intent = Intent(context, ChatImageAndVideoActivity::class.java)
                .putExtra(EXTRA_ID, chatId)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_TIME, dbId)
                .putExtra(EXTRA_URL, url)
                .putExtra(KEY_VIDEO_PATH, videoPath)
                .putExtra(KEY_DURATION, duration)
                .putExtra(KEY_NEED_DOWNLOAD, needDownload)
                .putExtra(KEY_FILE_MESSAGE, isFileMessage)
                .putExtra(EXTRA_VALUE, serverId)
                .putExtra(KEY_DESTROY, destroy)
                .putExtra(KEY_LOOK_TIME, lookTime)
                .putExtra(KEY_ELEM_TYPE, elemType ?: contentType)
            // Only an Activity can pass the scale-up options. Other contexts need
            // FLAG_ACTIVITY_NEW_TASK to start an activity and get no animation.
            if (context is Activity) {
                // The new screen grows from the tapped view's full bounds.
                val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
