/*
 * Lets the user take or pick photos of both sides of an identity card, shows each in its image
 * view, then uploads both at once and sends the two resulting URLs to the server. The image click
 * handlers set mIsFront before the picker opens, and onActivityResult reads that flag to choose
 * which path and view the compressed image fills. The next button starts updateIcon only when both
 * paths are set. uploadImage turns the callback upload into a suspend call that returns a URL, or
 * an empty string on failure.
 */
package com.jallalia.lib.red.ui.mowallet.auth

import android.content.Intent
import android.widget.Toast
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_identify_photo.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class IdentifyPhotoActivity : BaseActivity() {
    /**
     * Which side the next picked image belongs to. It must be set before the picker opens, because
     * onActivityResult only reads it afterwards.
     */
    private var mIsFront: Boolean = false
    /**
     * Limits the network-error toast to one per attempt. updateIcon clears it, and the first
     * failing uploadImage sets it, so when both uploads fail only one toast shows.
     */
    var mIsToast: Boolean = false
    /**
     * Local paths of the compressed images; an empty string means that side has not been chosen
     * yet.
     */
    var mFrontPath: String = ""
    var mBackPath: String = ""

    override fun getContentViewId(): Int {
        return R.layout.activity_identify_photo
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()

        cusActionLayout.setAlphaListener { alpha -> cusActionLayout.subtitle.setAlpha(alpha) }
        cusActionLayout.subtitle.visible()
        cusActionLayout.subtitle.text = "为了保护您的资金安全，且根据国家政策法规要求需上传本人身份证照片"

        iv_identity_front.setOnDebouncedClickListener {
            mIsFront = true
            showSelectImg()
        }

        iv_identity_back.setOnDebouncedClickListener {
            mIsFront = false
            showSelectImg()
        }

        btn_next.setOnDebouncedClickListener {
            // Both sides must be chosen before uploading; otherwise a toast asks for the two
            // photos.
            if (mFrontPath.length > 0 && mBackPath.length > 0) {
                updateIcon()
            } else {
                Toast.makeText(this@IdentifyPhotoActivity, "请上传身份证人像面/国徽面照片", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun showSelectImg() {
        // The item listener matches on the label text, so the strings in setContent and in the
        // when must stay identical or the tap does nothing.
        CenterListDialog(true)
            .setTitle("选项")
            .setContent(
                "拍照" to 0,
                "从手机相册选择" to 0

            )
            .setItemListener { it ->
                when (it) {
                    "拍照" -> openCamera()
                    "从手机相册选择" -> openAlbum()
                }
            }.show(mActivity)
    }

    private fun openCamera() {
        val callObj = AroProviderApi.getCallApi()
        // Only open the camera when no call is in progress; with no call service there is none
        if (callObj?.isRtcCallIng() != true) {
            // Uses the same picker config as openAlbum, so camera shots and album picks are
            // handled the same way.
            PermissionHelper.requestImageCameraPermission {
                ImagePicker.pick(
                    mActivity,
                    ImagePickerConfig(
                        1, 0, false, false, false, false, false, true, true, false, true, false, true, false,
                        DensityUtil.dp2px(mActivity, 300), DensityUtil.dp2px(
                            mActivity, 200
                        ), 311, 197
                    )
                )
            }
        }
    }

    private fun openAlbum() {//打开系统相册
        PermissionHelper.requestAlbumPermission {
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    1, 0, false, false, false, false, false, true, true, false, true, false, true, false,
                    DensityUtil.dp2px(mActivity, 300), DensityUtil.dp2px(
                        mActivity, 200
                    ), 311, 197
                )
            )
        }
    }

    /**
     * Shows a progress dialog and uploads both images on the IO dispatcher. It calls
     * cardImageUpload only when both URLs came back, and dismisses the dialog on each outcome:
     * server failure, upload failure, or success.
     */
    private fun updateIcon() {
        ProgressDialog.getInstance().show(mActivity)
        mIsToast = false

        mLaunchJob(Dispatchers.IO) {
            // Both async uploads start before either is awaited, so the two files upload at the
            // same time; awaiting in order only fixes which result is which.
            val frontAsync = async { uploadImage(mFrontPath) }
            val backAsync = async { uploadImage(mBackPath) }

            val result1 = frontAsync.await()
            val result2 = backAsync.await()

            Mloger.d("result1:$result1  result2:$result2")

            // An empty string is uploadImage's failure signal. With front uploaded and back empty,
            // the server call is skipped and only the dialog is closed.
            if (result1.isNotEmpty() && result2.isNotEmpty()) {
                // 上传成功逻辑
                RedSocketApi.cardImageUpload(result1, result2)
                    .setOnFail { _, errMsg, _ ->
                        mLaunchJob(Dispatchers.Main) {
                            ToastUtil.showShort(errMsg)
                            delay(300)
                            ProgressDialog.getInstance().dismiss()
                        }
                    }
                    .setOnSuss { _, _ ->
                        FileUtils.deleteFile(mFrontPath)
                        FileUtils.deleteFile(mBackPath)
                        JxWalletInfoUtils.getInstance().cardFront = result1
                        JxWalletInfoUtils.getInstance().cardBack = result2

                        ProgressDialog.getInstance().dismiss()
                        Toast.makeText(this@IdentifyPhotoActivity, "上传成功", Toast.LENGTH_SHORT).show()
                        mActivity.finish()
                    }
            } else {
                // 上传失败逻辑
                delay(300)
                withContext(Dispatchers.Main) {
                    ProgressDialog.getInstance().dismiss()
                }
            }
        }
    }

    /**
     * Resumes with the uploaded URL on success or an empty string on failure, so callers test for
     * emptiness rather than catch errors. The remote name is card/ plus the file's MD5 and .jpg,
     * so identical file content always maps to the same name.
     */
    suspend fun uploadImage(compressPath: String): String = suspendCancellableCoroutine { continuation ->
        val md5Name = FileUtils.getFileMD5ToString(compressPath)
        val name = "card/${md5Name}.jpg"
        UpLoadClient.with()
            .asChatImg()
            .name(name)
            .path(compressPath)
            .suss {
                continuation.resume(it.url)
            }.fail {
                continuation.resume("")
                // The toast is posted on the main dispatcher. The mIsToast check stops the second
                // failure of a pair from toasting again.
                mLaunchJob(Dispatchers.Main) {
                    if (!mIsToast) {
                        mIsToast = true
                        Toast.makeText(this@IdentifyPhotoActivity, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            .start()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results with request code 188 are handled; anything else is ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                188 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (localMedia in selectList) {
                        when {
                            // Only compressed items are used, and an uncompressed one leaves the
                            // stored path unchanged. If several items come back, the last
                            // compressed one wins.
                            localMedia.isCompressed -> {
                                if (mIsFront) {
                                    mFrontPath = localMedia.compressPath
                                    ImageLoader.loadAvatar(
                                        localMedia.compressPath, iv_identity_front, 24
                                    )
                                } else {
                                    mBackPath = localMedia.compressPath
                                    ImageLoader.loadAvatar(
                                        localMedia.compressPath, iv_identity_back, 24
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
