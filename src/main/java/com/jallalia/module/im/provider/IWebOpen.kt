/*
 * Handles two kinds of web-page request for a third-party app identified by an app key: sharing
 * content into IM chats and getting an authorization code. Each public entry parses its JSON
 * argument, requires a logged-in user, then runs checkAppKey. checkAppKey verifies the key over a
 * socket call and loads the app's info either from a gzip-compressed preference cache or, when the
 * cached version differs, from the network. Sharing then builds a MsgShare and hands it to
 * ForwardingUtils so the user can pick a recipient. Authorization either requests a code directly
 * or first shows a consent dialog. Results go back through IWebCallBack, and EventWeb(0) and
 * EventWeb(1) are posted on the event bus around the network work.
 */
package com.jallalia.module.im.provider

import com.jallalia.lib.cons.HttpCons
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.jallalia.im.basic.bean.BeanWebShareData
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMWebOpen
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.web.IWebCallBack
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.login.bean.EventWeb
import com.jallalia.module.open.bean.BeanAuthAppInfo
import com.jallalia.module.open.cons.OpenCons
import com.jallalia.module.open.http.OpenApi
import com.jallalia.module.open.http.OpenSocketApi
import com.jallalia.module.open.utils.AuthLoginUtils
import com.jallalia.module.open.utils.OpenApiUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import org.json.JSONObject

class IWebOpen : IIMWebOpen {

    /**
     * Preference store name for cached app info. Entries are keyed by the MD5 hex of the app key
     * and hold gzip-compressed JSON of a BeanAuthAppInfo; an empty string means nothing is cached.
     */
    val SP_AUTH_INFO = "most_web_auth_info"

    /**
     * Checks run in the order JSON, app key, login, so an empty or malformed string fails with the
     * JSON code even when logged out. A logged-out user is sent to the login screen, and back gets
     * no callback.
     */
    override fun shareWithShareData(context: Activity, data: String, back: IWebCallBack?) {
        val beanWebShareData = try {
            if (!TextUtils.isEmpty(data)) {
                JsonUtils.getDefaultGson().fromJson(data, BeanWebShareData::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Null covers both an empty data string and a Gson parse error.
        if (beanWebShareData == null) {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_JSON)
            return
        }
        if (TextUtils.isEmpty(beanWebShareData.appkey)) {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_KEY_EMPTY)
            return
        }
        if (!UserInfoUtils.getInstance().isLogin()) {
            AroUtils.goLoginActivity()
            return
        }
        // Once the key check passes, startShareData continues with the resolved app info; any
        // failure code and message from the check go straight to back.
        checkAppKey(beanWebShareData.appkey, {
            startShareData(context, it, beanWebShareData, back)
        }, { code, msg -> back?.onFail(code, msg) })
    }

    /**
     * Builds the share payload from the app info and web data and checks the fields that the
     * chosen share type needs. It then opens the recent-chat picker and reports the send result.
     */
    private fun startShareData(
        context: Activity,
        info: BeanAuthAppInfo,
        data: BeanWebShareData,
        back: IWebCallBack?
    ) {
        // Posted first so the EventWeb(0) from checkAppKey is matched even when a check below
        // returns early.
        EventBusUtils.post(EventWeb(1))
        val share = MsgShare(
            mAppIcon = info.icon, mAppName = info.appName, mAppPackName = info.android.packetName,
            mAppKey = data.appkey,
        )
        // Image needs imagePath. Web needs title and webPath, with content and imagePath optional.
        // Any other type fails with the parameter-empty code and a message naming shareType.
        when (data.shareType) {
            IMShareType.Image -> {
                if (TextUtils.isEmpty(data.imagePath)) {
                    back?.onFail(
                        OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY,
                        "无效参数 ${BeanWebShareData::imagePath.name}"
                    )
                    return
                }
                share.st = IMShareType.Image
                share.mi = data.imagePath
            }

            IMShareType.Web -> {
                if (TextUtils.isEmpty(data.title)) {
                    back?.onFail(
                        OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY,
                        "无效参数 ${BeanWebShareData::title.name}"
                    )
                    return
                }
                if (TextUtils.isEmpty(data.webPath)) {
                    back?.onFail(
                        OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY,
                        "无效参数 ${BeanWebShareData::webPath.name}"
                    )
                    return
                }
                share.mt = data.title
                share.mc = data.content
                share.mi = data.imagePath
                share.web = data.webPath
                share.ct = 1
                share.st = IMShareType.Web
            }

            else -> {
                back?.onFail(
                    OpenCons.ERROR_CODE_TYPE_PARAM_EMPTY,
                    "无效参数 ${BeanWebShareData::shareType.name}"
                )
                return
            }
        }
        // The payload is serialized to JSON and wrapped as a ShareMessage. For Image shares, the
        // wrapped message's child type is also switched to Image.
        var shareMessage = ShareMessage(JsonUtils.getJsonStr(share))
        val msgShare1 = shareMessage.share
        if (msgShare1?.st == IMShareType.Image) {
            shareMessage.message?.msgChildType = IMElemType.Image
        }
        // The message is recorded before the picker opens, and the result listener is set
        // afterward on the same shared ForwardingUtils instance.
        ForwardingUtils.getInstance().recordMsg(shareMessage.message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(context)
        ForwardingUtils.getInstance().setOnSendResultListener { result ->
            when (result) {
                0 -> {
                    OpenApiUtils.getInstance().subShareCountByEach(
                        data.appkey, "", "", "andH",
                        if (data.shareType == IMShareType.Image) 2 else 1
                    )
                    back?.onSuss()
                }
                -2 -> {
                    back?.onFail(
                        OpenCons.ERROR_CODE_TYPE_CANCEL,
                        context.getString(R.string.im_user_cancel_share)
                    )
                }
            }
        }
    }

    /**
     * Reads appkey as required and state as optional, defaulting to the empty string. A missing or
     * JSON-null appkey fails with the key-empty code and unparseable JSON fails with the JSON
     * code, both before the login check.
     */
    override fun geJxImAuthData(context: Activity, data: String, back: IWebCallBack?) {
        val appKey: String
        var state = ""
        try {
            val jsonObject = JSONObject(data)
            if (jsonObject.isNull("appkey")) {
                back?.onFail(OpenCons.ERROR_CODE_TYPE_KEY_EMPTY)
                return
            } else {
                appKey = jsonObject.getString("appkey")
            }
            if (!jsonObject.isNull("state")) {
                state = jsonObject.getString("state")
            }
        } catch (e: Exception) {
            back?.onFail(OpenCons.ERROR_CODE_TYPE_JSON)
            return
        }
        if (!UserInfoUtils.getInstance().isLogin()) {
            AroUtils.goLoginActivity()
            return
        }
        // After the key check succeeds, checkAuthOutTime decides between a silent code request and
        // the consent dialog.
        checkAppKey(appKey, {
            checkAuthOutTime(context, it, appKey, state, back)
        }, { code, msg -> back?.onFail(code, msg) })
    }

    /**
     * Only the dialog branch posts EventWeb(1) here; the silent branch leaves it to the callbacks
     * in getAuthCode.
     */
    private fun checkAuthOutTime(
        context: Activity,
        it: BeanAuthAppInfo,
        appKey: String,
        state: String,
        back: IWebCallBack?
    ) {
        if (AuthLoginUtils.getInstance()
                .isAuthOutTime(appKey)
        ) {//有过授权，不用重新再授权
            getAuthCode(it, appKey, state, back)
        } else {//没有授权，弹出授权框
            EventBusUtils.post(EventWeb(1))
            showAuthDialog(context, it, appKey, state, back)
        }
    }

    private fun showAuthDialog(
        context: Activity,
        it: BeanAuthAppInfo,
        appKey: String,
        state: String,
        back: IWebCallBack?
    ) {
        // Shows the app name above a localized request line, the app icon and one bulleted
        // permission line. Cancel dismisses the dialog and reports a cancel failure; confirm
        // dismisses it and requests the code.
        val dialog = NiceDialog()
            .setLayoutId(R.layout.dialog_web_auth_login)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val btvTag = holder.getView<BabushkaText>(R.id.btv_tag)
                    val roundShadowImage = holder.getView<ImageView>(R.id.roundShadowImage)
                    holder.setText(
                        R.id.tv_app_name,
                        "${it.appName}${"\n"}${context.getString(R.string.im_request_following_permission)}"
                    )
                    ImageLoader.loadAvatar(it.icon, roundShadowImage)
                    btvTag.reset()
                    btvTag.setAutoBabushaText("● ", 12, R.color.blue_428)
                    btvTag.setAutoBabushaText(
                        "获得你的公开信息（昵称、头像等）",
                        14,
                        R.color.gray_707a8e
                    )
                    btvTag.display()
                    holder.setOnClickListener(R.id.tv_cancel, View.OnClickListener { _ ->
                        dialog.dismiss()
                        back?.onFail(
                            OpenCons.ERROR_CODE_TYPE_CANCEL,
                            context.getString(R.string.im_user_cancel_auth)
                        )
                    })
                    holder.setOnClickListener(R.id.tv_confirm, View.OnClickListener { _ ->
                        dialog.dismiss()
                        getAuthCode(it, appKey, state, back)
                    })
                }
            })
        dialog.show(context)
    }

    private fun getAuthCode(
        info: BeanAuthAppInfo,
        appKey: String,
        state: String,
        back: IWebCallBack?
    ) {
        // Requests a code for the app key, sending the current app version name and the caller's
        // state.
        OpenApi.authorize(appKey, AppUtils.getAppVersionName(), state)
            .subscribeRes({ code, msg, data ->
                EventBusUtils.post(EventWeb(1))
                ToastUtil.showLong(msg)
                // A transport-level HttpCons.ERROR_CODE is replaced by the network error code and
                // a localized message. Other server codes and messages pass through unchanged, and
                // the server message is toasted in both cases.
                if (code == HttpCons.ERROR_CODE) {
                    back?.onFail(
                        OpenCons.ERROR_CODE_TYPE_NET,
                        Utils.getContext().getString(R.string.im_network_error)
                    )
                } else {
                    back?.onFail(code, msg)
                }
            }, { beanAuth ->
                EventBusUtils.post(EventWeb(1))
                // On success, the daily count is updated and the app is stored in the local auth
                // records, with a null name or icon stored as empty. The code and state returned
                // by the server then go to back.onAuthSuss.
                OpenApiUtils.getInstance().subCountByEveryDayForOne(appKey)
                val instance = AuthLoginUtils.getInstance()
                instance.addOrUpAuthDB(appKey, info.appName ?: "", info.icon ?: "", "")
                back?.onAuthSuss(beanAuth.code, beanAuth.state)
            })
    }

    /**
     * Posts EventWeb(0), then verifies the key over the socket API; a successful reply carries a
     * version cv and a ts value used for refetching. The !! relies on callers passing a key that
     * was either checked non-empty or read with getString.
     */
    private fun checkAppKey(
        appKey: String?,
        onSuss: (BeanAuthAppInfo) -> Unit,
        onFail: (code: Int, msg: String) -> Unit
    ) {
        EventBusUtils.post(EventWeb(0))
        OpenSocketApi.authTs(appKey!!).setOnFail { code, msg, data ->
            EventBusUtils.post(EventWeb(1))
            ToastUtil.showLong(msg)
            onFail.invoke(code, msg)
        }.setOnSuss { it, msg ->
            if (it == null) return@setOnSuss
            // Cached info is looked up under the MD5 hex of the key.
            var s = SPUtils.get(
                SP_AUTH_INFO, EncryptUtils.encryptMD5ToString(appKey),
                ""
            )
            if (TextUtils.isEmpty(s)) {//缓存的信息为空，需要从网络获取
                getDeveloperInfo(appKey, it.ts, onSuss, onFail)
                return@setOnSuss
            }
            try {
                val uncompress = GzipUtil.uncompress(s)
                val beanAuthAppInfo = if (!TextUtils.isEmpty(uncompress)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(
                            uncompress, BeanAuthAppInfo::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
                // For example, a server cv of "3" with a cached cv of 3 gives "3" == "3", so the
                // cache is used. A cached cv of 2 gives "2", so the info is refetched with ts. A
                // cache that fails to parse yields null, which in the usual case also leads to a
                // refetch.
                if (it.cv == (beanAuthAppInfo?.cv).toString()) {//缓存的信息和网络获取的信息版本一致，可以使用缓存
                    onSuss.invoke(beanAuthAppInfo!!)
                } else {//缓存的信息和网络获取的信息版本不一致，需要从网络获取
                    getDeveloperInfo(appKey, it.ts, onSuss, onFail)
                }
            } catch (e: Exception) {
                // Any exception while decompressing or using the cache blanks the cached entry so
                // the next call fetches again. The flow then ends with the JSON error code and a
                // localized message.
                val errorMsg = Utils.getContext().getString(R.string.im_request_error)
                ToastUtil.showLong(errorMsg)
                SPUtils.put(SP_AUTH_INFO, EncryptUtils.encryptMD5ToString(appKey), "")
                EventBusUtils.post(EventWeb(1))
                onFail.invoke(OpenCons.ERROR_CODE_TYPE_JSON, errorMsg)
            }
        }
    }

    /**
     * Fetches app info using the key and the ts from the key check. On success it dismisses the
     * shared ProgressDialog, caches the info as gzip-compressed JSON under the MD5 key and passes
     * it on. On failure it toasts and forwards the server code and message.
     */
    private fun getDeveloperInfo(
        appKey: String,
        ts: String,
        onSuss: (BeanAuthAppInfo) -> Unit,
        onFail: (code: Int, msg: String) -> Unit
    ) {
        OpenApi.authAppInfo(appKey, ts).subscribeRes({ code, msg, data ->
            EventBusUtils.post(EventWeb(1))
            ToastUtil.showLong(msg)
            onFail.invoke(code, msg)
        }, {
            ProgressDialog.getInstance().dismiss()
            SPUtils.put(
                SP_AUTH_INFO, EncryptUtils.encryptMD5ToString(appKey),
                GzipUtil.compress(JsonUtils.getJsonStr(it))
            )
            onSuss.invoke(it)
        })
    }

    /**
     * Nothing to set up here.
     */
    override fun init(context: Context?) {
    }
}
