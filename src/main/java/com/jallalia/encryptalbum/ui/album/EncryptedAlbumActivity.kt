/*
 * Shows the user's albums in a two-column grid, loaded 20 at a time from the presenter, which
 * answers through renderAlbum, renderAlbumInfo, renderCreate and renderFail. initUI builds the
 * grid, delegates and load helper, and initEventAndData then requests the album counts, shows a
 * one-time password prompt and asks for page 1. mDatas and mPage are the shared paging state:
 * renderAlbum appends to mDatas and advances mPage, while refresh resets mPage to 1 so that the
 * next page-1 response clears the list. EventBus events from other screens either reload from page
 * 1 or patch a matching entry in place, and the bus is registered in initUI and unregistered in
 * onDestroy.
 */
package com.jallalia.encryptalbum.ui.album

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.CreateAlbumDelegate
import com.jallalia.encryptalbum.adapter.EncryAlbumDelegate
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumCate
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.bean.CreateAlbum
import com.jallalia.encryptalbum.bean.DeleteAlbum
import com.jallalia.encryptalbum.bean.MoveItemAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbumFile
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.extra.watch
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.encryptalbum.ui.setting.AlbumSettingActivity
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.encryptalbum.utils.TextEmojiWatcherUtils
import com.jallalia.lib.extend.extraId
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.android.synthetic.main.activity_encrypted_album.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

@RequiresPresenter(AlbumPresenter::class)
class EncryptedAlbumActivity : BaseAlbumActivity<AlbumPresenter>() {

    /**
     * Swaps the recycler for empty or network-error views; restore() brings the list back before
     * new data is shown.
     */
    var mLoadViewHelper: LoadViewHelper? = null
    /**
     * Created on first use and reused after that; its convert listener is replaced on every
     * showCreateAlbumDialog call.
     */
    private var createAlbumDialog: NiceDialog? = null
    /**
     * Compared against uploaded files' album ids in onAlbumDetailEvent(UpdateAlbumFile).
     */
    private var publicAlbumId: Long = 0
    private lateinit var adapter: MultiItemTypeAdapter<AlbumParentBean>
    /**
     * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged.
     */
    val mDatas: MutableList<AlbumParentBean> = mutableListOf()
    /**
     * Next page to request. It starts at 1 and grows by one after each response that has an items
     * list.
     */
    var mPage = 1
    /**
     * Counts initEventAndData calls so that only the first one loads data.
     */
    val ai = AtomicInteger(0)

    override fun getContentViewId() = R.layout.activity_encrypted_album


    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
        EncryptAlbumUtils.setHasEnterEncryptAlbum(false)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Holds the task id from the first initEventAndData, which is later included in the
     * duplicate-launch error report.
     */
    private var sss = 0
    override fun initUI() {
        caal.setAlphaListener {
            Mloger.e("------------it==$it")
            caal.subtitle.alpha = it
        }
        // Falls back to 0 when the extra is missing or is not a Long.
        publicAlbumId = intent.extraId as? Long ?: 0
        EncryptAlbumUtils.setHasEnterEncryptAlbum(true)
        EventBusUtils.register(this)

        caal.more.setOnClickListener {
            startActivity<AlbumSettingActivity>()
        }
        caal.subtitle.visible()
        caal.subtitle.text = ""

        // Pull-to-refresh is off, so paging happens only through load-more and refresh().
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        xRecyclerView.setLoadingMoreProgressStyle(7)

        xRecyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        adapter = MultiItemTypeAdapter(mActivity, mDatas)

        adapter.addItemViewDelegate(CreateAlbumDelegate {
            showCreateAlbumDialog()
        })
        // Entries with id -1 do not open a detail screen.
        adapter.addItemViewDelegate(EncryAlbumDelegate {
            if (it.id == -1L) return@EncryAlbumDelegate
            AlbumDetailActivity.go(mActivity, it)
        })
        // All footer callbacks are empty, so the footer view never changes with the loading state.
        xRecyclerView.setFootView(
            layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false),
            object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View) {
                }

                override fun onLoadMoreComplete(yourFooterView: View) {
                }

                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                }

            })


        xRecyclerView.adapter = adapter


        mLoadViewHelper = LoadViewHelper(xRecyclerView)
    }

    fun showCreateAlbumDialog() {
        if (createAlbumDialog == null)
            createAlbumDialog = NiceDialog().setLayoutId(R.layout.dialog_create_album)
        createAlbumDialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                val et_name = holder.getView<ClearEditText>(R.id.et_name)
                val tv_hint = holder.getView<TextView>(R.id.tv_hint)
                val tv_confirm = holder.getView<TextView>(R.id.tv_confirm)
                // Confirm is enabled for any non-empty text. The click handler trims and checks
                // again, because text made only of spaces passes this check.
                et_name.watch {
                    tv_confirm.isEnabled = it.isNotEmpty()
                }
                //在主线程延迟300毫秒弹出键盘
                mLaunch(mMain) {
                    mDelay(300)
                    KeyBoardUtils.showSoftInput(et_name)
                }
                TextEmojiWatcherUtils.textWatcher(et_name, 15)

                // Clearing the text and the hint means the reused dialog opens blank the next
                // time.
                holder.setOnClickListener(R.id.tv_cancel) {
                    tv_hint.gone()
                    et_name.setText("")
                    KeyBoardUtils.hideSoftInput(et_name)
                    createAlbumDialog?.dismiss()
                }
                holder.setOnClickListener(R.id.tv_confirm) {
                    val name = et_name.text.toString().trim()
                    if (name.isEmpty()) {
                        tv_hint.visible()
                        return@setOnClickListener
                    }
                    KeyBoardUtils.hideSoftInput(et_name)
                    createAlbum(name)
                }
            }
        })?.setOutCancel(false)?.setShowBottom(true)
        // show is called only when isHidden reports false.
        if (createAlbumDialog?.isHidden == false) {
            createAlbumDialog?.show(mActivity)
        }
    }

    private fun makeDatas() {

        // Appends a placeholder built from an empty AlbumBean at the end of the list.
        mDatas.add(AlbumParentBean(AlbumBean()))
    }

    override fun initViewClick() {
        // Load-more requests the page held in mPage. The refresh callback is empty because
        // pull-to-refresh is disabled.
        xRecyclerView.setLoadingListener({
            LogUtil.e("-----------------onLoadMore")
            getAlbumList(mPage)
        }, onRefresh = {
        })
    }

    override fun initEventAndData() {

        // addAndGet returns the incremented count: the first call gets 1 and proceeds, and a
        // second call gets 2, reports the error and returns without loading anything.
        if (ai.addAndGet(1) > 1) {
            UMengUtils.reportError("EncryptedAlbumActivity launch more ==> ${this} " + "---1.$sss----2.${this.getTaskId()}")
            return
        }
        // Set after the guard, so the report shows the task id of the first launch.
        this.sss = this.taskId
        presenter.albumInfo()
        getAlbumInfo()
        getAlbumList(mPage)
    }

    private fun getAlbumInfo() {
        // The flag is saved before the dialog is shown, so the prompt appears at most once even if
        // the user dismisses it.
        if (!EncryptAlbumUtils.isAlbumPwdEnable() && !SPUtils.get("album", "album_pwd_set", false)) {
            SPUtils.put("album", "album_pwd_set", true)
            ConfirmCancelDialog().setTitle(getString(R.string.album_dialog_set_encrypted_pwd))
                .setContent(getString(R.string.album_dialog_go_set))
                .setConfirm(getString(R.string.album_setting))
                .setCancel(getString(R.string.album_not_set_temp)).setConfirmListener {
                    startActivity<AlbumPwdActivity>("extraType" to 0)
                }.show(mActivity)
        }
    }

    fun createAlbum(album_name: String) {
        // Not cancelable by touching outside; it is dismissed by renderCreate or renderFail.
        ProgressDialog.getInstance().setOutCancel(false).show(mActivity)
        presenter.createAlbum(album_name)
    }

    override fun renderAlbumInfo(albumCate: AlbumCate) {
        // A count shows as an empty string when private_i or its field is null.
        caal.subtitle.text = getString(
            R.string.album_count_album_count_photo,
            albumCate.private_i?.album_num?.toString() ?: "",
            albumCate.private_i?.total_item_num?.toString() ?: ""
        )
    }

    override fun renderCreate(album: AlbumBean) {
        // Clears the name so the reused dialog starts empty, then reloads the list and opens the
        // new album.
        createAlbumDialog?.view?.findViewById<ClearEditText>(R.id.et_name)?.setText("")
        createAlbumDialog?.dismiss()
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(R.string.album_created_successfully)
        refresh()
        AlbumDetailActivity.go(mActivity, album)
    }

    override fun renderFail(msg: String, code: Int) {
        mLaunch(mMain) {
            // Code -100 shows the network-error view with a retry that calls refresh, and it stops
            // the load-more spinner when a later page failed. Other codes only show a toast.
            if (code == -100) {
                mLoadViewHelper?.restore()
                mLoadViewHelper?.showNetWorkError(View.OnClickListener {
                    refresh()
                })
                if (mPage > 1) {
                    xRecyclerView.loadMoreComplete()
                }
            } else {
                ToastUtil.showShort(msg)
            }
            // Waits 200 ms before closing the progress dialog.
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }

    }

    override fun renderAlbum(album: AlbumListBean<AlbumParentBean>?) {
        // A page-1 response clears the list, and any later page stops the load-more spinner. With
        // null meta neither step runs, and the items are simply appended.
        mLoadViewHelper?.restore()
        val meta = album?.meta
        if (meta != null) {
            if (meta.current_page == 1) {
                mDatas.clear()
            } else {
                xRecyclerView.loadMoreComplete()
            }
        }
        val items = album?.items
        LogUtil.e("---------------------" + (meta != null && meta.current_page == 1 && (items == null || items.size == 0)) + "----" + meta?.current_page + "-------" + album?.items)
        // An empty or missing first page shows the empty view instead of the grid.
        if (meta != null && meta.current_page == 1 && (items == null || items.size == 0)) {
            showEmmpty()
            return
        }
        if (items != null) {
            // Mutates the response list, dropping entries without an album. The empty check is
            // then repeated, because a first page made only of such entries is also empty.
            items.removeAll { it.album == null }
            if (meta != null && meta.current_page == 1 && items.size == 0) {
                showEmmpty()
                return
            }
            if (items.size > 1) {
                // Sorts within this page only; earlier pages already in mDatas keep their order.
                items.sortByDescending { it.upload_at }
            }
            mDatas.addAll(items)
            adapter.notifyDataSetChanged()
            // && binds tighter than ||. With a page size of 20, page 1 ends paging below 19 items
            // (18 ends it, 19 does not), and later pages end it below 20. Ending adds the
            // placeholder and turns off load-more.
            if (mPage == 1 && items.size < 19 || mPage > 1 && items.size < 20) {
                makeDatas()
                xRecyclerView.setNoMore(true)
            }
            // Skipped when items is null, so the same page is requested again.
            mPage++
        }
    }

    private fun showEmmpty() {
        mLoadViewHelper?.setImageEmpty(
            R.drawable.defaultpage_noalbum_android,
            getString(R.string.album_no_data_and_create),
            getString(R.string.album_create_new)
        ) {
            showCreateAlbumDialog()
        }
        mLoadViewHelper?.showEmpty()
    }

    fun refresh() {
        // Re-enables load-more, which setNoMore(true) turned off in renderAlbum, and reloads page
        // 1 together with the album counts.
        xRecyclerView.setNoMore(false)
        mPage = 1
        getAlbumList(mPage)
        presenter.albumInfo()
    }

    private fun getAlbumList(page: Int) {
        // The page size 20 must match the thresholds in renderAlbum.
        presenter.albumList(page, 20)

    }

    /**
     * Deleting, creating or moving items all reload from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//非粘性的
    fun onAlbumEvent(event: DeleteAlbum) {
        refresh()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)//非粘性的
    fun onAlbumEvent(event: CreateAlbum) {
        LogUtil.e("----------------------onAlbumEvent----CreateAlbum")
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//非粘性的
    fun onAlbumEvent(event: MoveItemAlbum) {
        refresh()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)//非粘性的
    fun onAlbumEvent(event: UpdateAlbum) {
        // Patches the name and update time in place without a refetch; nothing changes if the
        // album is not in the list.
        val album = event.album
        val bean = mDatas.find { it.album?.id == album.id }
        bean?.album?.name = album.name

        bean?.album?.update_at = TimeUtils.getServerMillis()

        adapter.notifyDataSetChanged()


    }

    @Subscribe(threadMode = ThreadMode.MAIN)//非粘性的
    fun onAlbumDetailEvent(event: UpdateAlbumFile) {
        // Only successful uploads to an album other than publicAlbumId trigger a reload.
        if (event.status == UploadStatus.upSuss) {
            if (publicAlbumId != event.album_id) {
                refresh()
                return
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)//非粘性的
    fun onAlbumDetailEvent(event: AlbumDetailBean) {
        // Fills in local progress from not-yet-succeeded uploads: local_size is always set, while
        // upload_at changes only for an album whose size is 0. The grid is redrawn even when no
        // entry matches.
        val bean = mDatas.find { it.album?.id == event.album_id }
        if (bean != null) {
            val albumData = bean.album
            if (albumData != null) {
                val albumFileUpStatus =
                    AlbumManager.getInstance().getAlbumFileUpStatusToNotSussByAlbumId(albumData.id)
                if (albumFileUpStatus != null) {
                    if (albumData.size == 0) {
                        bean.upload_at = albumFileUpStatus.update_at
                    }
                    albumData.local_size = albumFileUpStatus.num
                }
            }
        }
        adapter.notifyDataSetChanged()
    }


    override fun isUmengStatistics() = true

}
