/*
 * Sends images or web pages to WeChat through the open SDK, where scene picks friends (WEIXIN) or
 * moments (WEIXIN_CIRCLE). The constructor attaches this object to the activity lifecycle and then
 * creates and registers the API client. Both share methods wrap the content in a media message
 * with thumbnail bytes and send one request, which does nothing if mWxApi is null.
 */
package com.jallalia.lib.common.utils

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.ImageUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXShareUtils(val activity: AppCompatActivity):LifecycleObserver {
    /**
     * 微信
     */
    var mWxApi:IWXAPI?=null
    companion object{
        const val WEIXIN = 0
        const val WEIXIN_CIRCLE = 1
        /**
         * This is the side length in pixels of the square thumbnail made in shareImage.
         */
        const val THUMB_SIZE  = 120
    }
    init {
        activity.lifecycle.addObserver(this)
        mWxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        mWxApi?.registerApp("YOUR_WECHAT_APP_ID");
    }



    fun shareImage(bitmap:Bitmap,scene:Int){
        //初始化 WXImageObject 和 WXMediaMessage 对象
        val imgObj = WXImageObject(bitmap)
        val iPath = imgObj.imagePath
        val msg = WXMediaMessage(imgObj)

        //设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        msg.thumbData = ImageUtils.bitmap2Bytes(thumbBmp)
        //构造一个Req
        val req = SendMessageToWX.Req()
        // The transaction string tags the request so the response can be matched to an image
        // share.
        req.transaction = "img"
        req.message = msg
        req.scene = scene
        mWxApi?.sendReq(req)
    }

    /**
     * Unlike shareImage, this passes the bitmap to the thumbnail unscaled, so the caller must
     * supply an already small image.
     */
    fun shareWeb(webpageUrl:String,title:String,description:String,bitmap: Bitmap,scene: Int){
        //分享链接
        val wxWebPageObject = WXWebpageObject(webpageUrl)
        val mediaMessage = WXMediaMessage(wxWebPageObject)//包装一下
        mediaMessage.title = title
        mediaMessage.description = description
        mediaMessage.thumbData = ImageUtils.bitmap2Bytes(bitmap)
        val req = SendMessageToWX.Req()
        // This tags the request as a webpage share, separate from "img".
        req.transaction = "webpage"
        req.message = mediaMessage
        req.scene = scene
        mWxApi?.sendReq(req)


    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){

    }
}
