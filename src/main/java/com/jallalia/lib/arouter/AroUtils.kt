package com.jallalia.lib.arouter

import com.jallalia.lib.red.WalletClient
import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.encryptalbum.ui.album.EncryptedAlbumActivity
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.entry.ui.LoginActivity
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.WebDefActivity
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraUrl
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.withData
import com.jallalia.lib.extend.withId
import com.jallalia.lib.extend.withValue
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.setting.ui.ScreenPwdActivity
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.Utils
import java.io.Serializable

/**
 * Opens the app's screens. Screens of this app are started directly; other paths go through ARouter.
 */
object AroUtils {

    /**
     * The login screen, on top of a fresh task.
     */
    @JvmStatic
    fun goLoginActivity() {
        val intent = Intent(Utils.getContext(), LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        Utils.getContext().startActivity(intent)
    }

    /**
     * The main screen on its tab index.
     */
    @JvmStatic
    fun goMainActivity(index: Int, activity: Activity? = null) {
        val context = activity ?: ActivityUtils.getTopActivity() ?: Utils.getContext()
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_INDEX, index)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The encrypted album: behind its password screen while a password is in force or void (state
     * 20, after too many wrong tries), else its album list.
     */
    @JvmStatic
    fun goEncryptAlbum(activity: Activity) {
        val state = ScreenPwdUtils.getAlbumPwdState()
        if (EncryptAlbumUtils.isAlbumPwdEnable() || state == AlbumPwdActivity.STATE_PWD_ERROR_TOO_MUCH) {
            activity.startActivity(Intent(activity, AlbumPwdActivity::class.java)
                .putExtra("extraType", AlbumPwdActivity.TYPE_PWD_ENTER).putExtra("extraData", true).putExtra("extraValue", state))
        } else {
            activity.startActivity(Intent(activity, EncryptedAlbumActivity::class.java))
        }
    }

    /**
     * The screen lock over activity; type 2 unlocks the app.
     */
    @JvmStatic
    fun goScreenPwdActivity(activity: Activity, type: Int, fingerprint: Boolean, autoLogoutCount: Int) {
        activity.startActivity(ScreenPwdActivity.intent(activity, type, fingerprint, autoLogoutCount))
    }

    @JvmStatic
    fun goWebDefActivity(url: String, title: String) {
        val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
        val intent = Intent(context, WebDefActivity::class.java)
            .putExtra(WebDefActivity.EXTRA_URL, url).putExtra(WebDefActivity.EXTRA_TITLE, title)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The IM's media viewer (ARO_IM_MEDIA) on url, or on urls from position; imageFile is the file
     * a picture came from (a file.bean.ImageFile), which hasCollect lets the user add to the
     * favourites.
     */
    @JvmStatic
    fun goMediaActivity(url: String?, urls: ArrayList<String>?, position: Int, isVideo: Boolean, imageFile: Serializable?, hasCollect: Boolean) {
        ARouter.getInstance().build(AroConstants.ARO_IM_MEDIA)
            .withString("url", url)
            .withStringArrayList("urls", urls)
            .withInt("position", position)
            .withBoolean("isVideo", isVideo)
            .withSerializable("imageFile", imageFile)
            .withBoolean("hasCollect", hasCollect)
            .navigation()
    }

    /** As above; the mail's callers add two flags this viewer does not use. */
    @JvmStatic
    fun goMediaActivity(url: String?, urls: ArrayList<String>?, position: Int, isVideo: Boolean, imageFile: Serializable?,
                        hasCollect: Boolean, isDestroy: Boolean, isSecret: Boolean) =
        goMediaActivity(url, urls, position, isVideo, imageFile, hasCollect)

    /**
     * A web page in the app's web screen, with its title (the page's address when none); the
     * other options belong to the news web screen, which this app does not hold.
     */
    @JvmStatic
    fun goWebActivity(url: String?, title: String? = "", isShare: Boolean? = null, isDestroyed: Boolean = false, isFormSelect: Boolean = false) {
        goWebDefActivity(url ?: return, title.takeUnless { it.isNullOrEmpty() } ?: url)
    }

    /**
     * A life-info (news) page of kind lifeType at url; this app holds no news screen, so the page
     * opens in the web screen.
     */
    @JvmStatic
    fun goNewsTools(url: String?, lifeType: Int) {
        goWebActivity(url)
    }

    /** The help centre's answers of one class (ARO_PROBLEM). */
    @JvmStatic
    fun goProblemActivity(classId: Number?, title: String?) {
        ARouter.getInstance().build(AroConstants.ARO_PROBLEM).withId(classId).withValue(title).navigation()
    }

    /** One help answer (ARO_PROBLEM_DETAIL): its title and text. */
    @JvmStatic
    fun goProblemDetailActivity(title: String?, content: String?) {
        ARouter.getInstance().build(AroConstants.ARO_PROBLEM_DETAIL).withValue(title).withData(content).navigation()
    }

    @JvmStatic
    fun get(path: String): Postcard = ARouter.getInstance().build(path)

    @JvmStatic
    fun goActivity(path: String) {
        // the wallet homes are started directly, through their checks (opening, upgrade)
        val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
        when (path) {
            AroConstants.ARO_WALLET_MAIN -> return WalletClient.instance.openUserWallet(context)
            AroConstants.ARO_MO_WALLET -> return WalletClient.instance.goMoWallet(context)
            // the app's own profile screens, which no route table holds
            AroConstants.ARO_LOGIN_REGISTER_INFO -> return context.startActivity(Intent(context, com.jallalia.entry.ui.RegisterInfoActivity::class.java)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            "/mine/real_name" -> return context.startActivity(Intent(context, com.jallalia.entry.ui.RealNameActivity::class.java)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            AroConstants.ARO_IM_GROUP_SEND_MAIN -> return context.startActivity(Intent(context, com.jallalia.im.group_assistant.ui.GroupAssistantActivity::class.java)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            AroConstants.ARO_IM_FAVORITE -> return context.startActivity(Intent(context, com.jallalia.module.im.ui.favorite.FavoriteActivity::class.java)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            AroConstants.ARO_IM_BLACK_LIST -> return context.startActivity(Intent(context, com.jallalia.module.im.ui.black.BlackListActivity::class.java)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            AroConstants.ARO_IM_VOICECALL_RECHARGE -> return context.startActivity(Intent(context, com.jallalia.module.im.ui.voicecall.VoicecallActivity::class.java)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            AroConstants.ARO_LIANG_MY -> return context.startActivity(Intent(context, com.jallalia.module.wallet.pay.ui.UserLiangMyActivity::class.java)
                .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
        ARouter.getInstance().build(path).navigation()
    }

    /**
     * A user's card (NewContactInfoActivity): type 1 a friend request to answer, 3 a friend, 4 a user
     * found, 5 a request by invite code; from is the way the user
     * was found, entrance where the page was opened from.
     */
    @JvmStatic
    fun goContactActivity(type: Int, userId: Long, userName: String?, icon: String?, from: String?, entrance: String?,
                          day3check: Boolean = false, whoShare: String? = null, searchBy: String? = null) {
        val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
        NewContactInfoActivity.go(context, type, userId, userName, icon, from, requestType = entrance, source = searchBy, daysCheck = day3check)
    }

    /** The add-friend screen (ARO_IM_ADD_FRIENDS). */
    @JvmStatic
    fun goAddFriendActivity() {
        val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
        val intent = Intent(context, com.jallalia.module.contacts.ui.friend.AddFriendActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The chat with chatId (a friend's id or a group's), as BlankActivity opens it. */
    @JvmStatic
    fun goChatActivity(chatId: Long, type: IMConversationType) {
        val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
        val intent = Intent(context, com.jallalia.module.im.ui.chat.ChatActivity::class.java)
        intent.setExtraId(chatId)
        intent.setExtraType(type)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The QR scanner (ARO_LOGIN_QR_SCAN). */
    @JvmStatic
    fun goQrScan() {
        ARouter.getInstance().build(AroConstants.ARO_LOGIN_QR_SCAN).navigation()
    }

    /** The screen that routes a scanned QR code's text (extraValue), started from activity when given. */
    @JvmStatic
    @JvmOverloads
    fun goScanResultActivity(result: String, activity: Activity? = null) {
        val context = activity ?: ActivityUtils.getTopActivity() ?: Utils.getContext()
        val intent = Intent(context, com.jallalia.module.im.ui.ScanReActivity::class.java)
        intent.setExtraValue(result)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The transfer that a scanned link names (ARO_WALLET_TRANSFER, extraUrl the link). */
    @JvmStatic
    fun goWalletTransferActivity(url: String) {
        val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
        context.startActivity(Intent(context, com.jallalia.lib.red.ui.wallet.transfer.NewTransferActivity::class.java).putExtra("extraUrl", url)
            .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }

    /** Signing the web client in with the scanned url (type 1), or out of it (any other type). */
    @JvmStatic
    @JvmOverloads
    fun goLoginActivityByWeb(url: String, type: Int = 1) {
        val context = ActivityUtils.getTopActivity() ?: Utils.getContext()
        val intent = Intent(context, com.jallalia.module.im.ui.WebLoginActivity::class.java)
        intent.setExtraUrl(url)
        intent.setExtraType(type)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
