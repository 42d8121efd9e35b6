/*
 * Backs the full-screen image pager in the chat viewer. Each page inflates item_pic_show and picks
 * either a cached original or a RESIZE_NORMAL compressed URL from look_imgs. It then loads that
 * URL as a bitmap, which goes into a PhotoView or, for long images, into a
 * SubsamplingScaleImageView fed from a downloaded file. loadImage records the URL actually shown
 * in nowImg, and the long-image path later reuses it as its thumbnail. Tapping the original-size
 * label downloads the full image, with DownOriUrlOnProgress and DownOriUrlOnError reporting on the
 * main thread. saveFavorite, called from ShowDialogConvertListener, uploads local image files
 * before sending the collect request.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanMessageImage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.lib.imageload.pro.ProgressInfo
import com.jallalia.lib.imageload.pro.ProgressListener
import com.jallalia.lib.imageload.pro.ProgressManager
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.listener.ImageEditCompleteCallback
import com.jallalia.module.im.ui.chat.ChatImageActivity
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.luck.picture.lib.photoview.PhotoView
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import java.io.File

/**
 * The list is held by reference, so replacing look_imgs and calling notifyDataSetChanged rebuilds
 * every page. Taps on a page close the viewer by casting the ViewPager's context, so the pager
 * must live in a ChatImageActivity.
 */
class ChatImageAdapter(
        var context: Context,
        var look_imgs: List<IMBeanMessageImage>
) : PagerAdapter() {

    override fun getCount(): Int {
        return look_imgs.size
    }

    /**
     * One instance is shared by every page and is handed to the image editor as an intent extra by
     * ShowDialogConvertListener.
     */
    var mImageEditCompleteCallback = ImageEditCompleteCallback()

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE //非常重要，解决notifyDataSetChanged无刷新问题
    }

    /**
     * Pages are the inflated root views themselves, so identity comparison matches exactly the
     * object instantiateItem returned.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Removes the same root view that instantiateItem added for this position.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with a null root, so the view gets its layout params only when addView attaches
        // it to the pager below.
        val view: View = View.inflate(container.context, R.layout.item_pic_show, null)
        var iv_save = view.findViewById<ImageView>(R.id.iv_save)
        // The save button stays hidden until loadImage delivers a bitmap. The original-size label
        // stays hidden unless the cached original turns out to be missing.
        iv_save.visibility = View.GONE
        var tv_original = view.findViewById<TextView>(R.id.tv_original)
        tv_original.gone()

        var url = ""

        // Only ImageNew messages whose JSON parses and whose o field converts to true get the
        // cache check. A parse failure logs and yields null, so it falls into the compressed
        // branch.
        val message = look_imgs[position].bean
        if (message?.contentType == IMElemType.ImageNew) {
            val msg: MsgImage? = if (!TextUtils.isEmpty(message.msg)) {
                try {
                    Gson().fromJson(message.msg, MsgImage::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            if (msg?.o.toBoolean()) {
                // Asks Glide for msg.url from cache only. On success the original is already
                // stored, so the page loads the uncompressed img. On a miss, onLoadFailed shows
                // the label and falls back to the compressed URL.
                GlideApp.with(view.context).downloadOnly().load(msg?.url).apply(RequestOptions().onlyRetrieveFromCache(true)).into(object : SimpleTarget<File?>() {
                    override fun onResourceReady(resource: File, transition: Transition<in File?>?) {
                        LogUtil.e("加载成功------------")
                        tv_original.gone()

                        url = look_imgs[position].img
                        loadImage(view, url, position)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        LogUtil.e("加载失败------------")
                        // The label text is the look-original string followed by byteToK of msg.s
                        // in parentheses.
                        tv_original.text = "${Utils.getContext().getString(R.string.im_look_origin_pic)} (${BigDecimalUtils.byteToK(msg!!.s)})"
                        tv_original.visible()

                        url = ImgLoaderUtils.getImgUrlCompression(look_imgs[position].img, ImgCons.RESIZE_NORMAL)
                        loadImage(view, url, position)
                    }
                })
            } else {
                tv_original.gone()
                url = ImgLoaderUtils.getImgUrlCompression(look_imgs[position].img, ImgCons.RESIZE_NORMAL)
                loadImage(view, url, position)
            }
        } else {
            url = ImgLoaderUtils.getImgUrlCompression(look_imgs[position].img, ImgCons.RESIZE_NORMAL)
            loadImage(view, url, position)
        }

        // Downloads the uncompressed img for this page. When it completes, it replaces whatever
        // loadImage showed before.
        tv_original.setOnClickListener {
            downOriUrl(view, look_imgs[position].img, position)
        }

        // 点击事件
        view.findViewById<PhotoView>(R.id.pic_photoview).setOnPhotoTapListener { view, x, y ->
            // 关闭
            LogUtil.e("------------------------------关闭")
            (container.context as ChatImageActivity).onBackPressed()
        }

        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setOnClickListener {
            // 关闭
            (container.context as ChatImageActivity).onBackPressed()
        }

        if (look_imgs[position].bean?.type == IMConversationType.CustomerSev) {
        }
        (container as ViewPager).addView(view)
        return view
    }

    /**
     * Registers a ProgressManager listener keyed by the image URL, then loads that URL with isDown
     * true. Both callbacks hop to mMain before touching the label. With isDown set, a long image
     * keeps its current preview and only switches to the tiled view.
     */
    private fun downOriUrl(view: View, load_img: String, position: Int) {
        ProgressManager.getInstance().addResponseListener(load_img, object : ProgressListener {
            override fun onProgress(progressInfo: ProgressInfo) {
                mLaunchJob(mMain) {
                    DownOriUrlOnProgress(view, progressInfo, this@ChatImageAdapter)()
                }
            }

            override fun onError(id: Long, e: Exception) {
                mLaunchJob(mMain) {
                    DownOriUrlOnError(this@ChatImageAdapter)()
                }
            }
        })
        loadImage(view, load_img, position, true)
    }


    /**
     * Requests SIZE_ORIGINAL, so the bitmap's width and height are the image's real dimensions,
     * which the long-image test needs.
     */
    private fun loadImage(view: View, load_img: String, position: Int, isDown: Boolean = false) {
        ImageLoader.with(view.context)
                .asBitmap()
                .url(load_img)
                .thumbnail(ImgCons.THUMBNAIL_DEFAULT)
                .into(object : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // 记录当前加载的图片地址
                        if (look_imgs.size > position) {
                            look_imgs[position].nowImg = load_img
                        }

                        // The save button is enabled only after a successful load, and it saves
                        // exactly this bitmap to the save path.
                        view.findViewById<ImageView>(R.id.iv_save).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_save).setOnClickListener {
                            ImageUtils.saveImageToGallery(context, resource, SDCacheHelper.getInstance().getSaveImagePath())
                            ToastUtil.showShort(context.getString(R.string.im_save_in_directory, SDCacheHelper.getInstance().getSaveImagePath()))
                        }

                        // 尝试压缩
                        if (ImageUtils.isLongImg(resource.width, resource.height)) {
                            if (!isDown) {
                                //初始化状态
                                view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()

                                val photoview: PhotoView = view.findViewById(R.id.pic_photoview)
                                photoview.setImageBitmap(ImageUtils.compressByScale(resource, 0.5f, 0.5f))
                            }

                            displayLongPic(load_img, view, position)
                        } else {
                            //初始化状态
                            view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()

                            val photoview: PhotoView = view.findViewById(R.id.pic_photoview)
                            photoview.setImageBitmap(resource)
                        }
                    }

                    // On failure the page falls back to the PhotoView with the loading drawable,
                    // and the save button stays hidden.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        //初始化状态
                        view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()

                        //逻辑无法走正常逻辑，走默认 或者 失败图片
                        val photoview: PhotoView = view.findViewById(R.id.pic_photoview)
                        photoview.setImageResource(R.drawable.new_img_loading)
                        LogUtil.e("------------------------------加载失败")
                    }
                })
    }

    /**
     * Any NullPointerException thrown by the base finishUpdate is caught and only logged, so the
     * pager keeps running.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (e: NullPointerException) {
            LogUtil.d("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
        }
    }

    /**
     * Built lazily on first use and then reused. Each showing gets a fresh
     * ShowDialogConvertListener bound to the current message and file.
     */
    private var dialog: NiceDialog? = null

    /**
     * Does nothing until loadImage has recorded nowImg. It then fetches that URL as a file, so the
     * dialog's save, edit and scan actions work on the version on screen. A failed fetch shows
     * nothing.
     */
    private fun showDialog(mMessage: IMBeanMessageImage) {
        var nowImg = mMessage.nowImg
        if (TextUtils.isEmpty(nowImg)) {
            return
        }

        // 下载图片
        ImageLoader.with(context).asFile().url(mMessage.nowImg).intoFile(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                LogUtil.e("--------大小 ---(${resource.path})")

                if (dialog == null) {
                    dialog = NiceDialog.init().setLayoutId(R.layout.dialog_chat_image)
                }
                dialog?.setConvertListener(ShowDialogConvertListener(mMessage, resource, this@ChatImageAdapter))
                        ?.setShowBottom(true)?.show(context)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
            }
        })

    }

    /**
     * 收藏到服务端
     */
    internal fun saveFavorite(sender: Long, msg: String?, type: IMElemType, serverId: Long?) {
        // The action dialog is dismissed first, so it closes whether or not collecting succeeds.
        dialog?.dismiss()

        if (TextUtils.isEmpty(msg)) {
            // 接口无法操作
            ToastUtil.showShort(context.getString(R.string.im_collect_failed_due_to_file_missing))
            return
        }

        // 图片需要先上传到服务端，获取到对应的地址
        val msgImage = MessageImageManager.getMsgImage(msg)
        if (FileUtils.isLocal(msgImage?.url)) {

            // 文件不存在
            if (!FileUtils.isFileExists(msgImage?.url)) {
                ToastUtil.showShort(context.getString(R.string.im_collect_failed_due_to_file_missing))
                return
            }

            // The progress dialog is dismissed in both the success and failure callbacks of the
            // upload.
            ProgressDialog.getInstance().setContent(context.getString(R.string.im_add_to_collect)).show(context)

            // 服务端获取地址
            FileUpLoadUtils.getInstance().uploadImageFile(
                    UpEnum.COLLECTION,
                    msgImage?.url!!,
                    0,
                    false,
                    object : FileUpLoadUtils.OnUpCallBack {
                        override fun onSuss(vararg path: String) {
                            ProgressDialog.getInstance().dismiss()
                            addFavorite(sender, path[0], type, serverId)
                        }

                        override fun onFail(errMsg: String) {
                            ProgressDialog.getInstance().dismiss()
                            ToastUtil.showShort(context.getString(R.string.im_collect_failed))
                        }
                    })
        } else {
            // 不是本地的，无法再次上传
            addFavorite(sender, msg, type, serverId)
        }
    }

    /**
     * Sends the collect request and stores any returned favorite locally through CollectUtils. msg
     * and serverId must be non-null here, since both are forced with !!.
     */
    private fun addFavorite(sender: Long, msg: String?, type: IMElemType, serverId: Long?) {
        CollectSocketApi.collectAdd(
                sender, msg!!, type, serverId!!
        ).setOnSuss_2 { favorite, _ ->
            ToastUtil.showShort(context.getString(R.string.im_collect_succ))
            if (favorite != null) {
                CollectUtils.insert(favorite)
            }
        }.setOnFail_2 { _, _, _ ->
            ToastUtil.showShort(context.getString(R.string.im_collect_failed))
        }
    }

    /**
     * Updated on every setPrimaryItem call. An object that is not a View leaves it null.
     */
    private var mCurrentView: View? = null

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        mCurrentView = obj as? View
    }

    /**
     * Returns the page ViewPager last reported as primary, or null before the first setPrimaryItem
     * call.
     */
    fun getPrimaryItem(): View? {
        return mCurrentView
    }

    /**
     * 加载长图
     */
    private fun displayLongPic(url: String?, view: View, position: Int) {
        if (look_imgs.size <= position) {
            return
        }
        ImageLoader.with(view.context)
                .asFile()
                .url(url)
                .thumbnail(look_imgs[position].nowImg)
                .intoFile(object : SimpleTarget<File>() {
                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).visible()
                        view.findViewById<PhotoView>(R.id.pic_photoview).gone()
                        displayLongPic(resource, view.findViewById(R.id.pic_long_img))
                    }
                })
    }

    /**
     * 加载长图
     */
    private fun displayLongPic(bmp: File, longImg: SubsamplingScaleImageView) {
        longImg.setQuickScaleEnabled(true)
        longImg.setZoomEnabled(true)
        longImg.setPanEnabled(true)
        longImg.setDoubleTapZoomDuration(100)
        longImg.setMinimumScaleType(2)
        longImg.setDoubleTapZoomDpi(2)
        longImg.setMinimumScaleType(2)
        longImg.setDoubleTapZoomDpi(2)
        longImg.setImage(ImageSource.uri(bmp.absolutePath), ImageViewState(0f, PointF(0f, 0f), 0))
    }

    private fun uploadImage(msg: String) {

    }
}
