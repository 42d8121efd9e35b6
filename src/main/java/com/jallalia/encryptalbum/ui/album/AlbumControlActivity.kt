/*
 * Lets the user rename or delete the single album passed in through the intent. Each action first
 * shows the shared ProgressDialog singleton and then calls the presenter. The presenter answers
 * through renderUpdate, renderDelete or renderFail, and each of these dismisses that progress
 * dialog. The lazily read album object is shared state: a successful rename changes its name in
 * place, and a later dialog or delete uses it. The rename dialog is built once and reused, but its
 * view binding is set again each time it opens.
 */
package com.jallalia.encryptalbum.ui.album

import android.content.Context
import android.widget.TextView

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.UpdateAlbum
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.extra.watch
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.utils.TextEmojiWatcherUtils
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil

import org.jetbrains.anko.startActivity

/**
 * 功能：相册控制
 */
@RequiresPresenter(AlbumPresenter::class)
class AlbumControlActivity : BaseAlbumActivity<AlbumPresenter>() {

    companion object {
        /**
         * The album travels as the "extraValue" intent extra. The lazy album property casts that
         * extra back to AlbumBean, so a start without it fails on first access.
         */
        fun go(context: Context, album: AlbumBean) {
            context.startActivity<AlbumControlActivity>("extraValue" to album)
        }
    }

    /**
     * 私密相册
     */
    private val album: AlbumBean by lazy { intent.getExtraValue() as AlbumBean }
    /**
     * Stays null until the first rename tap. After that the same instance is reused for every
     * later tap.
     */
    private var updataAlbumDialog: NiceDialog? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_album_control
    }

    override fun initEventAndData() {
        findViewById<CusUserItem>(R.id.ll_add).setValue(album.name)
    }

    override fun initViewClick() {
        findViewById<CusUserItem>(R.id.ll_add).setOnClickListener {
            showAlbumNameDialog()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener { showDeleteAlbumDialog() }
    }

    /**
     * 删除相册
     */
    private fun showDeleteAlbumDialog() {
        // The list has only one entry, the OK text. The click listener matches the clicked item by
        // that text, not by its index 0.
        CenterListDialog(true)
            .setTitle(getString(R.string.album_dialog_delete_album_title))
            .setContent(getString(R.string.txt_ok) to 0)
            .setContentStyle(
                CenterListDialog.ContentStyle(
                    contentColor = R.color.red_fb5858,
                    contentSize = 16
                )
            )
            .setItemListener {
                if (it == getString(R.string.txt_ok)) {
                    // The progress dialog cannot be cancelled from outside, so it stays up until
                    // renderDelete or renderFail dismisses it.
                    ProgressDialog.getInstance().setOutCancel(false).show(mActivity)
                    presenter.albumDelete(album.id)
                }
            }.show(mActivity)
    }

    /**
     * 相册名称弹窗
     */
    private fun showAlbumNameDialog() {
        if (updataAlbumDialog == null) {
            updataAlbumDialog = NiceDialog()
                .setLayoutId(R.layout.dialog_create_album)
        }

        // The listener is set again on every open, so the field is filled from the current
        // album.name, which includes any earlier successful rename.
        updataAlbumDialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                val etName: ClearEditText = holder.getView(R.id.et_name)
                val tvHint: TextView = holder.getView(R.id.tv_hint)
                val tvConfirm: TextView = holder.getView(R.id.tv_confirm)
                holder.getView<TextView>(R.id.tv_title).text = getString(R.string.album_change_album_name)
                //输入变化时更新确认按钮和提示
                etName.watch({
                    // The text is trimmed, so input of only spaces keeps confirm disabled. The
                    // hint is only hidden here. It is shown only by the confirm handler.
                    val hasText = it.toString().trim().isNotEmpty()
                    tvConfirm.isEnabled = hasText
                    if (hasText) tvHint.gone()
                })
                mLaunch(mMain) {
                    // The keyboard is asked for 300 ms after binding, on the main dispatcher.
                    mDelay(300L)
                    KeyBoardUtils.showSoftInput(etName)
                }
                etName.setText(album.name)
                // Puts the cursor after the last character of the current name.
                etName.setSelection(album.name.length)
                //表情过滤
                TextEmojiWatcherUtils.textWatcher(etName, 15)
                //取消
                holder.setOnClickListener(R.id.tv_cancel) {
                    // Puts back the saved name and hides the hint before dismissing, so the reused
                    // dialog does not keep unsaved edits.
                    etName.setText(album.name)
                    etName.setSelection(album.name.length)
                    tvHint.gone()
                    KeyBoardUtils.hideSoftInput(etName)
                    updataAlbumDialog?.dismiss()
                }
                //修改相册名称
                holder.setOnClickListener(R.id.tv_confirm) {
                    val albumName = etName.text.toString().trim()
                    // An empty trimmed name shows the hint and sends nothing to the presenter.
                    if (albumName.isNotEmpty()) {
                        KeyBoardUtils.hideSoftInput(etName)
                        updataAlbum(albumName)
                    } else {
                        tvHint.visible()
                    }
                }
            }
        })?.setOutCancel(false)?.setShowBottom(true)
        // Shows the dialog only when it is not marked hidden.
        updataAlbumDialog?.takeIf { !it.isHidden }?.show(mActivity)
    }

    /**
     * Handles failures of both update and delete. The toast shows at once, and the progress dialog
     * closes 200 ms later. The rename dialog stays open so the user can try again.
     */
    override fun renderFail(msg: String, code: Int) {
        ToastUtil.showShort(msg)
        //失败后隔0.2秒关闭对话框
        mLaunch(mMain) {
            mDelay(200L)
            ProgressDialog.getInstance().dismiss()
        }
    }

    /**
     * 更新相册名称
     */
    private fun updataAlbum(name: String) {
        ProgressDialog.getInstance().setOutCancel(false).show(mActivity)
        presenter.albumUpdate(album.id, name)
    }

    override fun renderUpdate(albumBean: AlbumBean) {
        updataAlbumDialog?.dismiss()
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(R.string.album_modification_success)
        // Only a matching id changes the local copy and the displayed label. The UpdateAlbum event
        // is posted either way.
        if (album.id == albumBean.id) {
            album.name = albumBean.name
            findViewById<CusUserItem>(R.id.ll_add).setValue(album.name)
        }
        //更新相册名称
        EventBusUtils.post(UpdateAlbum(albumBean))
    }

    override fun renderDelete() {
        ProgressDialog.getInstance().dismiss()
        //删除相册文件
        AlbumManager.getInstance().delAlbumFileByAlbumId(album.id)
        ToastUtil.showShort(getString(R.string.album_delete_success))
        //关闭页面
        finish()
    }

}
