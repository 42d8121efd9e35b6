/*
 * Manages a user's custom sticker grid. Cached stickers load into a five-column grid, with a
 * placeholder "add" item in front. An edit mode lets picked stickers be pinned to the front or
 * deleted through CustomerEmojiUtil. Adding a sticker runs through several steps: pick one album
 * image, check its size and duplicates, preview it in EmojiCompleteActivity, upload its bytes,
 * then register the returned url. mStickers is the list the adapter shows, so each change to it is
 * followed by notifyDataSetChanged, and the file, width and height fields carry the chosen image
 * across the preview round-trip.
 */
package com.jallalia.lib.sticket.ui

import android.app.Activity
import android.content.Intent
import android.media.ExifInterface
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.utils.CustomerEmojiUtil
import com.jallalia.lib.sticket.widght.RecyclerGridDecoration
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.NetworkUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlinx.android.synthetic.main.activity_emoji_editer.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

/**
 * EmojiEditerActivity 添加编辑Emoji activity
 */
class EmojiEditerActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_emoji_editer

    /**
     * List shared with the adapter; while it holds fewer than 300 stickers in normal mode, index 0
     * is addItem, inserted by getCache and when edit mode ends.
     */
    private var mStickers: MutableList<EmojiBean> = ArrayList()

    /**
     * Stickers selected in edit mode; pin and delete act on them, and it is cleared when edit mode
     * ends or after a server call succeeds.
     */
    internal val mPickStickers = ArrayList<EmojiBean>()

    private lateinit var mLoadViewHelper: LoadViewHelper

    //是否是编辑模式
    internal var isEditType = false

    //添加按钮的数模型
    val addItem = EmojiBean()
    /**
     * Sets up the edit toggle and the grid before getCache runs, because getCache's refresh only
     * reaches an adapter that is already attached.
     */
    override fun initEventAndData() {
        mLoadViewHelper = LoadViewHelper(recyclerview)
        //初始化数据
        cusActionBar.more.visible()
        cusActionBar.more.setOnClickListener {
            // Leaving edit mode puts the add placeholder back in front, unless the list is at 300,
            // and drops the selection.
            if (isEditType) {
                isEditType = false
                if (mStickers.size < 300) {
                    mStickers.add(0, addItem)
                }
                mPickStickers.clear()

                val llMove = findViewById<RelativeLayout>(R.id.ll_editer)
                llMove.gone()
            } else {
                isEditType = true
                // Entering edit mode removes the placeholder, which is recognised as a front item
                // with a null or empty url, so it cannot be picked, pinned or deleted.
                if (mStickers.size > 0) {
                    if (mStickers[0].url.isNullOrEmpty()) {
                        mStickers.removeAt(0)
                    }
                }
                findViewById<RelativeLayout>(R.id.ll_editer).visible()
            }
            refreshEditUi()
            recyclerview.adapter?.notifyDataSetChanged()
            refreshMoreTv()
        }

        val gridLayoutManager = GridLayoutManager(mActivity, 5)
        recyclerview.layoutManager = gridLayoutManager
        recyclerview.addItemDecoration(RecyclerGridDecoration(this, 5))
        recyclerview.adapter = EmojiEditerAdapter(this, mActivity!!, R.layout.item_picker_layout, mStickers)
        getCache()

    }

    /**
     * 修改右上角的状态
     */
    private fun refreshMoreTv() {
        if (isEditType) {
            cusActionBar.more.text = getString(R.string.sticker_complete)
            cusActionBar.more.isEnabled = true
            cusActionBar.more.textColor = ContextCompat.getColor(mActivity!!, R.color.black_27)

        } else {
            cusActionBar.more.text = getString(R.string.sticker_edit)
            // In normal mode a list of one item holds only the placeholder, so there is nothing to
            // edit and the button greys out; for example, an empty cache gives size 1 and turns
            // the button off.
            if (mStickers.size <= 1) {
                cusActionBar.more.isEnabled = false
                cusActionBar.more.textColor = ContextCompat.getColor(mActivity!!, R.color.gray_a1)
            } else {
                cusActionBar.more.isEnabled = true
                cusActionBar.more.textColor = ContextCompat.getColor(mActivity!!, R.color.black_27)
            }
        }
    }

    /**
     * The delete label shows the selection count, e.g. three picked stickers format
     * sticker_delete_with with 3; both actions stay disabled while nothing is picked.
     */
    fun refreshEditUi() {
        if (mPickStickers.isNotEmpty()) {
            tv_delete.text = getString(R.string.sticker_delete_with, mPickStickers.size)
        } else {
            tv_delete.text = getString(R.string.sticker_delete)
        }
        tv_move_force.isEnabled = mPickStickers.isNotEmpty()
        tv_delete.isEnabled = mPickStickers.isNotEmpty()
    }

    override fun initViewClick() {
        //置顶
        tv_move_force.setOnClickListener {
            synEmojiUp()
        }
        //删除
        tv_delete.setOnClickListener {
            // Deletion runs only after the user confirms the dialog.
            ConfirmCancelDialog()
                    .setTitle(getString(R.string.sticker_emoji_cant_restore_delete))
                    .setConfirmListener {
                        synEmojiDelete()
                    }
                    .show(mActivity!!)
        }
    }

    /**
     * 置顶表情的接口
     */
    private fun synEmojiUp() {
        if (!NetworkUtil.networkAvailableHint()) return
        val ids = mPickStickers.map { it.id.toString() }
        CustomerEmojiUtil.instance.emojiUp(mActivity!!, ids) {
            // On success the picked stickers move to the front in selection order: [A,B,C,D] with
            // picked [C,A] becomes [C,A,B,D]. The lambda's last expression hands mStickers back to
            // emojiUp.
            mStickers.removeAll(mPickStickers)
            mStickers.addAll(0, mPickStickers)
            mPickStickers.clear()
            recyclerview.adapter?.notifyDataSetChanged()
            refreshEditUi()
            mStickers
        }
    }

    internal fun synEmojiDelete() {
        if (!NetworkUtil.networkAvailableHint()) return
        // Joins ids with commas and no trailing separator; ids 5 and 9 give "5,9", and an empty
        // selection gives an empty string.
        var ids = ""
        mPickStickers.forEach {
            ids = if (ids.isNotEmpty()) {
                ids + "," + it.id
            } else {
                it.id.toString()
            }
        }
        CustomerEmojiUtil.instance.emojiRem(mActivity!!, ids) {
            mStickers.removeAll(mPickStickers)
            mPickStickers.clear()
            recyclerview.adapter?.notifyDataSetChanged()
            refreshEditUi()
            mStickers
        }

    }

    /**
     * 添加Emoji 跳转到相册
     */
    internal fun openAlbum(view: View) {
        //这里做网络验证
        if (!NetworkUtil.networkAvailableHint()) return
        // Requests one image, GIFs allowed, with a 1:1 crop ratio; the result returns to
        // onActivityResult under code 0xBC.
        AlbumPicker.Builder(mActivity!!)
                .maxNum(1)
                .isGif(true)
                .isSingleDirectReturn(true)
                .aspectRatioX(1)
                .aspectRatioY(1)
                .requestCode(0xBC)
                .pick()
    }


    /**
     * Rebuilds mStickers from CustomerEmojiUtil's cache, so a null cache leaves only the
     * placeholder; it then refreshes the grid and the edit button.
     */
    private fun getCache() {
        mStickers.clear()
        val customerEmojiOld = CustomerEmojiUtil.instance.getCache(mActivity!!)
        if (customerEmojiOld != null) {
            mStickers.addAll(customerEmojiOld.toMutableList())
        }
        if (mStickers.size < 300) {
            mStickers.add(0, addItem)
        }
        recyclerview.adapter?.notifyDataSetChanged()
        refreshMoreTv()
    }

    //选择的work数据
    var file: File? = null

    //图片的宽度
    var width: Int = 0
    //图片的高度
    var height: Int = 0
    /**
     * Handles three results. An album pick is measured and checked. A crop opens
     * EmojiCompleteActivity with the cropped path. A confirmed preview uploads the file that
     * distinguishFile stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0xBC) {
                val result = PictureSelector.obtainMultipleResult(data)
                for (media in result) {
                    //解析图片的旋转，图片的宽高
                    val sanc = ExifInterface(media.finalPath)
                    val orientation = sanc.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
                    media.height = sanc.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, media.height)
                    media.width = sanc.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, media.width)
                    //如果旋转是90度或270度，那就宽高反转一下
                    if (orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_ROTATE_90
                            || orientation == ExifInterface.ORIENTATION_TRANSVERSE || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        // Rotated images swap their sides, e.g. an EXIF size of 4000x3000 with
                        // ROTATE_90 becomes width 3000 and height 4000.
                        val h = media.height
                        media.height = media.width
                        media.width = h
                    }
                    // A side that is still 0 becomes 200, so the upload never sends a zero
                    // dimension.
                    if (media.width == 0) {
                        media.width = 200
                    }
                    if (media.height == 0) {
                        media.height = 200
                    }
                    LogUtil.e("-------------------path==${media.finalPath}----w==${media.width}----h==${media.height}")
                    distinguishFile(File(media.finalPath), media.width, media.height)
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                val resultUri = UCrop.getOutput(data!!)!!
                val cutPath = resultUri.path
                LogUtil.e("result================cutPath==$cutPath")
                startActivity<EmojiCompleteActivity>("extraData" to cutPath)
            } else if (requestCode == REQUEST_PREVIEW) {
                if (!NetworkUtil.networkAvailableHint()) return
                // file!! relies on distinguishFile having stored the image before it launched the
                // preview.
                uploadImage(file!!, width, height)
            }
        }
    }

    /**
     * Request code for the preview screen, kept apart from the album's 0xBC and
     * UCrop.REQUEST_CROP.
     */
    private val REQUEST_PREVIEW = 0x37
    /**
     * 判断和录制表情的大小
     * @param file File
     * @param width Int
     * @param height Int
     */
    private fun distinguishFile(file: File, width: Int, height: Int) {
        // Rejects a missing file, anything over 1 MiB (1048576 bytes), and any file whose MD5
        // matches an existing sticker's url_md5. The return inside the inline forEach exits
        // distinguishFile itself.
        if (!file.exists()) {
            ToastUtil.showShort(getString(R.string.sticker_file_no_exist));
            return
        }
        //大于1M报错
        if (file.length() > 1024 * 1024) {
            ToastUtil.showShort(getString(R.string.sticker_sticker_over_size))
            return
        }
        mStickers.forEach {
            if (it.url_md5 == FileUtils.getFileMD5ToString(file)) {
                ToastUtil.showShort(getString(R.string.sticker_dont_add))
                return
            }
        }
        // Stored so that the REQUEST_PREVIEW result can upload this image with its size.
        this.file = file
        this.width = width
        this.height = height
        startActivityForResult<EmojiCompleteActivity>(REQUEST_PREVIEW, "extraData" to file)
    }


    /**
     * uploadImage upload image.
     * @param file File
     */
    private fun uploadImage(file: File, width: Int, height: Int) {
        // The upload name is built from the MD5 and the extension, so a .gif is named
        // face/<md5>.gif. On success, the url and MD5 go to upEmojiUrl. On failure, a toast is
        // shown, the edit button is re-enabled and the loading view is restored.
        mLoadViewHelper.showLoading()
        val fileMD5ToString = FileUtils.getFileMD5ToString(file)
        val fileName = "face/$fileMD5ToString.${FileUtils.getFileExtension(file)}"
        UpLoadClient.with().asTransFile().fileByte(file.readBytes()).name(fileName)
                .suss {
                    val url = it.url
                    upEmojiUrl(url, fileMD5ToString, width, height)
                }
                .fail {
                    LogUtil.e(it)
                    ToastUtil.showShort(getString(R.string.sticker_upload_fail))
                    cusActionBar.more.isEnabled = true
                    mLoadViewHelper.restore()
                }
                .start()
    }

    /**
     *
     * @param url String
     * @param fileMD5ToString String
     * @param width Int
     * @param height Int
     */
    private fun upEmojiUrl(url: String, fileMD5ToString: String, width: Int, height: Int) {
        // Registers the uploaded url with its MD5 and size. The loading view is restored whether
        // or not this succeeds; only on success does a toast appear and getCache rebuild the grid.
        CustomerEmojiUtil.instance.emojiAdd(mActivity!!, url, fileMD5ToString, width, height) { success ->
            mLoadViewHelper.restore()
            if (success) {
                ToastUtil.showShort(getString(R.string.sticker_added))
                getCache()
            }
        }
    }


}
