/*
 * Shows one album's items in a three-column grid grouped by upload date, merging server pages of
 * 20 items with local database records whose upload times fall in the same window. The presenter
 * fetches pages and answers through renderDetail, renderFail, renderItemDelete and renderItemMove.
 * renderDetail appends into mDatas, the same list the adapter was built with, and advances mPage
 * from the server's page meta. EventBus events, registered in initViewBefore and unregistered in
 * onDestroy, keep the list and header counts in step with uploads, renames, album deletion and
 * photo deletion. The forward, move and delete actions all read the adapter's picker selection.
 */
package com.jallalia.encryptalbum.ui.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.AlbumDetailAdapter
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.DeleteAlbum
import com.jallalia.encryptalbum.bean.EventPhotoDel
import com.jallalia.encryptalbum.bean.GroupEntity
import com.jallalia.encryptalbum.bean.MoveItemAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbumFile
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.task.UpManager
import com.jallalia.encryptalbum.ui.dialog.AlbumListDialog
import com.jallalia.encryptalbum.ui.media.MediaPagerActivity
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.bean.AlbumInfo
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.DensityUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.luck.picture.lib.imagepicker.ImagePickerBackCallback
import com.jallalia.lib.sticket.ui.finalPath
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.activity_album_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

/**
 * The presenter named here supplies albumItemList, albumItemMove and albumItemDelete, and calls
 * back into the render methods below.
 */
@RequiresPresenter(AlbumPresenter::class)
class AlbumDetailActivity : BaseAlbumActivity<AlbumPresenter>() {
    companion object {
        /**
         * Request code passed to the picker in openAlbum and matched again in onActivityResult.
         */
        const val RESULT_TYPE_PICTURE = 273
        /**
         * Stores the album under the "extraValue" key, which mAlbumBean reads back lazily, so the
         * activity must always be started with an AlbumBean.
         */
        fun go(context: Context, albumBean: AlbumBean) {
            context.startActivity<AlbumDetailActivity>("extraValue" to albumBean)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_album_detail

    private var albumListDialog: AlbumListDialog? = null
    private var itemMoveDialog: BaseNiceDialog? = null
    private val mAlbumBean: AlbumBean by lazy { intent.getExtraValue() as AlbumBean }
    /**
     * Next page to request: renderDetail sets it to current_page + 1, and refreshDetail resets it
     * to 1.
     */
    private var mPage = 1
    /**
     * Date groups, newest first. The adapter is built with this instance, so it is changed in
     * place with clear and add; assigning a new list after the adapter exists would leave the
     * adapter on the old one.
     */
    var mDatas: MutableList<GroupEntity> = mutableListOf()
    private val mAdapter: AlbumDetailAdapter by lazy { AlbumDetailAdapter(mActivity, mDatas) }
    /**
     * Shows the empty and network-error states over sticky_layout; restore is called before real
     * content is shown again.
     */
    private val mLoadViewHelper: LoadViewHelper? by lazy { LoadViewHelper(sticky_layout) }

    override fun initViewBefore() {
        EventBusUtils.register(this)
    }

    override fun initUI() {
        initActionBar()

        caal.setAlphaListener { caal.subtitle.alpha = it }
        sticky_layout.setSticky(true)
        // The grouped layout manager takes the adapter as well as the span count of 3.
        xRecyclerView.layoutManager = GroupedGridLayoutManager(this, 3, mAdapter)
        xRecyclerView.adapter = mAdapter

    }

    private fun initActionBar() {
        val layoutParams = hideActionBar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, DensityUtil.getStatusBarHeight(mActivity), 0, 0)
        // The hidden action bar's more button is the way out of select mode; forwarAlbum also
        // clicks it once forwarding is done.
        hideActionBar.more.setOnClickListener { mAdapter.isSelect = false }

        caal.more2.visible()
        caal.more2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.album_change_module, 0, 0, 0)
        caal.more2.setOnClickListener {
            mAdapter.isSelect = !mAdapter.isSelect
        }
        caal.more.run {
            // Albums of type 1 hide the settings button, and the click listener below also returns
            // early for them, so they never open AlbumControlActivity.
            if (mAlbumBean.type == 1) {
                gone()
            } else {
                visible()
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.album_encry_set, 0, 0, 0)
            }
        }
        caal.more.setOnClickListener {
            if (mAlbumBean.type == 1)
                return@setOnClickListener
            AlbumControlActivity.go(mActivity, mAlbumBean)
        }

        caal.back.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        caal.back.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the list whenever the page comes back into view.
        mAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun initEventAndData() {
        // The header is filled from the passed bean before the first page is requested.
        makeHeader()
        getAlbumItemList(mPage)
    }

    override fun initViewClick() {
        mAdapter.setCallBack(object : AlbumDetailAdapter.AlbumCallBack {
            /**
             * 加载更多
             */
            override fun loadMore() {
                // mPage has already been advanced by renderDetail, so this asks for the page after
                // the last one shown.
                getAlbumItemList(mPage)
            }

            override fun isSelect(select: Int) {
                hideActionBar.setTitleText(getString(R.string.album_select_count, select.toString()))
            }

            // When b is true, select mode shows the selection bar and menu, hides the add bar and
            // disables upload; false restores them and resets the count title.
            override fun select(b: Boolean) {
                if (b) {
                    hideActionBar.visible()
                    ll_menu.visible()
                    ll_add.gone()
                    tv_upload.isEnabled = false
                } else {
                    ll_add.visible()
                    tv_upload.isEnabled = true
                    hideActionBar.setTitleText(caal.context.getString(R.string.album_select_zero))
                    hideActionBar.gone()
                    ll_menu.gone()
                }
            }
        })
        mAdapter.setItemClickListener { it, view ->
            val allDatas: MutableList<AlbumDetailBean> = mutableListOf()
            // The pager gets every loaded item except those still waiting to upload, together with
            // mPage, the album id and the clicked view.
            mDatas.forEach { entity ->
                allDatas.addAll(entity.childs.filter {
                    it.uploadStatus != UploadStatus.upWait
                })
            }
            MediaPagerActivity.go(mActivity, it, mPage, allDatas, mAlbumBean.id, view)
        }
        tv_upload.setOnClickListener {
            // 权限检查
            PermissionHelper.requestAlbumPermission {
                openAlbum()
            }
        }
        tv_forward.setOnClickListener {
            // Type 1 means forward and type 2 means move; hasUnsupportedTypes checks the selection
            // before either runs.
            hasUnsupportedTypes(1)
        }
        tv_move.setOnClickListener {
            hasUnsupportedTypes(2)
        }
        tv_delete.setOnClickListener {
            showItemDeleteDilaog()
        }
    }

    /**
     * 将非法类型过滤出来
     */
    private fun hasUnsupportedTypes(type: Int) {
        // Forward rejects items with id 0, which are local records that have no server id yet, and
        // videos of type 200 larger than 50 * 1024 * 1024 = 52,428,800 bytes. Move rejects only
        // the id 0 items.
        val picker: MutableList<AlbumDetailBean> = mAdapter.picker
        var unsupported: AlbumDetailBean? = null
        if (type == 1) {
            // 转发（超过50MB的视频和非APP源上传的文件统统不让转发）
            unsupported = picker.find { it.id == 0L || (it.type == 200 && it.size > 50 * 1024 * 1024) }
        } else {
            // 移动（非APP源上传的文件统统不让移动到其他相册）
            unsupported = picker.find { it.id == 0L }
        }

        if (unsupported == null) {
            when (type) {
                1 -> {
                    forwarAlbum()
                }
                2 -> {
                    showAlbumMoveDilaog()
                }
            }

        } else {
            // If any selected item is unsupported, the user is asked to confirm automatic
            // filtering; on confirm those items are removed from the selection and the action
            // continues with the rest.
            ConfirmCancelDialog()
                    .setTitle(getString(R.string.album_dialog_select_auto_filtering))
                    .setConfirmListener {
                        mMain.mLaunch {
                            // The filtered list is built in a nested mDefault launch and awaited,
                            // so picker and adapter are changed back in the outer mMain launch.
                            val unSupportedList = mDefault.mLaunch {
                                // 转发（超过50MB的视频和非APP源上传的文件统统不让转发）
                                // 移动（非APP源上传的文件统统不让移动到其他相册）
                                val unSupported: MutableList<AlbumDetailBean> = mutableListOf()
                                if (type == 1) {
                                    unSupported.addAll(picker.filter { it.id == 0L || (it.type == 200 && it.size > 50 * 1024 * 1024) })
                                } else {
                                    unSupported.addAll(picker.filter { it.id == 0L })
                                }
                                unSupported
                            }.await()
                            val result = picker.removeAll(unSupportedList)
                            mAdapter.removePickerheader(unSupportedList)

                            mAdapter.notifyDataSetChanged()

                            // removeAll returns false when nothing was removed, and then no action
                            // runs. If every selected item was unsupported, the picker ends up
                            // empty, and forwarAlbum and showAlbumMoveDilaog both return early on
                            // an empty picker.
                            if (result) {
                                when (type) {
                                    1 -> {
                                        forwarAlbum()
                                    }
                                    2 -> {
                                        showAlbumMoveDilaog()
                                    }
                                }
                            }
                        }
                    }
                    .show(mActivity)
        }

    }

    /**
     * Maps each selected item to an AlbumInfo and gives the list to the IM cache's forwardAlbum.
     * Nothing happens when the selection is empty or when getIMCache() returns null.
     */
    fun forwarAlbum() {
        val picker: MutableList<AlbumDetailBean> = mAdapter.picker
        if (picker.isEmpty()) return
        mMain.mLaunch {
            val list = mDefault.mLaunch {
                val forwar = ArrayList<AlbumInfo>()
                picker.forEach {
                    forwar.add(AlbumInfo(it.type, it.src, it.size, it.width, it.height, it.cover_src, it.video_len))
                }
                forwar
            }.await()
            AroProviderUtils.getInstance().getIMCache()
                    ?.forwardAlbum(mActivity, list) {
                        // The completion callback leaves select mode by clicking the hidden bar's
                        // more button.
                        hideActionBar.more.performClick()
                    }
        }

    }

    private fun makeHeader() {
        caal.setTitleText(mAlbumBean.name)
        caal.subtitle.visible()
        // The subtitle shows mAlbumBean.size; local_size is tracked elsewhere in this class but
        // never displayed.
        caal.subtitle.text = getString(R.string.album_totle_count, mAlbumBean.size.toString())
    }

    private fun getAlbumItemList(page: Int) {
        // The page size of 20 must match the 20 that renderDetail uses to detect the last page and
        // to set the local time window.
        presenter.albumItemList(page, 20, mAlbumBean.id)
    }

    override fun renderFail(msg: String, code: Int) {
        // The progress dialog is dismissed after a 200 ms delay. A code of -100 shows the
        // network-error view, whose retry runs refreshDetail, and turns off load-more.
        mMain.mLaunch {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }
        ToastUtil.showShort(msg)
        if (code == -100) {
            mLoadViewHelper?.restore()
            ll_add?.gone()
            mLoadViewHelper?.showNetWorkError {
                refreshDetail()
            }
            mAdapter.setHasMore(false)
        }
    }


    override fun renderDetail(album: AlbumListBean<AlbumDetailBean>) {
        mLoadViewHelper?.restore()
        if (!mAdapter.isSelect) ll_add?.visible()
        if (album.meta != null) {
            // A current_page of 1 clears both the groups and the adapter, so a refresh replaces
            // the list instead of appending to it.
            mPage = album.meta!!.current_page + 1
            if (album.meta!!.current_page == 1) {
                mDatas.clear()
                mAdapter.clear()
            }
        }
        val items = album.items

        // A null page or a page shorter than 20 items marks the end of paging.
        if (items == null || items.size < 20) {
            mAdapter.setHasMore(false)
        }

        // Date strings of selected groups, used below to reselect items after a reload.
        val pickerHeader = mAdapter.pickerHeader

        // When items is not null it is that same list, so local records are appended to the server
        // page's own list.
        val net_list = items ?: ArrayList()
        //本地图片
        val uploadTimeBegin: Long
        val uploadTimeEnd: Long
        // Local records are merged only for the time span this page covers. Page 1 spans from now
        // down to the 20th server item's upload_at, or down to 0 when the page is short, so all
        // older local records come in. Later pages start at the last item already shown. For
        // example, with the last shown item at T1 and this page's 20th item at T2, the span is T1
        // to T2.
        if (album.meta != null && album.meta?.current_page == 1) {
            uploadTimeBegin = TimeUtils.getServerMillis()
            uploadTimeEnd = if (net_list.size == 20)
                net_list[net_list.lastIndex].upload_at else 0
        } else {
            // Assumes at least one group is already loaded whenever the page is not the first.
            uploadTimeBegin = mDatas[mDatas.lastIndex].childs.let { it[it.lastIndex] }.upload_at
            uploadTimeEnd = if (net_list.size == 20)
                net_list[net_list.lastIndex].upload_at else 0
        }

        net_list.addAll(AlbumManager.getInstance().getAlbumFileList(mAlbumBean.id, uploadTimeBegin, uploadTimeEnd))
        if (net_list.size > 1)
            // Sorting newest first is needed because the grouping loop below only compares each
            // item with the last group.
            net_list.sortByDescending { it.upload_at }

        // An empty first page shows the empty view and leaves select mode, so the bottom menu does
        // not stay on screen.
        if (album.meta?.current_page == 1 && net_list.size == 0) {
            mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_photo, getString(R.string.album_null_album))
            mLoadViewHelper?.showEmpty()
            // 没有数据的时候先退出全选状态，防止底部选择框还留在底部
            mAdapter.isSelect = false
            return
        }

        // Each item joins the last group when the date strings match and otherwise starts a new
        // group headed by a bean holding that date and upload_at. For example, items dated A, A, B
        // give the groups [A: 2 items] and [B: 1 item].
        net_list.forEach {
            var superEntity = if (mDatas.isNotEmpty()) mDatas[mDatas.lastIndex] else null
            it.date_str = com.jallalia.utlis.TimeUtils.dateString(it.upload_at)
            if (superEntity != null && superEntity.header.date_str == it.date_str) {
                superEntity.childs.add(it)
            } else {
                superEntity = GroupEntity(AlbumDetailBean(date_str = it.date_str, upload_at = it.upload_at), mutableListOf(it))
                mDatas.add(superEntity!!)
            }
            //重载恢复选中状态
            if (pickerHeader.contains(it.date_str)) {
                mAdapter.addPicker(it)
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    fun openAlbum() {
        // Asks for at least one file with no practical upper limit, allows videos, and caps the
        // size at the free local space.
        AlbumPicker.Builder(this)
                .minNum(1)
                .maxNum(9999999)
                .pickVideo(true)
                .enablePreview(true)
                .maxSize(AlbumUtils.leftLocalSpace())
                .limitSize(true)
                .backCallback(object : ImagePickerBackCallback {
                    override fun onBackClicked(context: AppCompatActivity, images: List<LocalMedia>) {
                        // With nothing picked, back and cancel close the picker at once; otherwise
                        // the user confirms discarding the N picked items.
                        if (images.isEmpty()) {
                            context.finish()
                            return
                        }
                        ConfirmCancelDialog()
                                .setTitle(getString(R.string.album_give_up_select, images.size.toString()))
                                .setConfirmListener { context.finish() }
                                .show(context)

                    }

                    override fun onCancelClicked(context: AppCompatActivity, images: List<LocalMedia>) {
                        if (images.isEmpty()) {
                            context.finish()
                            return
                        }
                        ConfirmCancelDialog()
                                .setTitle(getString(R.string.album_give_up_select, images.size.toString()))
                                .setConfirmListener { context.finish() }
                                .show(context)
                    }
                })
                .requestCode(RESULT_TYPE_PICTURE)
                .pick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for RESULT_TYPE_PICTURE is handled, and uploads are queued on a
        // background thread through doAsync.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RESULT_TYPE_PICTURE -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    doAsync {
                        selectList.forEachIndexed { index, localMedia ->
                            val isAlbumFirst = mAlbumBean.size == 0 && mDatas.size == 0 && index == 0
                            // A null mime type becomes an empty string, which matches no case, so
                            // unknown or other types are skipped. JPEG and PNG files upload as
                            // type 100 with their dimensions, and MP4 files upload as type 200
                            // with 0 by 0.
                            when ((localMedia.mimeType?.toLowerCase() ?: "")) {
                                "image/jpeg", "image/jpg", "image/png" -> {
                                    UpManager.getInstance().uploadFileByBack(localMedia.finalPath, 100,
                                            mAlbumBean.id, localMedia.width, localMedia.height, isAlbumFirst)
                                }
                                "video/mp4" -> {
                                    UpManager.getInstance().uploadFileByBack(localMedia.finalPath, 200,
                                            mAlbumBean.id, 0, 0, isAlbumFirst)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 当前相册被删除时关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumEvent(album: DeleteAlbum) {
        if (album.album_id == mAlbumBean.id) finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumEvent(album: UpdateAlbum) {
        // A rename updates only the name and update_at of the matching album, then redraws the
        // header.
        val updateAlbum = album.album
        if (mAlbumBean.id == updateAlbum.id) {
            mAlbumBean.name = updateAlbum.name
            mAlbumBean.update_at = TimeUtils.getServerMillis()
            makeHeader()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhotoDelEvent(delEvent: EventPhotoDel) {
        // Every photo-deletion event reloads from page 1, whatever album it concerns.
        refreshDetail()
    }

    fun showAlbumMoveDilaog() {
        if (mAdapter.picker.isEmpty()) return
        // The album list dialog is created once and reused; the album picked in it is passed on to
        // showItemMoveDilaog.
        if (albumListDialog == null)
            albumListDialog = AlbumListDialog(mActivity, true) {
                showItemMoveDilaog(it)
            }
        albumListDialog?.show()
    }

    private fun showItemMoveDilaog(albumBean: AlbumBean) {
        val picker = mAdapter.picker
        if (picker.isEmpty()) return
        // setClickDismiss(false) keeps the dialog open after confirm; renderItemMove dismisses it
        // through itemMoveDialog.
        itemMoveDialog = ConfirmCancelDialog()
                .setTitle(getString(R.string.album_dialog_move_album, picker.size.toString(), albumBean.name))
                .setConfirmListener {
                    presenter.albumItemMove(mAlbumBean.id, albumBean.id, picker)
                }
                .setClickDismiss(false)
                .show(mActivity)
    }


    /**
     * count is the number of server items deleted. The local selected items are removed from the
     * database first, while the selection is still intact, and then select mode is left. For
     * example, with 2 server items and 1 local item selected, size drops by 2 and local_size by 1.
     * A MoveItemAlbum event with a target of -1 is then posted.
     */
    override fun renderItemDelete(count: Int) {
        val localItemDeleteCount = deleteLocaItem()
        ProgressDialog.getInstance().dismiss()
        mAdapter.isSelect = false
        mAlbumBean.update_at = TimeUtils.getServerMillis()
        mAlbumBean.local_size = mAlbumBean.local_size - localItemDeleteCount
        mAlbumBean.size = mAlbumBean.size - count
        makeHeader()
        refreshDetail()
        EventBusUtils.post(MoveItemAlbum(mAlbumBean.id, -1))
    }

    override fun renderItemMove(targetId: Long) {
        ProgressDialog.getInstance().dismiss()
        itemMoveDialog?.dismiss()
        // The selection is counted before select mode is left. size is reduced only when the
        // target is a different album.
        val moved = mAdapter.picker.size
        mAdapter.isSelect = false
        mAlbumBean.update_at = TimeUtils.getServerMillis()
        if (targetId != mAlbumBean.id)
            mAlbumBean.size = mAlbumBean.size - moved
        makeHeader()
        refreshDetail()
        EventBusUtils.post(MoveItemAlbum(mAlbumBean.id, targetId))
    }

    fun refreshDetail() {
        // Resets the title and paging; because page 1 comes back with current_page 1, renderDetail
        // clears the old groups.
        hideActionBar.setTitleText(getString(R.string.album_select_zero))
        mPage = 1
        mAdapter.setHasMore(true)
        getAlbumItemList(mPage)
    }

    private fun deleteLocaItem(): Int {
        //本地
        val localPickers = mAdapter.picker.filter {
            it.id == 0L && (it.uploadStatus != UploadStatus.upWait)
        }
        if (localPickers.isNotEmpty()) {
            var dbIdsStr = ""
            localPickers.forEach {
                if (dbIdsStr.isEmpty()) {
                    dbIdsStr = it.dbId.toString()
                } else dbIdsStr += ("," + it.dbId)
            }
            AlbumManager.getInstance().delAlbumFileByDBIds(dbIdsStr)
            return localPickers.size
        }
        return 0
    }

    private fun showItemDeleteDilaog() {
        val picker: MutableList<AlbumDetailBean> = mAdapter.picker
        if (picker.size <= 0) return
        // Shows a one-entry list dialog; choosing OK sends the server items (id not 0) to the
        // presenter behind a non-cancelable progress dialog. When only local items are selected,
        // renderItemDelete(0) runs directly; in a mixed selection the local items are removed when
        // the server replies.
        CenterListDialog(true)
                .setTitle(getString(R.string.album_dialog_delete_album, picker.size.toString()))
                .setContent(getString(R.string.txt_ok) to 0)
                .setContentStyle(CenterListDialog.ContentStyle(R.color.red_fb5858, 16))
                .setItemListener {
                    if (it == getString(R.string.txt_ok)) {
                        val filter = picker.filter { it.id != 0L }
                        if (filter.isNotEmpty()) {
                            ProgressDialog.getInstance().setOutCancel(false).show(mActivity)
                            presenter.albumItemDelete(mAlbumBean.id, filter)
                        } else {
                            renderItemDelete(0)
                        }
                    }
                }
                .show(mActivity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDetailEvent(detailBean: AlbumDetailBean) {
        // A new local item for this album goes to the top: into the first group when the date
        // matches, otherwise into a new group at index 0. Items from other albums are ignored,
        // after the date is set and the ids are logged.
        var superEntity = if (mDatas.size > 0) mDatas[0] else null
        detailBean.date_str = TimeUtils.dateString(detailBean.upload_at)
        Mloger.d(detailBean.album_id.toString() + "     " + mAlbumBean.id)
        if (detailBean.album_id != mAlbumBean.id)
            return
        if (superEntity != null && superEntity.header.date_str == detailBean.date_str) {
            superEntity.childs.add(0, detailBean)
        } else {
            superEntity = GroupEntity(AlbumDetailBean(upload_at = detailBean.upload_at, date_str = detailBean.date_str), mutableListOf(detailBean))
            mDatas.add(0, superEntity)
        }
        mLoadViewHelper?.restore()
        mAdapter.notifyDataSetChanged()
        mAlbumBean.local_size += 1
        mAlbumBean.update_at = TimeUtils.getServerMillis()
        makeHeader()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDetailEvent(albumFile: UpdateAlbumFile) {
        // Finds the first item whose dbId matches the event and applies the new upload status. On
        // upSuss one item moves from local_size to size, and the server id and upload time are
        // copied over when present. The item's date is dropped from pickerHeader while a selection
        // exists, and the search stops at the first match.
        for (entity in mDatas) {
            val albumDetailBeanFirst = entity.childs.firstOrNull { albumFile.dbId == it.dbId } ?: continue
            albumDetailBeanFirst.uploadStatus = albumFile.status
            if (albumDetailBeanFirst.uploadStatus == UploadStatus.upSuss) {
                mAlbumBean.size += 1
                mAlbumBean.local_size -= 1
                makeHeader()
            }
            albumFile.serverId?.let {
                albumDetailBeanFirst.id = it
            }
            albumFile.upTime?.let {
                albumDetailBeanFirst.upload_at = it
            }
            if (mAdapter.picker.size > 0 && mAdapter.pickerHeader.contains(albumDetailBeanFirst.date_str))
                mAdapter.pickerHeader.remove(albumDetailBeanFirst.date_str)
            break
        }
        mLoadViewHelper?.restore()
        mAdapter.notifyDataSetChanged()
    }

    override fun isUmengStatistics() = true

}
