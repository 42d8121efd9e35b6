package com.jallalia.lib.arouter.provider

import android.app.Activity
import android.content.Context
import com.jallalia.lib.utlis.web.IWebCallBack

/**
 * What the IM module offers web pages: sharing a page or an image (data: a BeanWebShareData's JSON)
 * to a chat, and signing a web app in with the user's account (data: {appkey, state}).
 */
interface IIMWebOpen {

    fun shareWithShareData(context: Activity, data: String, back: IWebCallBack?)

    fun geJxImAuthData(context: Activity, data: String, back: IWebCallBack?)

    fun init(context: Context?)
}
