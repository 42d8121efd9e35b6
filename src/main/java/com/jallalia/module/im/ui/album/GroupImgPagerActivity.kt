/*
 * Shows every image from the albums passed at launch in one full-screen pager, with the current
 * image's uploader avatar, name and time below it. go() puts the group id, the tapped image and
 * the album list into the intent, and a shared-element transition grows the pager from the tapped
 * view. initUI flattens the albums into mDatas, opens the pager at the tapped image, and wires
 * save, forward, delete and a vertical dismiss gesture. Forward and delete go through mViewModel,
 * and initObserve reacts to their results. mCurPosition is the index that every action reads.
 */
package com.jallalia.module.im.ui.album

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.extraData
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.imageload.loadAvatar
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ActivityTransitionLauncher
import com.kogitune.activity_transition.ExitActivityTransition
import com.luck.picture.lib.photoview.PhotoView

class GroupImgPagerActivity : BaseActivity() {
    /**
     * Created in initUI; canSwipe asks it for the page currently shown.
     */
    private var adapter: BigGroupAlbumAdapter? = null
    private var exitTransition: ExitActivityTransition? = null
    /**
     * Index into mDatas of the visible page, kept in step by onPageSelected; save, forward and
     * delete all act on mDatas at this index.
     */
    private var mCurPosition: Int = 0
    /**
     * All images of all albums in mParentData, appended album by album in initUI; this is the
     * adapter's list, so removals here must be followed by notifyDataSetChanged.
     */
    private val mDatas: ArrayList<BeanImg> = arrayListOf()
    /**
     * Read from the intent on first use; the cast relies on go() having stored a list of
     * BeanGroupAlbum.
     */
    private val mParentData: MutableList<BeanGroupAlbum> by lazy {
        intent.extraData as MutableList<BeanGroupAlbum>
    }
    private val mGroupId: Long by lazy {
        intent.extraId as Long
    }
    private val mViewModel: ChatGroupImageViewModel by viewModels()

    private var mIsSwiping: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // While the 200 ms enter transition runs from the launching view to the pager, the black
        // background fades from transparent to opaque; the returned exit transition gets the
        // reverse fade below.
        exitTransition = ActivityTransition.with(intent)
            .enterListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    val anim: ObjectAnimator =
                        ObjectAnimator.ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 0f, 1f)
                    anim.setDuration(200)
                    anim.start()
                }

                override fun onAnimationEnd(animator: Animator) {
                }
            }).to(findViewById(R.id.viewpage)).duration(200).start(savedInstanceState)
        exitTransition?.exitListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                val anim: ObjectAnimator =
                    ObjectAnimator.ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 1f, 0f)
                anim.setDuration(200)
                anim.start()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        findViewById<MNGestureView>(R.id.mnGestureView).setViewDefault()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_album_pager
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    override fun initUI() {
        initImmersionBar()
        // Hides delete up front for users without album permission; delAlbum checks again because
        // the permission may be lost while the screen is open.
        if (!IMGroupManager.getInstance().hasAlbumOperationPermission(mGroupId)) {
            findViewById<TextView>(R.id.iv_delete).gone()
        }
        mParentData.forEach {
            mDatas.addAll(it.images)
        }
        val imageInfo: BeanImg = intent.extraValue as BeanImg
        adapter = BigGroupAlbumAdapter(mActivity, mDatas)
        findViewById<PhotoViewPager>(R.id.viewpage).adapter = adapter
        // Matches by server id, or by dbId when the tapped image's id is 0; if nothing matches,
        // position stays -1, the pager stays on page 0 and the title is left unset.
        var position = -1
        for ((i, data) in mDatas.withIndex()) {
            val condition = if (imageInfo.id == 0L) {
                imageInfo.dbId == data.dbId
            } else {
                imageInfo.id == data.id
            }
            if (condition) {
                position = i
                break

            }
        }
        if (position >= 0) {
            findViewById<PhotoViewPager>(R.id.viewpage).currentItem = position
            mCurPosition = position
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("${mCurPosition + 1}/${mDatas.size}")
        }
        setUserData(imageInfo)
        findViewById<TextView>(R.id.iv_share).setOnClickListener { forward() }
        findViewById<TextView>(R.id.iv_save).setOnClickListener {
            // Saves only the image on the visible page.
            AlbumUtils.save(this, arrayListOf(mDatas[mCurPosition]))
        }
        findViewById<TextView>(R.id.iv_delete).setOnClickListener {
            delAlbum()
        }

        findViewById<PhotoViewPager>(R.id.viewpage).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mCurPosition = position
                findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("${mCurPosition + 1}/${mDatas.size}")
                setUserData(mDatas[position])
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Pages whose primary view is not the picture layout always allow the vertical swipe.
        findViewById<MNGestureView>(R.id.mnGestureView).setOnGestureListener(object :
            MNGestureView.OnCanSwipeListener {
            override fun canSwipe(): Boolean { //可以上下滑动的条件是图片是默认缩放比例（即未被放大）
                val currentShowView: View? = adapter?.getPrimaryItem()
                return if (currentShowView != null && currentShowView.id == R.id.cl_picture) {
                    val photoView = currentShowView.findViewById<PhotoView>(R.id.pic_photoview)
                    photoView.scale == 1.0f
                } else {
                    true
                }
            }
        })
        findViewById<MNGestureView>(R.id.mnGestureView).setOnSwipeListener(object :
            MNGestureView.OnSwipeListener {
            override fun downSwipe() {
                onBackPressed()
            }

            // Paging is turned off so a vertical drag cannot also flip pages. Alpha falls linearly
            // with drag distance and is held within 0.3 to 1, e.g. offsetY 200 gives 0.6, 400
            // gives 0.2 which becomes 0.3, and a negative offset gives above 1 which becomes 1.
            override fun onSwiping(offsetY: Float) {
                findViewById<PhotoViewPager>(R.id.viewpage).canScroll = false
                mIsSwiping = true
                var alpha: Float = 1 - offsetY / 500
                if (alpha < 0.3f)
                    alpha = 0.3f
                if (alpha > 1)
                    alpha = 1f
                findViewById<View>(R.id.rl_black_bg).alpha = alpha
                findViewById<ConstraintLayout>(R.id.cl_bottom).alpha = alpha
                findViewById<CusActionBar>(R.id.cusActionBar).alpha = alpha
            }

            // Gesture ended without dismissing: paging is turned back on and the background
            // returns to full opacity.
            override fun overSwipe() {
                mIsSwiping = false
                findViewById<PhotoViewPager>(R.id.viewpage).canScroll = true
                findViewById<View>(R.id.rl_black_bg).alpha = 1f
            }
        })
    }

    /**
     * Sends the album holding the current image and that image's id to checkPhotosExist; the
     * outcome arrives through forwardState in initObserve.
     */
    private fun forward() {
        val albumIds = mutableSetOf<Long>()
        mParentData.find { it.images.contains(mDatas[mCurPosition]) }
            ?.let { albumIds.add(it.albumId) }
        mViewModel.checkPhotosExist(mGroupId, albumIds, arrayListOf(mDatas[mCurPosition].id))
    }

    /**
     * Group owners and managers may delete any image; other users may delete only when every album
     * in albumIds has their user id. If the image is in no album, albumIds is empty, containsAll
     * returns true and the dialog still opens.
     */
    private fun delAlbum() {
        if (!IMGroupManager.getInstance().hasAlbumOperationPermission(mGroupId)) {
            ToastUtil.showShort(R.string.im_sg_close_manager_authority)
            findViewById<TextView>(R.id.iv_delete).gone()
            return
        }
        val albumIds = mutableSetOf<Long>()
        mParentData.find { it.images.contains(mDatas[mCurPosition]) }
            ?.let { albumIds.add(it.albumId) }
        if (!checkAuthority()) {
            val myImg = mParentData.filter { it.userId == UserInfoUtils.getInstance().userId }
                .map { it.albumId }
            if (myImg.containsAll(albumIds)) {
                showConfirmDialog(albumIds)
            } else {
                ToastUtil.showShort(getString(R.string.im_only_allow_delete_you_upload_img))
            }
        } else {
            showConfirmDialog(albumIds)
        }
    }

    /**
     * Nothing is deleted until the user confirms; the request names the current image, its album
     * ids and its image id, and the result comes back through deleteState.
     */
    private fun showConfirmDialog(headList: Set<Long>) {
        ConfirmCancelDialog().setTitle(getString(R.string.im_delete_hint_content))
            .setConfirmListener {
                mViewModel.deleteAlbum(
                    mGroupId, arrayListOf(mDatas[mCurPosition]),
                    headList,
                    arrayListOf(mDatas[mCurPosition].id)
                )
            }.show(this)
    }

    private fun checkAuthority(): Boolean {
        return IMGroupManager.getInstance()
            .isGroupOwnerOrManger(mGroupId, IMUserInfo.getInstance().userId)
    }

    override fun initEventAndData() {
    }

    companion object {
        /**
         * Stores the three extras that the lazy fields and initUI read, then launches with a
         * transition that starts from the given view.
         */
        fun go(mActivity: Activity, groupId: Long, it: BeanImg, list: List<BeanGroupAlbum>, view: View) {
            val intent = Intent(mActivity, GroupImgPagerActivity::class.java).apply {
                extraId = groupId
                extraValue = it
                extraData = list
            }
            ActivityTransitionLauncher.with(mActivity).from(view).launch(intent)
        }
    }

    /**
     * Replaces the default close animation with a fade.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.picture_anim_fade_in, R.anim.picture_anim_fade_out)
    }

    /**
     * Looks up the album holding the image once per field; if no album holds it, the avatar gets a
     * null source and the name and date become empty.
     */
    private fun setUserData(beanImg: BeanImg) {
        val userIcon =
            mParentData.find { it.images.contains(beanImg) }?.userIcon
        loadAvatar(userIcon, findViewById<AppCompatImageView>(R.id.iv_avatar))
        findViewById<AppCompatTextView>(R.id.tv_name).text =
            mParentData.find { it.images.contains(beanImg) }?.userName
        findViewById<AppCompatTextView>(R.id.tv_date).text =
            mParentData.find { it.images.contains(beanImg) }?.createTime
    }


    override fun initObserve() {
        super.initObserve()
        // An empty result is ignored. Otherwise an EventAlbumDel is posted, the returned entries
        // are removed from mDatas, and the screen closes when none are left. If images remain, the
        // position is clamped to the new end, e.g. deleting page 5 of 5 leaves 4 images and moves
        // to index 3.
        observe(mViewModel.deleteState) { ids ->
            if (ids.isNotEmpty()) {
                EventBusUtils.post(EventAlbumDel(ids))
                for (i in ids)
                    mDatas.remove(i)
                if (mDatas.isEmpty()) {
                    finish()
                } else {
                    adapter?.notifyDataSetChanged()
                    mCurPosition = mCurPosition.coerceAtMost(mDatas.size - 1)
                    findViewById<PhotoViewPager>(R.id.viewpage).currentItem = mCurPosition
                    findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("${mCurPosition + 1}/${mDatas.size}")
                    setUserData(mDatas[mCurPosition])
                }
            }
        }
        // Code 200 opens the forward dialog for the current image; 402 posts a refresh event and
        // closes the screen; any other code is ignored.
        observe(mViewModel.forwardState) { code ->
            when (code) {
                200 -> {
                    AlbumUtils.showForwarDialog(this, arrayListOf(mDatas[mCurPosition]))
                }
                402 -> {
                    EventBusUtils.post(EventAlbumRefresh(true))
                    finish()
                }
            }
        }
    }
}
