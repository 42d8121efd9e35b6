/*
 * Builds a share payload from chained setters, then either sends it straight to one platform or
 * opens a bottom dialog offering WeChat friends or moments. show() picks the payload from the
 * fields as they are at that moment: an image when the type equals SHARE_TYPE_IMG, otherwise a web
 * link with a thumbnail. subShareAction hands that payload to the share SDK. The result goes to
 * onShareCallback if it is set, otherwise to this object, which grants VIP experience on success
 * and shows a toast on error.
 */
package com.jallalia.lib.common.utils

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.common.R
import com.jallalia.lib.common.http.OtherSocketApi
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.utlis.AppUtils
import com.tencent.mars.xlog.Mloger
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * Call the setters before show(), because the payloads are built only inside show().
 */
class ShareUtils(var activity: Activity) : UMShareListener {
    private var mIcon: Int? = null
    private var mUrl: String? = null
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mImgPath: String? = null
    private var mImgBitmap: Bitmap? = null
    private var mExperience: Int? = null
    private var mInvite: Boolean? = null
    private var mWeb: UMWeb? = null
    private var mImage: UMImage? = null
    private var mShareMedia: SHARE_MEDIA? = null
    private var mType: Int? = null
    private var mShareListener: UMShareListener? = null
    var onShareCallback: UMShareListener? = null
    fun setTitle(title: String): ShareUtils {
        mTitle = title
        return this
    }

    fun setContent(content: String): ShareUtils {
        mContent = content
        return this
    }

    fun setImgPath(imgUrl: String?): ShareUtils {
        mImgPath = imgUrl
        return this
    }

    fun setImgBitmap(imgUrl: Bitmap?): ShareUtils {
        mImgBitmap = imgUrl
        return this
    }

    fun setVipExperience(experience: Int?): ShareUtils {
        mExperience = experience
        return this
    }

    fun setInviteSuc(invite: Boolean?): ShareUtils {
        mInvite = invite
        return this
    }

    fun setType(type: Int?): ShareUtils {
        mType = type
        return this
    }

    fun setIcon(icon: Int?): ShareUtils {
        mIcon = icon
        return this
    }

    fun setWebUrl(url: String): ShareUtils {
        mUrl = url
        return this
    }

    fun setPlump(shareMedia: SHARE_MEDIA): ShareUtils {
        mShareMedia = shareMedia
        return this
    }

    fun setUMShareListener(shareListener: UMShareListener): ShareUtils {
        mShareListener = shareListener
        return this
    }

    /**
     * @param maidian 是否需要埋点
     * @param umeng 页面统计
     */
    fun show(maidian: Boolean = false, type: Int = -1) {
        // Only type 2 (SHARE_TYPE_IMG) builds an image payload. A null type or any other value,
        // such as -1, builds the web payload.
        if (mType != null && mType == SHARE_TYPE_IMG) {
            initUMImage()
        } else {
            initUMWeb()
        }
        // A platform set through setPlump skips the dialog, so the maidian and type statistics in
        // showShareDialog are not recorded.
        if(mShareMedia!=null){
            subShareAction(mShareMedia!!)
        }else{
            showShareDialog(maidian,type)
        }

    }
    /**
     * A path wins over a bitmap, and the same source is wrapped twice so the image serves as its
     * own thumbnail. If neither is set, mImage keeps its previous value and setThumb is skipped by
     * the safe call.
     */
    private fun initUMImage(){
        var umImageThumb:UMImage? = null
        if (mImgPath != null) {
            mImage = UMImage(activity, mImgPath)
            umImageThumb = UMImage(activity, mImgPath)
        } else if (mImgBitmap != null) {
            mImage = UMImage(activity, mImgBitmap)
            umImageThumb = UMImage(activity, mImgBitmap)
        }
        mImage?.setThumb(umImageThumb)
    }
    /**
     * The thumbnail is the non-empty image path, else the icon resource, else the default
     * drawable. Unlike initUMImage, an empty path string falls through to the icon here.
     */
    private fun initUMWeb(){
        mWeb = UMWeb(mUrl)
        mWeb?.setTitle(mTitle)
        if (!TextUtils.isEmpty(mImgPath)) {
            mWeb?.setThumb(UMImage(activity, mImgPath))
        } else if (mIcon != null) {
            mWeb?.setThumb(UMImage(activity, mIcon!!))
        } else {
            //默认logo
            mWeb?.setThumb(UMImage(activity, R.drawable.share_380))
        }
        mWeb?.setDescription(mContent)
    }
    /**
     * umeng carries the type passed to show(). With 0, page 20 is tracked while the dialog is
     * open, and with 0 or 1 the chosen WeChat target is counted. With 2, a share record is sent
     * only when maidian is true, and -1 records nothing.
     */
    private fun showShareDialog(maidian: Boolean = false, umeng: Int = -1){
        if (umeng == 0 ) {
            UMengUtils.pageStart(20)//分享弹出层
        }
        val dialog = NiceDialog.init()
            .setLayoutId(R.layout.dialog_share)
            .setExtConvertListener { holder, dialog ->
                holder.setOnClickListener(R.id.tv_wx) {
                    if (umeng == 0 || umeng == 1) {
                        UMengUtils.onEventAddFrienForWXType(0)//微信好友 统计
                    }
                    if (umeng == 2 && maidian) {
                        //埋点 分享记录
                        OtherSocketApi.analysisShareRecord()
                    }
                    // The dialog is dismissed only after the share has been launched. That
                    // dismissal is what ends page 20 tracking in the listener below.
                    subShareAction(SHARE_MEDIA.WEIXIN)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_wx_pyq) {
                    if (umeng == 0 || umeng == 1) {
                        UMengUtils.onEventAddFrienForWXType(1)//微信朋友圈 统计
                    }
                    if (umeng == 2 && maidian) {
                        //埋点 分享记录
                        OtherSocketApi.analysisShareRecord()
                    }
                    subShareAction(SHARE_MEDIA.WEIXIN_CIRCLE)
                    dialog.dismiss()
                }
                holder.setOnClickListener(R.id.tv_cancel) { dialog.dismiss() }
            }
            .setDismissListener(object : DialogInterface {
                // This ends the page 20 session that was started before the dialog opened, but
                // only for umeng 0.
                override fun dismiss() {
                    if (umeng == 0) {
                        UMengUtils.pageEnd(20)
                    }
                }

                override fun cancel() {

                }

            })
            .setShowBottom(true)
        dialog.show(activity)
    }
    /**
     * 分享
     */
    fun subShareAction(type: SHARE_MEDIA) {
        //获取app签名
        LogUtil.e(AppUtils.getAppSignatureMD5())
        val action = ShareAction(activity)
            .setPlatform(type) // 传入平台
        // mWeb wins whenever it exists, so on an instance that has built a web payload, mImage is
        // never sent.
        if (mWeb != null) {
            action.withMedia(mWeb) //分享内容
        } else {
            action.withMedia(mImage) //分享内容
        }
        // When onShareCallback is set it fully replaces this object as the callback, so the VIP
        // rewards in onResult and the toast in onError do not run.
        action.setCallback(if (onShareCallback != null) onShareCallback else this)
            .share()
    }

    override fun onResult(platform: SHARE_MEDIA) {
        Mloger.e("-------------------分享成功")
        // The 7-point invite bonus applies only to WeChat friends, not moments. mExperience is
        // added for any platform, so one success can grant both. If redApi is null, both grants
        // are skipped.
        if (mInvite != null && mInvite!! && platform == SHARE_MEDIA.WEIXIN) {
            //邀请 这边加
            AroProviderApi.redApi?.addVipExperience(7)
        }
        if (mExperience != null) {
            AroProviderApi.redApi?.addVipExperience(mExperience!!)
        }

    }

    override fun onCancel(platform: SHARE_MEDIA) {}
    override fun onStart(platform: SHARE_MEDIA) {}
    override fun onError(
        platform: SHARE_MEDIA,
        t: Throwable?
    ) {
        // The failure toast uses a localized string, and the throwable is ignored.
        val string1 = StringUtils.getString(R.string.common_share_failed)
        ToastUtil.showShort(string1)
    }

    companion object {
        /**
         * This is the mType value that makes show() build an image payload instead of a web one.
         */
        const val SHARE_TYPE_IMG = 2
    }
}
