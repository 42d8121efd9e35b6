/*
 * Fills the bottom-sheet dialog ChatImageAdapter shows for an image, wiring forward, collect,
 * save, edit and QR-scan actions to the message and to the downloaded image file. When the dialog
 * builds, the QR check decodes that file off the main thread. Only a non-empty result reveals the
 * scan option, whose click reuses the decoded text. Forwarding records a message with
 * ForwardingUtils before opening the recent-chat picker. Collecting delegates to the adapter's
 * saveFavorite.
 */
package com.jallalia.module.im.dapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessageImage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.extend.mAsync
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import java.io.File
import me.kareluo.imaging.IMGEditActivity

/**
 * resource is the local file of the displayed image. Save, edit and scan all use it rather than
 * the message URL.
 */
internal class ShowDialogConvertListener(
        private val mMessage: IMBeanMessageImage,
        private val resource: File,
        private val adapter: ChatImageAdapter
) : ViewConvertListener() {

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        holder.setLayoutParentRadius(R.id.qmui_ll, 16)
        // Collecting needs the message bean, so the option is hidden without one, and its click
        // handler checks again.
        holder.setVisibility(R.id.tv_favorite, if (mMessage.bean != null) View.VISIBLE else View.GONE)
        var scanRes = ""
        // scanRes is captured by the scan click below. It stays empty until decoding finishes, and
        // the option stays hidden while it is empty.
        holder.getView<TextView>(R.id.tv_scan).apply {
            visibility = View.GONE
            mLaunchJob(mMain) {
                // Bitmap loading and QR decoding run on mDefault. await resumes on mMain, where
                // changing visibility is allowed.
                scanRes = mAsync(mDefault) {
                    QrCodeUtils.syncDecodeQRCode(ImageUtils.getBitmap(resource.path))
                }.await()

                if (!TextUtils.isEmpty(scanRes)) {
                    visibility = View.VISIBLE
                }
            }
        }

        // 转发
        holder.setOnClickListener(R.id.tv_forward) {
            // Without a bean, an ImageNew message is built from img. An ImageNew bean is forwarded
            // as is. Any other bean is rebuilt from img. A toast appears only when img is empty in
            // the no-bean case, and the dialog closes in every case.
            if (mMessage.bean == null) {
                if (!TextUtils.isEmpty(mMessage.img)) {
                    ForwardingUtils.getInstance()
                            .recordMsg(ImageMessageNew(mMessage.img, 0, 0, 0L, 0).message?.getMessageSelf()!!)
                    ForwardingUtils.getInstance().goSelectSendRecentActivity(adapter.context as Activity)
                } else {
                    ToastUtil.showShort(adapter.context.getString(R.string.im_transfer_failed))
                }
            } else {
                if (mMessage.bean!!.contentType == IMElemType.ImageNew) {
                    ForwardingUtils.getInstance().recordMsg(mMessage.bean!!.getMessageSelf())
                    ForwardingUtils.getInstance()
                            .goSelectSendRecentActivity(adapter.context as Activity)
                } else {
                    if (!TextUtils.isEmpty(mMessage.img)) {
                        ForwardingUtils.getInstance()
                                .recordMsg(ImageMessageNew(mMessage.img, 0, 0, 0L, 0).message?.getMessageSelf()!!)
                        ForwardingUtils.getInstance().goSelectSendRecentActivity(adapter.context as Activity)
                    }
                }
            }
            dialog.dismiss()
        }

        // 发送到收藏
        holder.setOnClickListener(R.id.tv_favorite) {
            if (mMessage.bean != null) {
                // The message is rebuilt through MessageFactory and reduced to its image data
                // string. type is ImageNew whatever the original content type was.
                val message = MessageFactory.getMessage(mMessage.bean!!)
                val msgStr = MessageImageManager.getMsgImageDataStr(message.contentType, message.message?.msg)
                var type = IMElemType.ImageNew


                if (!TextUtils.isEmpty(msgStr)) {
                    adapter.saveFavorite(
                            message.sender,
                            msgStr,
                            type,
                            message.message?.serverId
                    )
                } else {
                    ToastUtil.showLong(adapter.context.getString(R.string.im_share_failed))
                }
            }
        }

        // 保存图片
        holder.setOnClickListener(R.id.tv_save) {
            // Saves the downloaded file, not a bitmap, into the save path, then toasts that path
            // and closes the dialog.
            ImageUtils.saveImageToGallery(adapter.context, resource, SDCacheHelper.getInstance().getSaveImagePath(), false)
            ToastUtil.showShort(
                    adapter.context.getString(
                            R.string.im_save_in_directory,
                            SDCacheHelper.getInstance().getSaveImagePath())
            )
            dialog.dismiss()
        }

        // 编辑图片
        holder.setOnClickListener(R.id.tv_edit) {
            // The dialog closes even when img is empty and the editor is not opened. The editor
            // receives a file Uri of resource and the adapter's shared completion callback.
            dialog.dismiss()

            if (!mMessage.img.isNullOrEmpty()) {
                val intent = Intent(holder.convertView.context, IMGEditActivity::class.java)
                intent.putExtra(
                        "IMAGE_URI",
                        Uri.fromFile(resource)
                )
                intent.putExtra(
                        "EXTRA_IMAGE_ON_COMPLETE_CALLBACK",
                        adapter.mImageEditCompleteCallback
                )
                holder.convertView.context.startActivity(intent)
                // Sets no transition animation, provided the context resolves to an Activity.
                AppUtils.scanForActivity(holder.convertView.context)?.overridePendingTransition(0, 0)
            }
        }

        //二维码识别
        holder.setOnClickListener(R.id.tv_scan) {
            // Passes the decoded text to the result screen. The context is cast with as?, so a
            // non-Activity context becomes null.
            AroUtils.goScanResultActivity(scanRes, adapter.context as? Activity)
            dialog.dismiss()
        }
    }
}
