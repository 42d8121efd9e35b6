/*
 * Shows a swipeable full-screen pager of images and videos of type T, where subclasses supply the
 * page adapter and optional hooks for the long-press dialog, looping and start position. One
 * MoGSYDetailVideoPlayer is shared by all pages. startPlay detaches it from its old parent, adds
 * it to the current video page, sets a thumbnail and calls download, which calls play to set the
 * URL and start. Selecting a different page detaches the player and releases all videos. Seek
 * options are appended to the GSYVideoManager singleton's option list and removed again in
 * onDestroy, and a running RTC call blocks or pauses playback.
 */
package com.jallalia.im.widgets.activity.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jallalia.im.R
import com.jallalia.im.widgets.adapter.BaseMediaDetailAdapter
import com.jallalia.im.widgets.widgets.gsy.MoGSYDetailVideoPlayer
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.bean.BaseBeanMedia
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.down.file.DownLoadManager
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.isGone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.rewrite.DomainRewriter
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ExitActivityTransition
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.mars.xlog.Mloger

import java.io.File
import java.text.DecimalFormat

/**
 * Implements the RTC lifecycle callback so a starting call pauses video; it is registered in
 * onCreate and unregistered in onDestroy.
 */
abstract class BaseMediaDetailActivity<T : BaseBeanMedia> : BaseActivity(), ICallProvider.RtcLifecycleCallback {

    /**
     * Dismissed on configuration change; nothing in this class assigns it.
     */
    protected var dialog: BaseNiceDialog? = null
    /**
     * The same list instance is handed to the adapter and is indexed by the pager's currentItem,
     * so its order must match the pages.
     */
    protected val datas = mutableListOf<T>()
    protected var adapter: BaseMediaDetailAdapter<T>? = null
    /**
     * A single player view that moves between pages; a view can have only one parent, so it is
     * always removed before being added elsewhere.
     */
    protected var mVideoPlayer: MoGSYDetailVideoPlayer? = null
    /**
     * Read only once, in initViewPager, so changing it later does not reach the adapter.
     */
    protected var collect = false
    private var exitTransition: ExitActivityTransition? = null
    /**
     * The last selected page, used to tell a real page change from a repeated selection of the
     * same page.
     */
    protected var mCurPosition = 0
    /**
     * Read in initPlayer and again on every onPrepared, so setSilence affects the next prepared
     * video even if called after initPlayer.
     */
    private var isSilence = false
    private var isPause: Boolean = false
    private var isPlay: Boolean = false
    /**
     * Set false while a dismiss drag is in progress and true again when it ends.
     */
    protected var isShow = true

    protected fun setSilence(isSilence: Boolean) {
        this.isSilence = isSilence
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtils.setPortrait(this)
        Debuger.enable()
        // The extra defaults to true; when it is false no enter transition runs and exitTransition
        // stays null.
        if (intent.getBooleanExtra("isAnim", true)) {
            exitTransition = ActivityTransition.with(intent)
                .enterListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // Fades the black background in over 200 ms, the same length as the 200 ms
                        // enter transition.
                        ObjectAnimator.ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 0f, 1f).apply {
                            duration = 200
                            start()
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }
                })
                .to(findViewById<PhotoViewPager>(R.id.viewpage))
                .duration(200)
                .start(savedInstanceState)
            // Hides the black background as soon as the exit animation starts.
            exitTransition?.exitListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    findViewById<View>(R.id.rl_black_bg).visibility = View.GONE
                }
            })
        }

        // Paired with removeRtcLifecycleCallback in onDestroy; if no call API exists, nothing is
        // registered.
        AroProviderApi.getCallApi()?.addRtcLifecycleCallback(this)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_chat_image_and_video
    }

    override fun initUI() {
        initImmersionBar()
        findViewById<ImageView>(R.id.bt_menu).gone()
        // The player is built before the pager because the adapter's video listener calls
        // startPlay, which does nothing while mVideoPlayer is null.
        initPlayer()
        initViewPager()
        initGestureView()
    }

    /**
     * Removes entries by name only, so options added by other code stay in the shared singleton
     * list; without this, each opened screen would leave another pair behind.
     */
    private fun clearIjkOption() {
        // drop the seek options added in initPlayer
        GSYVideoManager.instance().optionModelList?.removeAll {
            it.name == "enable-accurate-seek" || it.name == "seek-at-start"
        }
    }

    private fun initPlayer() {
        // Applied to whatever player manager exists now; onPrepared applies the same volume again
        // once a stream is ready.
        GSYVideoManager.instance()?.curPlayerManager?.setVolume(if (isSilence) 0f else 1f, if (isSilence) 0f else 1f)

        // Keeps an existing non-empty option list so its options survive and the two seek options
        // are appended; a null or empty list is replaced by a new one.
        val list: MutableList<VideoOptionModel> = GSYVideoManager.instance().optionModelList.let {
            if (it.isNullOrEmpty()) mutableListOf() else it
        }
        val enable = VideoOptionModel(4, "enable-accurate-seek", 1)
        // Values of zero or below become 0, and the Long is narrowed to Int, e.g. 5000L gives
        // 5000.
        var progress = if (getStartProgress() > 0L) getStartProgress().toInt() else 0
        val seekTime = VideoOptionModel(4, "seek-at-start", progress)
        list.add(enable)
        list.add(seekTime)
        GSYVideoManager.instance().setOptionModelList(list)

        mVideoPlayer = MoGSYDetailVideoPlayer(this)
        mVideoPlayer?.apply {
            setIsTouchWiget(false)
            setAutoFullWithSize(false)
            setShowFullAnimation(false)
            setReleaseWhenLossAudio(false)
            setLooping(isNeedLooping())
            // Serial play is enabled only if some video was already playing when this player was
            // created.
            setSerialPlay(GSYVideoManager.instance().isPlaying())
            // The player reports whether its UI is shown, and the close button follows that:
            // visible for true, gone for false.
            setUiChangeListener {
                if (it) {
                    this@BaseMediaDetailActivity.findViewById<ImageView>(R.id.iv_close).visible()
                } else {
                    this@BaseMediaDetailActivity.findViewById<ImageView>(R.id.iv_close).gone()
                }
            }
            // Long-pressing the thumbnail opens the dialog for the item at the pager's current
            // position, not necessarily the item the thumbnail came from.
            thumbImageViewLayout?.setOnLongClickListener {
                showDialog(datas[this@BaseMediaDetailActivity.findViewById<PhotoViewPager>(R.id.viewpage).currentItem])
                true
            }
            setVideoAllCallBack(object : GSYSampleCallBack() {

                // After preparing, the volume is applied again and default scaling is forced, then
                // all controls are hidden so only the video shows.
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    GSYVideoManager.instance()?.curPlayerManager?.setVolume(if (isSilence) 0f else 1f, if (isSilence) 0f else 1f)
                    GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
                    mVideoPlayer?.hideAllWidgets()
                }


            })

        }
    }


    private fun initViewPager() {
        // onPageScrolled later replaces this name with "img" plus the position.
        findViewById<PhotoViewPager>(R.id.viewpage).transitionName = TRANSIT_PIC

        adapter = getMediaAdapter(mActivity, datas)
        if (collect) {
            adapter?.setCollect()
        }
        findViewById<PhotoViewPager>(R.id.viewpage).adapter = adapter
        // The adapter calls startPlay through this listener, and long presses on video pages open
        // the same dialog as the player's own long press.
        adapter?.setVideoPlayerListener {
            startPlay()
        }
        adapter?.setVideoLongClickListener {
            showDialog(it)
        }
        viewPagerAddListener()
    }

    abstract fun getMediaAdapter(activity: Activity, datas: List<T>): BaseMediaDetailAdapter<T>

    open fun showDialog(messageMedia: T) {
    }

    private fun initGestureView() {
        // Blocks swipe-to-dismiss while a picture page is zoomed in; both scales are rounded to
        // three decimals first, so 1.0004 against 1.0001 ("1.000" and "1.000") still allows
        // swiping, while 1.0006 ("1.001") blocks it.
        findViewById<MNGestureView>(R.id.mnGestureView).setOnGestureListener(object : MNGestureView.OnCanSwipeListener {
            override fun canSwipe(): Boolean {
                var canSwipe = true
                val primaryItem = adapter?.getPrimaryItem()
                // With no primary page yet, swiping is allowed.
                if (primaryItem == null) return canSwipe
                // Only pages whose root id is cl_picture are checked, so video pages always allow
                // swiping.
                if (primaryItem.id == R.id.cl_picture) {
                    val subsamplingScaleImageView = primaryItem.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
                    val currentScale = DecimalFormat("#.000").format(subsamplingScaleImageView.scale)
                    val minScale = DecimalFormat("#.000").format(subsamplingScaleImageView.minScale)
                    if (DecimalFormat("#.000").parse(currentScale)!!.toDouble() > DecimalFormat("#.000").parse(minScale)!!.toDouble()) {
                        return false
                    }
                }
                return canSwipe
            }
        })
        findViewById<MNGestureView>(R.id.mnGestureView).setOnSwipeListener(object : MNGestureView.OnSwipeListener {
            // A completed downward swipe closes the screen the same way as the back button.
            override fun downSwipe() {
                onBackPressed()
            }

            override fun onSwiping(deltaY: Float) {
                // Horizontal paging is turned off during the vertical drag and turned back on in
                // overSwipe.
                findViewById<PhotoViewPager>(R.id.viewpage).setCanScroll(false)
                // Background alpha falls with the drag and is clamped to 0.3..1: deltaY 250 gives
                // 0.5, 400 gives 0.2 and is raised to 0.3, and -100 gives 1.2 and is lowered to 1.
                var alpha = (1 - deltaY / 500)
                if (alpha < 0.3) {
                    alpha = 0.3f
                }
                if (alpha > 1) {
                    alpha = 1f
                }
                isShow = false
                findViewById<View>(R.id.rl_black_bg).alpha = alpha
            }

            override fun overSwipe() {
                findViewById<PhotoViewPager>(R.id.viewpage).setCanScroll(true)
                findViewById<View>(R.id.rl_black_bg).alpha = 1f
                isShow = true
            }
        })
    }

    override fun initEventAndData() {
        // Waits for the first layout so the adapter has a primary page before startPlay runs; the
        // listener removes itself, so this fires only once.
        findViewById<PhotoViewPager>(R.id.viewpage).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                startPlay()
                findViewById<PhotoViewPager>(R.id.viewpage).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val callApi = AroProviderApi.getCallApi()
        // Video resumes unless an RTC call is running; with no call API there is no call.
        if (callApi?.isRtcCallIng(false) != true) {
            mVideoPlayer?.currentPlayer?.onVideoResume()
        }
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        // Paused unconditionally; onResume resumes only when no RTC call is active.
        mVideoPlayer?.currentPlayer?.onVideoPause()
        isPause = true
    }

    override fun onStop() {
        super.onStop()
        findViewById<MNGestureView>(R.id.mnGestureView).resume()
    }

    override fun onBackPressed() {
        finish()
        // Replaces the default close animation with a fade.
        overridePendingTransition(R.anim.base_anim_fade_in, R.anim.base_anim_fade_out)
    }

    override fun onDestroy() {
        // Options and player are cleared before super.onDestroy, and the callback registered in
        // onCreate is removed here.
        clearIjkOption()
        mVideoPlayer?.currentPlayer?.release()
        AroProviderApi.getCallApi()?.removeRtcLifecycleCallback(this)
        super.onDestroy()
    }

    /**
     * Uses adapter and mVideoPlayer, so these listeners are attached only if initUI has already
     * created them.
     */
    override fun initViewClick() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // Tapping a video thumbnail brings the close button back if a page scroll hid it.
        adapter?.setVideoThumbListener {
            if (findViewById<ImageView>(R.id.iv_close).isGone()) {
                val ivClose = findViewById<ImageView>(R.id.iv_close)
                ivClose?.visible()
            }
        }
        // A long press on the player opens the dialog for the item at the current pager position.
        mVideoPlayer?.container?.setOnLongClickListener {
            showDialog(datas[findViewById<PhotoViewPager>(R.id.viewpage).currentItem])
            true
        }
    }

    protected fun collect() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The adapter is told about the new configuration, and an open dialog is closed rather
        // than carried across it.
        adapter?.onConfigurationChanged(newConfig)
        dialog?.dismiss()
    }

    /**
     * Subclasses that override this without calling super lose the release of the video on page
     * change.
     */
    protected open fun viewPagerAddListener() {
        findViewById<PhotoViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Any scroll hides the close button; it returns through the UI change listener or
                // a thumbnail tap.
                if (findViewById<ImageView>(R.id.iv_close)?.visibility == View.VISIBLE) {
                    findViewById<ImageView>(R.id.iv_close)?.gone()
                }
                findViewById<PhotoViewPager>(R.id.viewpage).transitionName = "img" + position
            }

            override fun onPageSelected(position: Int) {
                Mloger.e("----------------------------onPageSelected----position==$position")
                Mloger.d("详情页选择的图片地址（$position） : ${if (position < datas.size) datas[position].media else "data empty"}")
                // Only a real page change within the bounds of datas releases the video; selecting
                // the same page again keeps it playing.
                if (position != mCurPosition) {
                    if (datas.size > position) {
                        //如果页面切换了，那么释放视频
                        var parent = mVideoPlayer?.parent
                        if (parent != null) {
                            // startPlay adds the player only to a FrameLayout page, so its parent
                            // is cast to FrameLayout.
                            val frameLayout: FrameLayout = parent as FrameLayout
                            // Shows the old page's thumbnail overlay again, which startPlay had
                            // hidden.
                            frameLayout.findViewById<FrameLayout>(R.id.fl_thum).visible()
                            if (mVideoPlayer != null) {
                                frameLayout.removeView(mVideoPlayer)
                            }
                            GSYVideoManager.releaseAllVideos()
                        }
                    }
                }
                mCurPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    protected open fun onImageClickListener() {
    }

    protected fun addFavorite(senderId: Long, content: String, type: Int, msgId: Long) {
        // Does nothing when the IM cache provider is unavailable.
        AroProviderUtils.getInstance().getIMCache()?.addFavorite(senderId, content, type, msgId)
    }

    open fun isNeedLooping(): Boolean {
        return true
    }

    open fun getStartProgress(): Long {
        return 0L
    }

    protected open fun startPlay() {
        Mloger.d("--------------------播放视频")
        val currentView: View? = adapter?.primaryItem
        // Only video pages, whose root id is fl_container, get the player; image pages return
        // here.
        if (currentView == null || currentView.id != R.id.fl_container) {
            return
        }
        if (mVideoPlayer != null) {
            val rtcApi = AroProviderApi.getCallApi()
            // No playback starts while an RTC call is active.
            if (rtcApi != null && rtcApi.isRtcCallIng()) {
                return
            }
            currentView?.findViewById<FrameLayout>(R.id.fl_thum)?.gone()
            val parent = mVideoPlayer?.parent
            if (parent != null && parent is ViewGroup) {
                parent.removeView(mVideoPlayer)
            }
            if (currentView is FrameLayout) {
                // -1 by -1 is MATCH_PARENT in both directions, so the player fills the page.
                currentView.addView(mVideoPlayer, FrameLayout.LayoutParams(-1, -1))
            }
            // The item is looked up by the pager's current position, which must match the primary
            // page checked above.
            val imBeanMessageMedia = datas[findViewById<PhotoViewPager>(R.id.viewpage).currentItem]
            val lMedia: Any? = imBeanMessageMedia.media
            // Despite its name, this view becomes the player's thumbnail; for both bean types it
            // loads imagePath.
            val startButton = ImageView(this)
            startButton.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (lMedia is BeanGalleryImage) {
                ImageLoader.with().url(lMedia.imagePath).into(startButton)
            } else if (lMedia is BeanGalleryVideo) {
                ImageLoader.with().url(lMedia.imagePath).into(startButton)
            }
            mVideoPlayer?.thumbImageView = startButton
            download(imBeanMessageMedia, currentView)
        }
    }

    /**
     * The default plays a video straight from its videoPath and does nothing for other media;
     * subclasses can override it to fetch first.
     */
    protected open fun download(imBeanMessageMedia: T, view: View? = null, isRetry: Boolean = false) {
        val lMedia: Any? = imBeanMessageMedia.media
        if (lMedia is BeanGalleryVideo) {
            play(imBeanMessageMedia, view, lMedia.videoPath)
        }
    }

    abstract fun getRelateId(imBeanMessageMedia: T): Long?

    protected open fun play(imBeanMessageMedia: T, view: View? = null, path: String) {
        LogUtils.d("play -----------------------------------${path}")
        // A late call is dropped if the player has been detached (the page changed) or the item is
        // no longer the one on screen.
        if (mVideoPlayer?.parent == null) {
            return
        }
        val currentView = datas[findViewById<PhotoViewPager>(R.id.viewpage).currentItem]
        if (imBeanMessageMedia != currentView) {
            return
        }
        view?.findViewById<ImageView>(R.id.iv_blur)?.gone()
        // The URL is passed through DomainRewriter before playback, and both old and new paths are
        // logged.
        val newPath = DomainRewriter.replaceOssDomain(path)
        Mloger.d("video down oldPath:$path newPath:$newPath")
        // The true argument lets GSY cache the video while it plays, which is what downVideo later
        // looks for.
        mVideoPlayer?.setUp(newPath, true, "")
        mVideoPlayer?.startPlayLogic()
    }

    protected fun downVideo(videoPath: String, chatId: Long?) {
        val httpProxyCacheServer = ProxyCacheManager.getProxy(mActivity, null)
        val proxyUrl = httpProxyCacheServer.getProxyUrl(videoPath).replace("file:///", "")
        Mloger.d("-----------------------------------$proxyUrl")
        // If the cached copy is already on disk, it is saved directly and no download starts.
        if (FileUtils.isFileExists(proxyUrl)) {
            val file = com.jallalia.utlis.FileUtils.getFileByPath(proxyUrl)
            saveVideoFile(file)
            return
        }
        DownLoadManager.getInstance().downVideoFile(videoPath, chatId, false, {
            // A zero-length download is ignored without any message.
            if (com.jallalia.utlis.FileUtils.getFileLength(it) == 0L) return@downVideoFile
            saveVideoFile(it)
        }, {
        })
    }

    private fun saveVideoFile(it: File) {
        // The copy is named by the current time in milliseconds with an .mp4 extension inside the
        // video save directory.
        val newPath7 = SDCacheHelper.getInstance().saveVideoPath + "/" + System.currentTimeMillis() + ".mp4"
        com.jallalia.utlis.FileUtils.copyFile(it.path, newPath7)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(File(newPath7))
        intent.data = uri
        // Notifies the gallery through ImageUtils so the copied file becomes visible there.
        ImageUtils.sendBroadcastGalleryUp(mActivity, File(newPath7))
        val string = getString(R.string.im_save_in_directory, SDCacheHelper.getInstance().saveImagePath)
        ToastUtil.showShort(string)
    }

    protected fun forward(lMedia: BeanGalleryVideo) {
        if (!TextUtils.isEmpty(lMedia.videoPath) && (lMedia.videoPath.contains("http://") || lMedia.videoPath.contains("https://"))) {
            AroProviderUtils.getInstance()?.getIMCache()?.forwardVideo(getMActivity(), lMedia)
        } else {
            ToastUtil.showShort(getString(R.string.im_transfer_failed))
        }
    }

    override fun onRtcStart() {
        // Pauses only if the shared manager reports playback.
        if (GSYVideoManager.instance().isPlaying) {
            mVideoPlayer?.currentPlayer?.onVideoPause()
        }
    }

    override fun onRtcEnd() {
    }

    companion object {
        const val TRANSIT_PIC = "picture"
    }

}
