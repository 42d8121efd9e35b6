/*
 * Shows a group's photo album as grouped images in a three-column grid. Users can batch-select
 * images to forward, save or delete, or pick new images to upload. Clicks call into an
 * activity-scoped view model, and its observed streams (photo list, upload, forward and delete
 * states) update the view in turn. mDatas is the same list the adapter holds, so it is edited in
 * place and then notified. EventBus subscriptions bring album delete and refresh events into the
 * same list, and IMGroupManager permission checks decide whether add and delete are offered.
 */
package com.jallalia.module.im.ui.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatGroupImageAdapter
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPicker

import kotlinx.android.synthetic.main.fragment_chat_group_image.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatGroupImageFragment : BaseFragment() {

    private val args by navArgs<ChatGroupImageFragmentArgs>()
    /**
     * Scoped to the host activity, so the same instance is shared with other fragments of that
     * activity, including the upload fragment reached from onActivityResult.
     */
    private val mViewModel by activityViewModels<ChatGroupImageViewModel>()

    //群组id
    var mChatId: Long = 0

    //adapter
    private lateinit var mAdapter: ChatGroupImageAdapter

    // 数据
    private var mDatas: MutableList<BeanGroupAlbum> = mutableListOf()

    /**
     * Created in initUI on sticky_layout; the photoDatas observer and notifyItemDel call
     * showEmpty/restore on it, so it must exist before data arrives.
     */
    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId(): Int {
        return R.layout.fragment_chat_group_image
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and unregistered in onDetach, so the two @Subscribe handlers below only
        // run while the fragment is attached.
        EventBusUtils.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusUtils.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the answer comes back through uploadState, where 200 opens the
        // picker and 402 finishes the activity.
        mViewModel.setUploadState()
    }

    override fun initUI() {
        super.initUI()
        mChatId = args.groupId
        // The adapter is given the mDatas instance itself, so clearing and refilling mDatas
        // followed by notifyDataSetChanged is what redraws the grid.
        mAdapter = ChatGroupImageAdapter(mActivity, mDatas)
        mLoadViewHelper = LoadViewHelper(sticky_layout)
        mLoadViewHelper.setImageEmpty(
            R.drawable.grouo_no_photo,
            getString(R.string.im_no_group_album_img)
        )

        val layoutManager = GroupedGridLayoutManager(
            requireContext(),
            3, mAdapter
        )
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter

        // Initial load; the result arrives in the photoDatas observer, which replaces mDatas.
        mViewModel.albumList(mChatId)

        //点击查看大图
        mAdapter.setItemClickListener { beanImg, view ->
            GroupImgPagerActivity.go(
                mActivity, mChatId, beanImg,
                mDatas, view
            )
        }

        // select(true/false) reports entering or leaving selection mode, and isSelect reports the
        // selected count, which becomes the title.
        mAdapter.setCallBack(object : ChatGroupImageAdapter.AlbumCallBack {
            //是否选择图片
            override fun select(b: Boolean) {

                if (b) {
                    // Title starts at zero on entering selection mode; isSelect replaces it as
                    // images are ticked.
                    cusActionBar.setTitleText(getString(R.string.im_has_select_0_img))
                    //显示可操作按钮
                    showSelect()
                    //取消和全选显示
                    toSelect()
                } else {
                    //底部弹窗隐藏
                    showNormal()
                    cusActionBar.setTitleText(getString(R.string.im_group_album))
                }
            }

            //选择的照片数量变化
            override fun isSelect(select: Int) {
                cusActionBar.setTitleText(getString(R.string.im_has_select_x_img, select))
            }

        })

        fl_add.setOnClickListener {
            // Permission is checked again at click time; if it has been lost, the button is hidden
            // instead of opening the picker.
            if (IMGroupManager.getInstance().hasAlbumOperationPermission(mChatId)) {
                PermissionHelper.requestAlbumPermission {
                    openAlbum()
                }
            } else {
                ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                fl_add.gone()
            }

        }

        // Leaves selection mode: clears the adapter flag, brings back the back icon and puts
        // tv_select back to its batch-select label.
        tv_cancel.setOnClickListener {
            mAdapter.setSelect(false)
            cusActionBar.setBackDrawable(R.drawable.nav_icon_back_black)
            cusActionBar.setBackText("")
            tv_select.text = getString(R.string.im_batch_select)
            cusActionBar.setTitleText(getString(R.string.im_group_album))
            tv_cancel.text = ""
        }

        tv_select.setOnClickListener {
            // The same button means "batch" outside selection mode and "select all" inside it;
            // changeMenuVisible tells the two apart by ll_menu visibility.
            changeMenuVisible()
        }

        iv_share.setOnClickListener {
            if (!isSelectPhoto()) return@setOnClickListener
            // Forwarding is capped at 12 picks; with 13 selected the toast shows and nothing is
            // sent.
            if (mAdapter.getPicker().size > 12) {
                val string = getString(R.string.im_most_12_once_time)
                ToastUtil.showShort(string)
                return@setOnClickListener
            }

            forward()

        }

        iv_save.setOnClickListener {
            if (!isSelectPhoto()) return@setOnClickListener
            AlbumUtils.save(requireContext(), mAdapter.getPicker())
        }

        iv_delete.setOnClickListener {
            // Only the group-level permission is checked here; delMsg further limits non-managers
            // to albums they uploaded.
            if (IMGroupManager.getInstance().hasAlbumOperationPermission(mChatId)) {
                if (!isSelectPhoto()) return@setOnClickListener
                delMsg()
            } else {
                ToastUtil.showShort(R.string.im_sg_close_manager_authority)
                iv_delete.gone()
            }

        }

    }

    /**
     * 是否选择照片
     */
    private fun isSelectPhoto(): Boolean {
        // An empty picker shows a toast and returns false, so share, save and delete stop before
        // acting.
        if (mAdapter.getPicker().size <= 0) {
            val string = getString(R.string.im_please_select_img_first)
            ToastUtil.showShort(string)
            return false
        }
        return true
    }

    override fun initEventAndData() {

        // Only codes 200 and 402 are acted on; any other value is ignored.
        observe(mViewModel.uploadState) {
            when (it) {
                200 -> openAlbum()
                402 -> mActivity.finish()
                else -> {
                }
            }
        }

        observe(mViewModel.forwardState) {
            when (it) {
                // 200 follows checkPhotosExist and opens the forward dialog with the current
                // picks; 402 reloads the album list instead.
                200 -> AlbumUtils.showForwarDialog(requireContext(), mAdapter.getPicker())
                402 -> mViewModel.albumList(mChatId)
                else -> {
                }
            }
        }

        observe(mViewModel.photoDatas) {
            // A null or empty list shows the empty view, leaves selection mode and clears mDatas,
            // the adapter and its picker.
            if (it.isNullOrEmpty()) {
                mLoadViewHelper.showEmpty()
                showNormal()
                mDatas.clear()
                mAdapter.clear()
                mAdapter.getPicker().clear()
                mAdapter.setSelect(false)
                mAdapter.notifyDataSetChanged()
                cusActionBar.setBackDrawable(R.drawable.nav_icon_back_black)
                cusActionBar.setBackText("")
                cusActionBar.setTitleText(getString(R.string.im_group_album))
                tv_cancel.text = ""
            } else {
                // A non-empty list replaces mDatas in place and turns selection off; the picker is
                // not cleared in this branch.
                mLoadViewHelper.restore()
                mDatas.clear()
                mDatas.addAll(it)
                mAdapter.clear()
                mAdapter.setSelect(false)
                mAdapter.notifyDataSetChanged()
            }

            // The batch label is shown only when there are albums; otherwise the text is blank.
            tv_select.text = if (mDatas.isNotEmpty()) {
                getString(R.string.im_batch_oper)
            } else {
                ""
            }
        }

        observe(mViewModel.deleteState) {
            // Deleted images from the view model go through notifyItemDel with isSelect left true,
            // so the user stays in selection mode.
            notifyItemDel(it)
        }

        observe(mViewModel.uploadStatus) {

            when (it) {
                is ChatGroupImageViewModel.UploadStatus.StartUpload -> {
                    // StartUpload shows the pending count; FinishUpload hides it and reloads the
                    // list.
                    tv_upload_count.visible()
                    tv_upload_count.text = it.count.toString()
                }
                ChatGroupImageViewModel.UploadStatus.FinishUpload -> {
                    tv_upload_count.gone()
                    mViewModel.albumList(mChatId)
                }
                else -> {
                }
            }
        }

    }

    /**
     * 选择相册图片
     */
    private fun openAlbum() {
        // The result returns in onActivityResult under RESULT_TYPE_PICTURE; between 1 and the
        // upload fragment's MAX_SIZE images can be picked.
        AlbumPicker.Builder(this)
            .enableCompress(true)
            .isGif(true)
            .minNum(1)
            .maxNum(ChatGroupImgUploadFragment.MAX_SIZE)
            .enablePreview(true)
            .isGif(true)
            .requestCode(ChatGroupImgUploadFragment.RESULT_TYPE_PICTURE)
            .pick()
    }

    /**
     * Removes each deleted image (by equality) from every album, then drops albums left with no
     * images. For example, albums A[1,2] and B[3] with [3] deleted leave only A[1,2]. If nothing
     * remains, the UI resets to its empty state; otherwise the images leave the picker and the
     * grid refreshes. An empty list changes nothing.
     */
    private fun notifyItemDel(
        list: List<BeanImg>,
        isSelect: Boolean = true
    ) {
        if (list.isNotEmpty()) {
            mDatas.forEach { album ->
                list.forEach { beanImg ->
                    album.images.removeAll { it == beanImg }
                }
            }
            mDatas.removeAll { it.images.isNullOrEmpty() }
            if (mDatas.isEmpty()) {
                mLoadViewHelper.showEmpty()
                showNormal()
                mAdapter.getPicker().clear()
                mAdapter.setSelect(false)
                cusActionBar.setBackDrawable(R.drawable.nav_icon_back_black)
                cusActionBar.setBackText("")
                tv_select.text = ""
                cusActionBar.setTitleText(getString(R.string.im_group_album))
                tv_cancel.text = ""
            } else {
                mAdapter.getPicker().removeAll(list)
                mAdapter.notifyDataSetChanged()
                if (isSelect) {
                    ll_menu.visible()
                    mAdapter.setSelect(true)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDelEvent(event: EventAlbumDel) {
        // isSelect is false here, so an outside deletion refreshes the grid without forcing
        // selection mode back on.
        notifyItemDel(event.list, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumRefreshEvent(event: EventAlbumRefresh) {
        // Any refresh event simply reloads the album list from the view model.
        mViewModel.albumList(mChatId)
    }

    /**
     * The add button is shown again only when the user still has album permission.
     */
    private fun showNormal() {
        ll_menu.gone()
        fl_add.visible()
        if (!IMGroupManager.getInstance().hasAlbumOperationPermission(mChatId)) {
            fl_add.gone()
        }
    }

    /**
     * The selection menu replaces the add button, and delete appears only with album permission.
     */
    private fun showSelect() {
        ll_menu.visible()
        fl_add.gone()

        if (IMGroupManager.getInstance().hasAlbumOperationPermission(mChatId)) {
            iv_delete.visible()
        } else {
            iv_delete.gone()
        }
    }

    private fun changeMenuVisible() {
        // A visible menu means selection mode is already on, so this press selects all; otherwise
        // it enters selection mode.
        if (ll_menu.visibility == View.VISIBLE) {
            mAdapter.addAll()
        } else {
            toSelect()
            showSelect()
            mAdapter.setSelect(true)
        }
    }

    private fun toSelect() {
        // Clearing the back icon leaves room for tv_cancel, which gets the cancel text.
        cusActionBar.setBackDrawable(0)
        tv_cancel.visible()
        tv_cancel.text = getString(R.string.txt_cancel)
        tv_select.text = getString(R.string.txt_all_select)
    }

    // region 启动转发
    private fun forward() {
        // Each pick is matched to the first album containing it, and the album ids are collected
        // in a set. For example, picks 1 and 2 in album 10 and pick 3 in album 11 give {10, 11}.
        // The result arrives through forwardState.
        val picks = mAdapter.getPicker()

        //通过pick找到包含这些图片的相册进行校验
        val headList = mutableSetOf<Long>()
        picks.forEach {

            val find = mDatas.find { album ->
                it in album.images
            }

            if (find != null) {
                headList.add(find.albumId)
            }
        }

        mViewModel.checkPhotosExist(mChatId, headList, picks.map { it.id })
    }
    // endregion

    // region 删除图片
    private fun delMsg() {
        // Uses the same pick-to-album mapping as forward; picks found in no album add no id.
        val picks = mAdapter.getPicker()

        //通过pick找到包含这些图片的相册id
        val headList = mutableSetOf<Long>()
        picks.forEach {

            val find = mDatas.find { album ->
                it in album.images
            }

            if (find != null) {
                headList.add(find.albumId)
            }
        }

        // Owners and managers may delete anything; others only when every album id involved
        // belongs to them. For example, owning {10} with headList {10, 11} shows the toast.
        if (checkAuthority()) {
            showConfirmDialog(picks, headList)
        } else {
            //没有管理员权限 只允许删除自己上传的图片
            val myAlbums = mDatas.filter {
                it.userId == UserInfoUtils.getInstance().userId
            }.map { it.albumId }
            if (myAlbums.containsAll(headList)) {
                showConfirmDialog(picks, headList)
            } else {
                val string = getString(R.string.im_only_allow_delete_you_upload_img)
                ToastUtil.showShort(string)
            }
        }

    }

    /**
     * 显示对话框
     */
    private fun showConfirmDialog(picks: List<BeanImg>, headList: Set<Long>) {
        // Nothing is deleted unless the dialog is confirmed; the removed images come back through
        // deleteState.
        ConfirmCancelDialog().setTitle(getString(R.string.im_delete_hint_content))
            .setConfirmListener {
                //删除图片
                mViewModel.deleteAlbum(
                    mChatId,
                    picks,
                    headList,
                    picks.map { it.id })
            }.show(requireContext())
    }

    /**
     * 检查权限
     */
    private fun checkAuthority(): Boolean {
        return IMGroupManager.getInstance()
            .isGroupOwnerOrManger(mChatId, IMUserInfo.getInstance().userId)
    }
    // endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick is handled: the picks are stored in the shared view model before
        // navigating, so they are held there when the upload fragment opens.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ChatGroupImgUploadFragment.RESULT_TYPE_PICTURE -> {
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    mViewModel.addSelectPhoto(selectList)
                    findNavController().navigate(
                        ChatGroupImageFragmentDirections.actionToChatGroupImgUploadFragment(mChatId)
                    )
                }
                else -> {
                }
            }
        }
    }

}
