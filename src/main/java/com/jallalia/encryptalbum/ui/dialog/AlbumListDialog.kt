/*
 * Shows a bottom sheet listing the user's albums page by page so that one can be picked, plus a
 * second sheet for creating a new album. show() resets paging, builds the list dialog and starts
 * the first fetch. Each load-more calls getAlbumList(), whose response goes to renderAlbum(); that
 * method rewrites the shared albums list, notifies the adapter, and then either advances albumPage
 * or turns load-more off. A successful creation clears and closes the create sheet, reloads from
 * page 1 and posts a CreateAlbum event, while albumItemClick() hands an album to callBack.
 */
package com.jallalia.encryptalbum.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.bean.CreateAlbum
import com.jallalia.encryptalbum.extra.watch
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.utils.TextEmojiWatcherUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil

/**
 * 相册列表弹窗，选择相册时使用
 */
class AlbumListDialog {

    /**
     * Used to show both dialogs and the progress dialog, and to build the list's layout manager
     * and adapter.
     */
    val context: Context
    /**
     * When false, the album with PUBLIC_ALBUM_ID is dropped from every page; when true, it is kept
     * on page 1 only. The flag also changes the short-page test in renderAlbum().
     */
    val isShowPublic: Boolean
    val callBack: (albumBean: AlbumBean) -> Unit

    /**
     * isShowPublic defaults to false, so the public album is hidden unless the caller asks for it.
     */
    constructor(context: Context, isShowPublic: Boolean = false, callBack: (albumBean: AlbumBean) -> Unit) {
        this.context = context
        this.isShowPublic = isShowPublic
        this.callBack = callBack
    }

    //移动到弹窗（选择相册）
    internal var albumDialog: NiceDialog? = null
    /**
     * Built once and reused; its convert listener is replaced on each showCreateAlbumDialog()
     * call.
     */
    private var createAlbumDialog: NiceDialog? = null//创建相册弹窗
    /**
     * The next page to request. show() and refreshAlbumDialog() reset it to 1, and renderAlbum()
     * raises it only when more data seems to remain.
     */
    private var albumPage = 1
    /**
     * Handed to AlbumAdapter when the list is built, then changed in place by renderAlbum(), which
     * calls notifyDataSetChanged() afterwards.
     */
    private val albums: MutableList<AlbumParentBean> by lazy { mutableListOf<AlbumParentBean>() }//相册列表

    fun show(): AlbumListDialog {
        albumPage = 1
        showAlbumDilaog()
        return this
    }

    /**
     * Looks the list up in the shown dialog's view; returns null while that view does not exist,
     * so calls made through it are skipped.
     */
    private fun getDialogXRecyclerView(): XRecyclerView? {
        return albumDialog?.view?.findViewById(R.id.xRecyclerView)
    }

    /**
     * 显示选择相册名弹窗
     */
    private fun showAlbumDilaog() {
        val dialog =
            NiceDialog().setLayoutId(R.layout.dialog_album_move).setConvertListener(object : ViewConvertListener() {
                override fun convertView(mHolder: ViewHolder, dialog: BaseNiceDialog) {
                    mHolder.setLayoutParentRadius(R.id.ll_parent, 16)
                    mHolder.setOnClickListener(R.id.tv_cancel) {
                        dialog.dismiss()
                    }
                    val mXRecyclerView = mHolder.getView(R.id.xRecyclerView) as XRecyclerView
                    // Only load-more drives paging; its listener requests albumPage, which
                    // renderAlbum() has already advanced.
                    mXRecyclerView.setPullRefreshEnabled(false)
                    mXRecyclerView.setLoadingMoreEnabled(true)
                    mXRecyclerView.setLoadingMoreProgressStyle(7)
                    mXRecyclerView.layoutManager = LinearLayoutManager(context)
                    mXRecyclerView.adapter = AlbumAdapter(context, R.layout.item_album, albums)
                    // The footer callbacks do nothing, so load state never changes the inflated
                    // footer view.
                    mXRecyclerView.setFootView(
                        (mXRecyclerView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                            .inflate(R.layout.view_foot_more, mXRecyclerView, false),
                        object : CustomFooterViewCallBack {
                            override fun onLoadingMore(yourFooterView: View?) = Unit

                            override fun onLoadMoreComplete(yourFooterView: View?) = Unit

                            override fun onSetNoMore(yourFooterView: View?, noMore: Boolean) = Unit
                        })
                    // The second lambda is empty, so only the first one triggers a fetch.
                    mXRecyclerView.setLoadingListener({
                        getAlbumList()
                    }) {}
                }
            }).setShowBottom(true)
        albumDialog = dialog.show(context) as NiceDialog
        refreshAlbumDialog()
    }

    /**
     * 显示创建相册弹窗
     */
    fun showCreateAlbumDialog() {
        if (null == createAlbumDialog) {
            createAlbumDialog = NiceDialog().setLayoutId(R.layout.dialog_create_album)
        }
        createAlbumDialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(mHolder: ViewHolder, dialog: BaseNiceDialog) {
                val et_name = mHolder.getView(R.id.et_name) as ClearEditText
                val tv_hint = mHolder.getView(R.id.tv_hint) as TextView
                val tv_confirm = mHolder.getView(R.id.tv_confirm) as TextView
                et_name.watch(CreateAlbumWatcher(tv_confirm, tv_hint))
                // Opens the keyboard on the name field after mDelay(300), launched with mMain.
                mLaunch(mMain) {
                    mDelay(300)
                    KeyBoardUtils.showSoftInput(et_name)
                }
                //限制相册名称长度
                TextEmojiWatcherUtils.textWatcher(et_name, 15)
                // The hint and text are cleared before dismissing because the same dialog instance
                // is shown again next time.
                mHolder.setOnClickListener(R.id.tv_cancel) {
                    tv_hint.gone()
                    et_name.setText("")
                    KeyBoardUtils.hideSoftInput(et_name)
                    createAlbumDialog?.dismiss()
                }
                mHolder.setOnClickListener(R.id.tv_confirm) {
                    // The name is trimmed first, so whitespace-only input shows the hint instead
                    // of calling the server.
                    et_name.text.toString().trim().apply {
                        if (isBlank()) {
                            tv_hint.visible()
                        } else {
                            KeyBoardUtils.hideSoftInput(et_name)
                            createAlbum(this)
                        }
                    }
                }
            }
        })?.setOutCancel(false)?.setShowBottom(true)
        // The dialog is shown unless isHidden() reports true.
        if (createAlbumDialog?.isHidden() != true) {
            createAlbumDialog?.show(context)
        }
    }

    /**
     * 创建相册
     */
    fun createAlbum(album_name: String) {
        ProgressDialog.getInstance().show(context)
        IMAlbumApi.albumAdd(album_name)
            .setOnSuss { bean, _ ->
                bean?.album?.apply {
                    ProgressDialog.getInstance().dismiss()
                    createAlbumDialog?.view?.findViewById<ClearEditText>(R.id.et_name)?.setText("")
                    createAlbumDialog?.dismiss()
                    // Reloads from page 1 so the new album appears in the list sheet.
                    refreshAlbumDialog()
                    EventBusUtils.post(CreateAlbum(this))
                }
            }
            .setOnFail { _, _, _ ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(R.string.album_creation_failed)
            }
    }

    /**
     * 刷新相册弹窗
     */
    private fun refreshAlbumDialog() {
        albumPage = 1
        getDialogXRecyclerView()?.setLoadingMoreEnabled(true)
        getAlbumList()
    }

    internal fun getAlbumList() {
        IMAlbumApi.albumList(albumPage, 20)
            .setOnSuss { bean, _ ->
                ProgressDialog.getInstance().dismiss()
                // The load-more spinner is ended on both success and failure.
                getDialogXRecyclerView()?.loadMoreComplete()
                renderAlbum(bean)
            }
            .setOnFail { _, _, _ ->
                ProgressDialog.getInstance().dismiss()
                getDialogXRecyclerView()?.loadMoreComplete()
            }
    }

    private fun renderAlbum(album: AlbumListBean<AlbumParentBean>?) {
        // Page 1 replaces the whole list; later pages append to it.
        if (album?.meta?.current_page == 1) {//相册page==1就清空列表
            albums.clear()
            makeDatas()
        }

        album?.items?.apply {
            // items is changed in place, so the size checks below count the albums left after
            // removal.
            if (!isShowPublic || album?.meta?.current_page != 1) {
                removeAll { it.album?.id == PUBLIC_ALBUM_ID }
            }
            // sortWith is stable, so after the second sort the default albums come first, and
            // within each group the shared albums come before the others.
            if (this.size > 1) {
                this
                    .sortWith(compareByDescending { it.is_share })
            }
            if (this.size > 1) {
                this
                    .sortWith(compareByDescending { it.is_default })
            }
            albums.addAll(this)
        }

        getDialogXRecyclerView()?.adapter?.notifyDataSetChanged()

        //判断是否还有更多数据
        if ((isShowPublic && (album?.items?.size ?: 0) < 20) ||
            (!isShowPublic && ((albumPage == 1 && (album?.items?.size ?: 0) < 19) || (albumPage > 1 && (album?.items?.size ?: 0) < 20)))
        ) {
            // Stops paging on a short page. With isShowPublic, a page is short below 20 items;
            // otherwise it is short below 19 on page 1 and below 20 on later pages, counted after
            // removal. For example, page 1 without public returns 19 items including the public
            // one; 18 remain, 18 < 19, so load-more is turned off.
            getDialogXRecyclerView()?.setLoadingMoreEnabled(false)
        } else {
            // For example, page 1 without public returns 20 items including the public one; 19
            // remain, which is not below 19, so the next load-more asks for page 2.
            albumPage++
        }
    }

    private fun makeDatas() {
        // Added right after the clear, so each page-1 render has exactly one such empty row at the
        // top.
        albums.add(0, AlbumParentBean(AlbumBean()))//默认最上面添加创建相册
    }

    /**
     * Forwards the album unchanged; no dialog is dismissed here.
     */
    internal fun albumItemClick(album: AlbumBean) {
        callBack.invoke(album)
    }
}
