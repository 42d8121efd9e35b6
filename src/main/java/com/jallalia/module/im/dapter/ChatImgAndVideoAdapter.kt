/*
 * Shows chat media in a pager built on the generic media-detail adapter, adding chat-specific
 * rules for videos, images and long-press actions. A video gets a blurred cover while destroy is
 * nonzero and lookTime is zero. An image picks between its cached original, a compressed URL or
 * the full imagePath, based on the message type and its stored size. Long-pressing an image loads
 * it as a file, then opens an operation dialog whose collect action either forwards a file message
 * or uploads and registers an image favorite. setImageFile must be called before the dialog opens
 * for the file-message collect branch to take effect.
 */
package com.jallalia.module.im.dapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanMessageMedia
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.widgets.adapter.BaseMediaDetailAdapter
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.MediaOpDialog
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.bean.ImageFile
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.utils.ImportantThingUtil
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.qmuiteam.qmui.widget.QMUILoadingView
import java.io.File

class ChatImgAndVideoAdapter(context: Context, mediaList: List<IMBeanMessageMedia>, val isLongClick: Boolean = true, val showLocate: Boolean = false) : BaseMediaDetailAdapter<IMBeanMessageMedia>(context, mediaList) {
    /**
     * Set only through setImageFile; together with isFileMessage it decides whether the collect
     * item appears and which collect path runs.
     */
    var imageFile: ImageFile? = null
    var isFileMessage = false

    init {
        // canLongClick belongs to the base adapter, so copying the flag here makes the base
        // long-press handling follow the constructor argument too.
        canLongClick = isLongClick
    }

    /**
     * isFile defaults to true, so a one-argument call switches the adapter into file-message mode.
     */
    fun setImageFile(imageFile: ImageFile?, isFile: Boolean = true) {
        this.imageFile = imageFile
        this.isFileMessage = isFile
    }

    override fun viewVideo(data: IMBeanMessageMedia, media: BeanGalleryVideo, view: View) {
        val ivBlur: ImageView = view.findViewById(R.id.iv_blur)
        // Base video setup runs first, and the blur overlay is then applied on top of it.
        super.viewVideo(data, media, view)
        // The else branch hides the blur explicitly, so a reused page view never keeps an earlier
        // item's overlay.
        if (data.destroy != 0 && data.lookTime == 0L) {
            ImageLoader.with().url(media.imagePath).asBlur(DensityUtil.dp2px(context, 5)).into(ivBlur)
            ivBlur.visible()
        } else {
            ivBlur.gone()
        }
    }

    override fun viewImage(data: IMBeanMessageMedia, media: BeanGalleryImage, view: View, position: Int) {
        val ivSave: ImageView = view.findViewById(R.id.iv_save)
        val tvOriginal: TextView = view.findViewById(R.id.tv_original)
        val progressBar: QMUILoadingView = view.findViewById(R.id.progressBar)

        val picPhotoview: ImageView = view.findViewById(R.id.pic_photoview)
        val picLongImg: SubsamplingScaleImageView = view.findViewById(R.id.pic_long_img)
        // The save icon and the original-size label start hidden on every bind; only the
        // failed-cache branch below shows the label again.
        ivSave.visibility = View.GONE
        tvOriginal.gone()
        val bean = mediaList[position].getBean()
        // Only ImageNew messages carry JSON with dimensions and the origin flag; every other type
        // takes the compressed URL with the progress bar visible.
        if (bean?.contentType == IMElemType.ImageNew) {
            //新图片支持查看原图 下载到本地展示
            val msg = bean.msg
            val image: MsgImage? = if (!TextUtils.isEmpty(msg)) {
                try {
                    // Malformed JSON is caught and yields null, which leaves originFlag false and
                    // the width and height at 0.
                    Gson().fromJson<MsgImage>(msg, object : TypeToken<MsgImage>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            // When the flag is true, the original is looked up only in Glide's disk cache;
            // otherwise the size rule in the else branch picks the URL.
            val originFlag = image?.o.toBoolean()
            if (originFlag) {
                media.width = image?.w ?: 0
                media.height = image?.h ?: 0
                // onlyRetrieveFromCache makes no network request, so success means the original
                // was already downloaded and imagePath is shown directly.
                GlideApp.with(view.context)
                    .downloadOnly()
                    .load(image?.url)
                    .apply(RequestOptions().onlyRetrieveFromCache(true))
                    .into(object : CustomTarget<File>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                            tvOriginal.gone()
                            loadImage(view, media.imagePath, position)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // The view-original label, with the size from image.s formatted by
                            // byteToK, is offered only for http or https URLs; image cannot be
                            // null once that check passes.
                            if (image?.url?.startsWith("http://") == true || image?.url?.startsWith("https://") == true) {
                                tvOriginal.text = Utils.getContext().getString(R.string.im_look_origin_pic)  + " (" + BigDecimalUtils.byteToK(image!!.s) + ")"
                                tvOriginal.visible()
                            }else{
                                tvOriginal.gone()
                            }
                            // Guards against a position that is no longer in the list when this
                            // callback arrives later.
                            if (mediaList.size > position) {//加载压缩图
                                loadImage(view, ImgLoaderUtils.getImgUrlCompression(media.imagePath, ImgCons.RESIZE_NORMAL), position)
                            }
                        }
                    })

            } else {
                media.width = image?.w ?: 0
                media.height = image?.h ?: 0
                tvOriginal.gone()
                var url = ""
                // lH is the image height scaled to a width of 1000. For 1000x3000 it is 3000, so
                // the compressed URL is used; for 500x3000 it is 6000, so the full imagePath is
                // used. With width 0, the result is Infinity or NaN, and either one fails the test
                // and picks the full path.
                val lH = 1000f / media.width * media.height
                if (lH < 4096f) {
                    url = ImgLoaderUtils.getImgUrlCompression(media.imagePath, ImgCons.RESIZE_NORMAL)
                } else {
                    url = media.imagePath
                }
                loadImage(view, url, position)
            }
        } else {
            progressBar.visible()
            // The progress bar is handed to loadImage so it can be managed there.
            loadImage(view, ImgLoaderUtils.getImgUrlCompression(media.imagePath, ImgCons.RESIZE_NORMAL), position, false, progressBar)
        }
        // Tapping the label fetches the original through the base downOriUrl with the uncompressed
        // imagePath.
        tvOriginal.setOnClickListener { downOriUrl(view, media.imagePath, position) }
        // A single tap on either image view closes the screen, which assumes the context is an
        // Activity.
        picPhotoview.setOnClickListener { (context as Activity).onBackPressed() }
        picLongImg.setOnClickListener { (context as Activity).onBackPressed() }
        val media1 = mediaList[position]
        // With a bean, long press opens this class's dialog when isLongClick is true and consumes
        // the event even when it is false; without a bean, the base viewImage wires the views
        // instead.
        if (media1.getBean() != null) {
            picPhotoview.setOnLongClickListener {
                if (isLongClick) {
                    showDialog(media1)
                }
                true
            }
            picLongImg.setOnLongClickListener {
                if (isLongClick) {
                    showDialog(media1)
                }
                true
            }
        } else {
            super.viewImage(data, media, view, position)
        }

    }

    override fun showDialog(item: IMBeanMessageMedia) {
        // An empty nowImg shows no dialog, and only image media go on; videos get no dialog here.
        if (TextUtils.isEmpty(item.nowImg)) return
        val lMedia = item.media
        if (lMedia is BeanGalleryImage) {
            // The dialog appears only after nowImg loads as a file; a failed load does nothing at
            // all.
            ImageLoader.with(BaseApp.instance()).asFile().url(item.nowImg).intoFileNew(object :
                CustomTarget<File>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                override fun onResourceReady(file: File, transition: Transition<in File>?) {
                    // Any earlier dialog is dismissed first, so dialogs never stack on repeated
                    // long presses.
                    if (dialog != null) dialog!!.dismissAllowingStateLoss()
                    val opDialog = MediaOpDialog(context as AppCompatActivity).isImage(true)
                        .url(lMedia.imagePath)
                        .width(lMedia.width)
                        .height(lMedia.height)
                    opDialog.addSendToFriend()
                    // -4564 is the collect action id matched in elseListener. File mode needs
                    // imageFile to be set, and chat mode needs a bean.
                    if ( isFileMessage ) {
                        imageFile?.let {
                            opDialog.addItem(ItemCenterList(StringUtils.getString(R.string.base_collect)), -4564)
                        }
                    } else {
                        if (item.getBean() != null) {
                            opDialog.addItem(ItemCenterList(StringUtils.getString(R.string.base_collect)), -4564)
                        }
                    }
                    opDialog.addSave()
                    opDialog.addEdit()
                    // Locate is added when showLocate is true even without a bean, but the handler
                    // then only shows the not-exist toast.
                    if (item.getBean() != null||showLocate) {
                        opDialog.addLocate()
                    }
                    opDialog.elseListener {
                        when {
                            it == MediaOpDialog.TYPE_LOCATE -> item.getBean()?.let { bean ->
                                    val message = IMManagerExt.getInstance().getMessageManager().getMessage(bean.dbId)
                                    if (message == null) {
                                        ToastUtil.showShort(R.string.important_thing_status_delete)
                                        return@elseListener
                                    }
                                    val status = ImportantThingUtil.getImportantMsgStatus(message)
                                    if (status == 1) {
                                        ToastUtil.showShort(R.string.important_thing_status_withdraw)
                                        return@elseListener
                                    } else if (status == 2) {
                                        ToastUtil.showShort(R.string.important_thing_status_delete)
                                        return@elseListener
                                    } else if (status == 4) {
                                        ToastUtil.showShort(R.string.important_thing_status_cleared)
                                        return@elseListener
                                    }
                                    // The jump happens only inside ChatImageAndVideoActivity, and
                                    // a null createTime is passed as 0.
                                    if (context is ChatImageAndVideoActivity){
                                        context.locationMsg(bean.chatId,bean.type,bean.createTime?:0L,bean.dbId)
                                    }
                                } ?: ToastUtil.showShort(R.string.im_msg_not_exsit)
                            it == -4564 -> {
                                if (isFileMessage) {
                                    imageFile?.let {
                                        // File collect forwards the stored ImageFile fields to the
                                        // IM cache; nothing happens if the cache provider or
                                        // imageFile is null.
                                        AroProviderUtils.getInstance().getIMCache()?.sendFileMessage(context as Activity,it.senderId,it.fileName,it.netFilePath,it.filePath,it.originaSize,1,it.outTime)
                                    }
                                } else {
                                    // The bean is asserted non-null because in this mode the
                                    // collect item is added only when a bean exists.
                                    val bean = item.getBean()!!
                                    val baseMessage = MessageFactory.getMessage(bean)
                                    val msg = baseMessage.getMessage()?.msg
                                    // pathData is the message's image data as a string, and when
                                    // it is empty the collect stops with a failure toast.
                                    val pathData = MessageImageManager.getMsgImageDataStr(baseMessage.contentType,msg)
                                    if (TextUtils.isEmpty(pathData)) {
                                        ToastUtil.showLong(context.getString(R.string.im_collect_failed))
                                        return@elseListener
                                    }
                                    val senderId = MessageImageManager.getMsgMediaDataSenderId(item.getBean())
                                    // The favorite is always recorded as ImageNew, whatever the
                                    // message's own contentType is.
                                    saveFavorite(senderId, pathData,IMElemType.ImageNew,baseMessage.getMessage()?.serverId)
                                }
                            }

                        }
                    }
                    dialog = opDialog.show()
                }
            })
        }
    }

    protected fun saveFavorite(senderId: Long, pathData: String?, type: IMElemType,serverId: Long?){
        // Empty path data stops with the file-missing toast before any parsing.
        if (TextUtils.isEmpty(pathData)) {//为空
            ToastUtil.showShort(StringUtils.getString(com.jallalia.im.R.string.im_collect_failed_due_to_file_missing))
            return
        }
        val msgImage = MessageImageManager.getMsgImage(pathData)
        // A local image must still exist on disk and is first uploaded for collection, and the
        // uploaded path then replaces pathData; a non-local URL is passed straight to addFavorite.
        if (FileUtils.isLocal(msgImage?.url)) {
            if (!FileUtils.isFileExists(msgImage?.url)){
                ToastUtil.showShort(StringUtils.getString(com.jallalia.im.R.string.im_collect_failed_due_to_file_missing))
                return
            }
            // The progress dialog opens before the upload and is dismissed in both the success and
            // the failure callback.
            ProgressDialog.getInstance().setContent(StringUtils.getString(com.jallalia.im.R.string.im_add_to_collect)).show(context)
            FileUpLoadUtils.getInstance().uploadImageFile(UpEnum.COLLECTION, msgImage?.url!!, 0,false,object : FileUpLoadUtils.OnUpCallBack {

                override fun onSuss(vararg path: String) {
                    ProgressDialog.getInstance().dismiss()
                    // Only the first returned path is used as the favorite's data.
                    addFavorite(senderId, path[0], type, serverId)
                }
                override fun onFail(errMsg: String) {
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showShort(StringUtils.getString(com.jallalia.im.R.string.im_collect_failed))
                }
            })
        }else{
            addFavorite(senderId, pathData, type, serverId)
        }
    }

    protected fun addFavorite(senderId: Long, pathData: String?, type: IMElemType, serverId: Long?) {
        // Both pathData and serverId must be non-null, because the non-null assertions throw
        // otherwise; when getIMCache returns null, the call is skipped.
        AroProviderUtils.getInstance().getIMCache()?.addFavorite(senderId, pathData!!, type.type, serverId!!)
    }
}
