/*
 * Lets a user pick up to twelve images for a group chat, add a caption, and hand them to a view
 * model shared across the activity for upload. initUI copies the view model's preselected photos
 * into a local list, a running kilobyte total and a three-column grid. Adding images through the
 * album picker and deleting them through the adapter both keep that list, the total and the add
 * button in step. initEventAndData reopens the album when uploadState reports 200, leaves the
 * screen once upload starts, and closes the activity on failure codes 402 and 407.
 */
package com.jallalia.module.im.ui.album

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.AddGroupPhotoAdapter
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_chat_group_img_upload.*

class ChatGroupImgUploadFragment : BaseFragment() {

    private var mChatId: Long = 0
    // Each image is divided by 1024 separately with integer division, so two 1023-byte images add
    // 0 + 0 = 0, not 1.
    private var mSize: Long = 0    // KB 大小
    private lateinit var mAdapter: AddGroupPhotoAdapter
    private val args by navArgs<ChatGroupImageFragmentArgs>()

    // This same list instance is handed to the adapter, so every add or remove here must be
    // followed by a matching notify call.
    private var mDatas = mutableListOf<LocalMedia>()

    private val mViewModel: ChatGroupImageViewModel by activityViewModels()

    override fun getContentViewId(): Int {
        return R.layout.fragment_chat_group_img_upload
    }

    override fun initUI() {
        super.initUI()
        mViewModel.setUploadState()
        mChatId = args.groupId
        mSize = mViewModel.selectPhotos.map { it.size / 1024 }.sum()
        mDatas.clear()
        mDatas.addAll(mViewModel.selectPhotos)

        // The add button is hidden once the list reaches MAX_SIZE, so the picker can never be
        // asked for zero or fewer images.
        if (mDatas.size >= MAX_SIZE) {
            tv_add.gone()
        } else {
            tv_add.visible()
        }

        mAdapter = AddGroupPhotoAdapter(mActivity, mDatas)
        recyclerView.layoutManager =
            GridLayoutManager(requireContext(), 3)
        recyclerView.adapter = mAdapter
        // The guard stops repeated initUI calls on the same RecyclerView from stacking spacing
        // decorations, which would widen the gaps each time.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    SizeUtils.dp2px(4f),
                    false
                )
            )
        }

        tv_add.setOnDebouncedClickListener {
            PermissionHelper.requestAlbumPermission {
                openAlbum()
            }
        }


        cusActionBar.more.setOnDebouncedClickListener {
            if (mDatas.isEmpty()) {
                ToastUtil.showShort(getString(R.string.im_please_select_img))
                return@setOnDebouncedClickListener
            }
            // The caption is checked for sensitive words after the empty check, and either failure
            // returns without starting the upload.
            if (SensitiveWordManager.getInstance().checkWord(tv_content.text.toString())) {
                ToastUtil.showShort(getString(R.string.im_photo_no_allow_contain_sens_word))
                return@setOnDebouncedClickListener
            }
            KeyBoardUtils.hideSoftInput(tv_content)
            mViewModel.setUploadState()
            mViewModel.startUpload(mDatas, mChatId, mSize, tv_content.text.toString())
        }

        cusActionBar.back.setOnClickListener {
            mViewModel.setUploadState()
            // Confirmation is asked only when images would be discarded; with an empty list the
            // screen pops at once.
            if (mDatas.size != 0) {
                SecondConfirmDialog()
                    .setTitle(getString(R.string.im_sure_to_give_up_upload_img))
                    .setConfirm(getString(R.string.txt_ok))
                    .setConfirmTextColor(R.color.theme_text_color)
                    .setConfirmListener {
                        findNavController().popBackStack()
                    }.show(requireContext())
            } else {
                findNavController().popBackStack()
            }
        }

        mAdapter.setDelListener { index ->
            mSize -= mDatas[index].size / 1024
            mDatas.remove(mDatas[index])
            // Later items shift down one position, and this notification keeps the grid aligned
            // with the list.
            mAdapter.notifyItemRemoved(index)
            if (mDatas.size < MAX_SIZE) {
                tv_add.visible()
            }
        }

    }

    override fun initEventAndData() {

        observe(mViewModel.uploadState) {
            if (it == 200) {
                // With 12 images already chosen, diffMax is 0, so a toast is shown instead of
                // opening the picker.
                val diffMax = MAX_SIZE - mDatas.size
                if (diffMax <= 0) {
                    ToastUtil.showShort(getString(R.string.im_most_select_12_img))
                    return@observe
                }
                openAlbum()
            }
        }

        observe(mViewModel.uploadStatus) { uploadStatus ->
            when (uploadStatus) {
                is ChatGroupImageViewModel.UploadStatus.StartUpload -> findNavController().popBackStack()
                is ChatGroupImageViewModel.UploadStatus.FailUpload -> {
                    // 402、407 错误时关闭页面
                    when (uploadStatus.code) {
                        // Only these two failure codes close the activity; other failures leave
                        // the screen as it is.
                        402, 407 -> mActivity.finish()
                        else -> {
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun openAlbum() {
        AlbumPicker.Builder(this)
            .enableCompress(true)
            .isGif(true)
            .minNum(1)
            .maxNum((MAX_SIZE - mDatas.size))
            .enablePreview(true)
            .limitSize(true)
            .requestCode(RESULT_TYPE_PICTURE)
            .pick()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_TYPE_PICTURE) {
                val list = PictureSelector.obtainMultipleResult(data)
                // Picked images add their per-image kilobyte sizes to the running total before
                // they are appended.
                mSize += list.map { (it.size / 1024) }.sum()
                Mloger.e("----------sum==$mSize")
                mDatas.addAll(list)
                // The insert starts at the old list size; 5 existing images plus 3 picked give
                // position 5 and count 3.
                mAdapter.notifyItemRangeInserted(mDatas.size - list.size, list.size)
                if (mDatas.size >= MAX_SIZE) {
                    tv_add.gone()
                } else {
                    tv_add.visible()
                }
            }
        }
    }

    companion object {
        /**
         * This request code ties the picker launched in openAlbum to the result handled in
         * onActivityResult.
         */
        const val RESULT_TYPE_PICTURE = 0x111
        const val MAX_SIZE = 12
    }
}
