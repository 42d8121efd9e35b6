/*
 * Shows a swipeable pager of album photos and videos passed in through the launching intent. It
 * opens with a shared-element transition from the tapped view and fades a black backdrop in and
 * out. The intent's list is the single list used by the adapter, the page lookups and deletes.
 * initUI wires the adapter, page and gesture listeners, then initEventAndData jumps to the tapped
 * item. Videos are downloaded first: one shared player view is moved into the active page and
 * starts only if that item is still shown. A long press opens an operations dialog whose delete
 * goes through the presenter, with the pending item kept until renderItemDelete or renderFail
 * reports back.
 */
package com.jallalia.encryptalbum.ui.media

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.CusJZVideoPlayerStandard
import cn.jzvd.Jzvd
import com.app.hubert.guide.util.LogUtil
import com.blankj.utilcode.util.StringUtils
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.MediaAdapter
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.EventPhotoDel
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.ui.album.BaseAlbumActivity
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.base.MediaOpDialog
import com.jallalia.lib.down.file.DownLoadManager
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.isGone
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ActivityTransitionLauncher
import com.kogitune.activity_transition.ExitActivityTransition
import com.luck.picture.lib.photoview.PhotoView
import com.tencent.mars.xlog.Mloger
import kotlin.math.max
import kotlin.math.min

/**
 * 预览相册详情页面
 */
@RequiresPresenter(AlbumPresenter::class)
class MediaPagerActivity : BaseAlbumActivity<AlbumPresenter>(), ICallProvider.RtcLifecycleCallback {

    /**
     * Backed by the list passed to go(). Deletes remove items from it in place, so the adapter
     * built on the same list sees them after notifyDataSetChanged.
     */
    private val mData: MutableList<AlbumDetailBean> by lazy { intent.getExtraData() as MutableList<AlbumDetailBean> }
    /**
     * Album id from the intent, sent with every delete request.
     */
    val id: Long by lazy { intent.getExtraId() as Long }
    /**
     * Last selected page; onPageSelected compares against it to tell a real page change from a
     * repeat.
     */
    private var mCurPosition: Int = 0
    /**
     * One player instance reused across pages. It is added to whichever container starts playing
     * and removed on page change, so a non-null parent means a video page is active.
     */
    private val jZVideoPlayer: CusJZVideoPlayerStandard by lazy { CusJZVideoPlayerStandard(this) }
    /**
     * Item whose delete request is in flight. It is cleared on success, but on failure only when
     * the message matches the delete-failed string.
     */
    var mDelTempItem: AlbumDetailBean? = null
    private var adapter: MediaAdapter? = null
    private var exitTransition: ExitActivityTransition? = null
    /**
     * True while a vertical dismiss drag is under way; it suppresses the long-press dialog.
     */
    private var mIsSwiping = false
    private var mPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter transition animates into the pager from the view given to
        // ActivityTransitionLauncher. The black backdrop fades from 0 to 1 over the same 200 ms.
        exitTransition = ActivityTransition.with(intent).enterListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                val animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 0f, 1f).apply {
                    duration = 200
                }
                animator.start()
            }

            override fun onAnimationEnd(animation: Animator) {
            }
        }).to(findViewById<PhotoViewPager>(R.id.viewpage)).duration(200).start(savedInstanceState)
        // The matching 1 to 0 backdrop fade is registered on the exit transition.
        exitTransition?.exitListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                ObjectAnimator.ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 1f, 0f).apply {
                    duration = 200
                }.start()
            }
        })
        // Registers for call start and end so playback can pause during a call; onDestroy removes
        // this registration.
        AroProviderApi.getCallApi()?.addRtcLifecycleCallback(this)
    }

    override fun onStart() {
        super.onStart()
        // Restores the gesture view's default state each time the screen starts.
        findViewById<MNGestureView>(R.id.mnGestureView).setViewDefault()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes unless an RTC call is active; with no call service there is no call.
        // onRtcStart pauses it when a call begins.
        if (AroProviderApi.getCallApi()?.isRtcCallIng(false) != true) {
            Jzvd.goOnPlayOnResume()
        }
    }

    override fun onPause() {
        // Pauses the video before the base class handles pause; onResume resumes it.
        Jzvd.goOnPlayOnPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases every player, including the shared one, before unregistering from the call
        // service.
        Jzvd.releaseAllVideos()
        AroProviderApi.getCallApi()?.removeRtcLifecycleCallback(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Gives the video library a chance to handle back before the activity's own back handling
        // runs.
        Jzvd.backPress()
        super.onBackPressed()
    }

    override fun isUmengStatistics(): Boolean = true

    override fun getContentViewId() = R.layout.activity_media_pager

    companion object {

        /**
         * Item type passed with the delete entry and matched in elseListener.
         */
        private const val TYPE_DEL = 555

        /**
         * Packs the page number, album id, tapped item and full list into the intent, then
         * launches with a transition that starts from view. The list is read back as mData, and
         * detail chooses the starting page.
         */
        fun go(
            mActivity: Activity,
            detail: AlbumDetailBean,
            mPage: Int,
            list: List<AlbumDetailBean>,
            albumId: Long,
            view: View
        ) {
            val intent = Intent(mActivity, MediaPagerActivity::class.java)
            intent.setExtraStatus(mPage)
            intent.setExtraId(albumId)
            intent.setExtraValue(detail)
            intent.setExtraData(list)
            ActivityTransitionLauncher.with(mActivity).from(view).launch(intent)
        }
    }

    /**
     * Called after a successful delete: removes the pending item from the shared list and posts
     * EventPhotoDel with its id. If no item is pending, only the empty check and refresh run. An
     * emptied list closes the page; otherwise the adapter rebuilds its pages from the shorter
     * list.
     */
    override fun renderItemDelete(item: Int) {
        mDelTempItem?.let {
            mData.remove(it)
            EventBusUtils.post(EventPhotoDel(it.id))
        }
        mDelTempItem = null
        if (mData.isEmpty()) {
            // 删除全部相片，退出此页面
            finish()
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows every error as a toast. Only a message equal to the delete-failed string drops the
     * pending delete; other failures keep mDelTempItem set.
     */
    override fun renderFail(msg: String, code: Int) {
        super.renderFail(msg, code)
        ToastUtil.showShort(msg)
        // 删除失败不保留临时存储删除中的数据
        if (TextUtils.equals(StringUtils.getString(R.string.album_delete_failed), msg)) {
            mDelTempItem = null
        }
    }

    /**
     * Runs when the adapter reports a play tap, and acts only when the primary item is the
     * fl_container frame. The thumbnail frame is hidden and the shared player is added, showing
     * the cover and a spinner. Retry, fullscreen and start buttons stay hidden until the download
     * reports back.
     */
    private fun startPlay() {
        LogUtil.e("--------------------------------startPlay")
        val container = adapter?.primaryItem
        if (container != null && container.id == R.id.fl_container) {
            val thumbContainer = container.findViewById<FrameLayout>(R.id.fl_thum)
            thumbContainer.gone()
            (container as FrameLayout).addView(jZVideoPlayer)
            // The item is looked up by the pager's current index in the shared list.
            val bean = mData[findViewById<PhotoViewPager>(R.id.viewpage).currentItem]
            jZVideoPlayer.thumbImageView?.let {
                ImageLoader.with().
                    url(bean.cover_src)
                    .into(it)
            }
            jZVideoPlayer.loadingProgressBar?.visible()
            jZVideoPlayer.mRetryLayout?.gone()
            jZVideoPlayer.fullscreenButton?.gone()
            jZVideoPlayer.startButton?.gone()
            download(bean)
        }
    }

    /**
     * Fetches the video file through DownLoadManager; isRetry is true only from the retry button.
     * Both callbacks check that the player is still attached and the pager still shows this same
     * item. A download that finishes after the user has swiped away changes nothing.
     */
    fun download(albumDetailBean: AlbumDetailBean, isRetry:Boolean = false) {
        DownLoadManager.getInstance().downVideoFile(
            albumDetailBean.src,
            null,
            isRetry,
            {
                // An empty downloaded file is not played and leaves the views as they are.
                if (FileUtils.getFileLength(it) == 0L){
                    return@downVideoFile
                }
                if (jZVideoPlayer.parent != null && mData[findViewById<PhotoViewPager>(R.id.viewpage).currentItem] == albumDetailBean) {
                    val state = jZVideoPlayer.state
                    // Points the player at the local file path and starts it.
                    jZVideoPlayer.setUp(it.path, "", 0)
                        jZVideoPlayer.startVideo()
                }
            },
            {
                // On failure the spinner is replaced by the retry layout, whose click calls
                // download again with isRetry true.
                if (jZVideoPlayer.parent != null && mData[findViewById<PhotoViewPager>(R.id.viewpage).currentItem] == albumDetailBean) {
                    jZVideoPlayer.loadingProgressBar?.gone()
                    jZVideoPlayer.mRetryLayout?.visible()
                }
            }
        )
    }


    override fun initUI() {
        initImmersionBar()
        mPage = intent.getExtraStatus() as Int
        adapter = MediaAdapter(mActivity, mData)
        findViewById<PhotoViewPager>(R.id.viewpage).adapter = adapter
        // Play taps on a page start the shared player there.
        adapter?.setVideoPlayerListener {
            startPlay()
        }
        // Thumbnail taps bring back the close button if a scroll hid it.
        adapter?.setVideoThumbListener {
            if (findViewById<ImageView>(R.id.iv_close).isGone()){
                findViewById<ImageView>(R.id.iv_close)?.visible()
            }
        }
        // Builds the operations dialog for the pressed item. The sender id is set only when a user
        // id is available.
        adapter?.setItemLongClickListener { albumDetailBean: AlbumDetailBean ->
            Mloger.v("setItemLongClickListener Item 为 $albumDetailBean")
            val dialog = MediaOpDialog(this)
                .addSendToFriend()
                .addCollect()
                .addEncryptAlbum()
                .addSave()
            val userId = UserInfoUtils.getInstance().userId
            userId?.run {
                dialog.senderId(this)
            }
            // Items of type 200 get the video settings (source, cover, length). Every other type
            // gets an edit entry plus image settings with size and dimensions.
            if (albumDetailBean.type == 200) {
                dialog.url(albumDetailBean.src)
                    .isVideo(true)
                    .snapshotUrl(albumDetailBean.cover_src)
                    .duration(albumDetailBean.video_len)
            } else {
                dialog.addEdit()
                    .isImage(true)
                    .url(albumDetailBean.src)
                    .size(albumDetailBean.size)
                    .width(albumDetailBean.width)
                    .height(albumDetailBean.height)
            }
            // Delete is added as an extra entry. Choosing it stores the item as pending and asks
            // the presenter to delete it from album id; the result arrives in renderItemDelete or
            // renderFail.
            dialog
                .addItem(ItemCenterList(StringUtils.getString(R.string.txt_del)), TYPE_DEL)
                .elseListener { type ->
                    if (type == TYPE_DEL) {
                        mDelTempItem = albumDetailBean
                        presenter.deleteAlbum(id, entity = albumDetailBean)
                    }
                }
            // The dialog stays hidden during a dismiss drag or while the activity is finishing or
            // destroyed, so a press during a dismiss drag opens nothing.
            if (!isDestroyed && !isFinishing && !mIsSwiping) {
                dialog.show()
            }
        }
        findViewById<PhotoViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Any horizontal scroll hides the close button.
                if (findViewById<ImageView>(R.id.iv_close)?.visibility == View.VISIBLE) {
                    findViewById<ImageView>(R.id.iv_close)?.gone()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // On a real page change, an attached player is taken out of the old page. That
                // page's thumbnail and start icon are shown again, the view is removed and all
                // playback is released, so the next video page starts fresh through startPlay.
                if (position != mCurPosition) {
                    val parent = jZVideoPlayer.parent
                    if (parent != null) {
                        if (parent is FrameLayout) {
                            val container = parent
                            val thumbContainer = container.findViewById<FrameLayout>(R.id.fl_thum)
                            thumbContainer?.visible()
                            val play = container.findViewById<ImageView>(R.id.start)
                            play?.visible()
                            parent.removeView(jZVideoPlayer)
                            Jzvd.releaseAllVideos()
                        }
                    }
                }
                mCurPosition = position
            }

        })

        // A dismiss swipe is allowed on picture pages only at scale 1, so a zoomed photo can be
        // panned. Video pages, and the case with no primary item, always allow it.
        findViewById<MNGestureView>(R.id.mnGestureView).setOnGestureListener(object: MNGestureView.OnCanSwipeListener{
            override fun canSwipe(): Boolean {
                return adapter?.primaryItem?.let {
                    return@let if (it.id == R.id.cl_picture) {
                        (it.findViewById<View>(R.id.pic_photoview) as PhotoView).scale == 1f.toFloat()
                    } else {
                        true
                    }
                } ?: true
            }

        })
        findViewById<MNGestureView>(R.id.mnGestureView).setOnSwipeListener(object : MNGestureView.OnSwipeListener {
            // A completed downward swipe goes through onBackPressed, so the player's back handling
            // runs before closing.
            override fun downSwipe() {
                onBackPressed()
            }

            // Locks horizontal paging for the drag and sets backdrop alpha to 1 - deltaY/500,
            // clamped to 0.3..1. For example, deltaY 250 gives 0.5, deltaY 400 gives 0.2, which is
            // raised to 0.3, and deltaY -100 gives 1.2, which is cut to 1.
            override fun onSwiping(deltaY: Float) {
                findViewById<PhotoViewPager>(R.id.viewpage).setCanScroll(false)
                mIsSwiping = true
                var f = 1 - deltaY / 500
                f = max(f, 0.3f)
                f = min(f, 1f)
                findViewById<View>(R.id.rl_black_bg).alpha = f
            }

            // Ends the drag: paging is unlocked and the backdrop is fully opaque again.
            override fun overSwipe() {
                mIsSwiping = false
                findViewById<PhotoViewPager>(R.id.viewpage).setCanScroll(true)
                findViewById<View>(R.id.rl_black_bg).alpha = 1f
            }

        })

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        // Retries the download for the item on the current page.
        jZVideoPlayer.setOnRereyClickListener {
            LogUtil.e("-------------------------------------------------setOnRereyClickListener")
            download(mData[findViewById<PhotoViewPager>(R.id.viewpage).currentItem], true)
        }

        // The player reports true or false: true shows the close button and false hides it.
        // Visibility is changed only when it differs.
        jZVideoPlayer.setOnWindowClickListener {
            if (it){
                if (findViewById<ImageView>(R.id.iv_close)?.visibility != View.VISIBLE){
                    findViewById<ImageView>(R.id.iv_close)?.visible()
                }
            }else{
                if (findViewById<ImageView>(R.id.iv_close)?.visibility != View.GONE){
                    findViewById<ImageView>(R.id.iv_close)?.gone()
                }
            }
        }

    }

    override fun initEventAndData() {
        // Finds the tapped item's position in the list. An item with id 0 is matched by dbId,
        // others by id. Index 0 and not found (-1) both leave the pager on its first page.
        val bean = intent.getExtraValue() as AlbumDetailBean
        val index = mData.withIndex().find {
            val data = it.value
            if (bean.id == 0L) bean.dbId == data.dbId else bean.id == data.id
        }?.index ?: -1
        if (index > 0) {
            findViewById<PhotoViewPager>(R.id.viewpage).currentItem = index
        }
    }

    override fun onRtcStart() {
        // Pauses playback when a call starts; onResume checks the same call state before resuming.
        Jzvd.goOnPlayOnPause()
    }

    override fun onRtcEnd() {
    }

    override fun finish() {
        // Replaces the default close animation with a fade on every finish, including the close
        // button and an emptied list.
        super.finish()
        overridePendingTransition(R.anim.picture_anim_fade_in, R.anim.picture_anim_fade_out)
    }
}
