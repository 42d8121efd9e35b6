/*
 * Bridges the shared IIMCache contract to this IM module: each override hands off to an IM
 * singleton, a UI screen or a network API, and the class keeps no state of its own. Forwarding
 * works in two steps. First the message is recorded in ForwardingUtils, and then the recent-chat
 * picker is opened so it can send what was recorded. Favorites go through CollectSocketApi, which
 * shows a toast and, on success, stores the returned favorite locally through CollectUtils. Album
 * uploads run on the default dispatcher and report back on the main dispatcher. The
 * floating-window overrides and a few others do nothing and return defaults where a value is
 * needed.
 */
package com.jallalia.module.im.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.jallalia.encryptalbum.cons.Cons
import com.jallalia.encryptalbum.task.UpManager
import com.jallalia.encryptalbum.ui.dialog.AlbumListDialog
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.bean.AlbumInfo
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.down.file.DownLoadManager
import com.jallalia.lib.down.file.FileDownloadUtils2
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.http.CollectSocketApi
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.im.websocket.task.IMTaskManager
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.scoket.SocketManager
import com.jallalia.lib.scoket.task.ITaskWrapper
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.m.qrcode.utils.QrCodeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.search.ContactSearchItemDelegate
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.listener.ImageEditCompleteCallback
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.FileMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.MUnionMessage
import com.jallalia.module.im.model.ShareMessage
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.ui.chat.VideoRecorderActivity
import com.jallalia.module.im.ui.chat.utils.ChatMsgSendManager
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatTimerClearU
import com.jallalia.module.im.ui.group.member.FriendGroupAddMemberActivity
import com.jallalia.module.im.ui.group.member.FriendGroupRemoveMemberActivity
import com.jallalia.module.im.ui.group.member.RedSpecifiedActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.CollectUtils
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import kotlinx.coroutines.delay
import me.kareluo.imaging.IMGEditActivity
import java.io.File
import com.jallalia.utlis.ToastUtil as LibToastUtil

/**
 * Has no fields, so every call reads its state from the singletons it delegates to; creating
 * several instances changes nothing.
 */
class IMMsgCaChe : IIMCache {


    /**
     * This switch and the two below are read from ConfigManager on every call rather than cached,
     * so a change made through updateClearAndDestroy or getConfigSwitch is seen on the next call.
     */
    override fun getGroupDestroyOpen(): Boolean {
        return ConfigManager.getInstance().isOpenDestroy()
    }

    override fun getSingleDestroyOpen(): Boolean {
        return ConfigManager.getInstance().isOpenSDestroy()
    }

    override fun getMsgReadOpen(): Boolean {
        return ConfigManager.getInstance().isReadSwitch()
    }

    /**
     * Empty, so no other method here depends on init having run first.
     */
    override fun init(context: Context) {
    }

    /**
     * Only album items of type 100 (image) and type 200 (video) become messages, and any other
     * type is skipped. For example, three items of types 100, 200 and 300 produce two messages. A
     * message that comes back null is also dropped.
     */
    override fun forwardAlbum(actvitiy: Activity, albums: MutableList<AlbumInfo>, callback: () -> Unit) {
        val bs = mutableListOf<IMBeanMessage>()
        albums.forEach {
            if (it.type == 100) {
                val message = ImageMessageNew(
                    it.src, it.width, it.height, it.size, true.toInt()
                ).getMessage()
                if (null != message) {
                    bs.add(message)
                }
            } else if (it.type == 200) {
                val message = VideoMessage(
                    it.src,
                    it.cover_src,
                    it.video_len
                ).getMessage()
                if (null != message) {
                    bs.add(message)
                }
            }
        }
        // The whole list is recorded before the picker opens, so the picker sends everything as
        // one batch.
        ForwardingUtils.getInstance().recordMsgList(bs)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(actvitiy, false)
        // The listener is set after the picker is started. Only result 0 runs the callback, shows
        // the success toast and clears the listener. Any other result leaves the listener
        // registered.
        ForwardingUtils.getInstance().setOnSendResultListener {
            if (it == 0) {
                callback()
                ToastUtil.showSendSucceseShort()
                ForwardingUtils.getInstance().setOnSendResultListener(null)
            }
        }
    }

    /**
     * Unlike forwardAlbum, this forwards without a result listener, so the caller gets no notice
     * of success.
     */
    override fun forwardUnion(
        activity: Activity,
        appKey: String,
        icon: String,
        title: String,
        content: String,
        url: String
    ) {
        // The five fields are passed in order to MUnionMessage. The built message goes to
        // recordMsg without a null check.
        val message = MUnionMessage(
            appKey, icon, title, content, url
        ).getMessage()

        ForwardingUtils.getInstance().recordMsg(message)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity, false)
    }

    /**
     * Floating-window support has no behaviour in this module; this and the next overrides return
     * at once.
     */
    override fun addBackToFloating(netFilePath: String) {
    }

    override fun removeFloatingWindow() {
    }

    override fun removeFloatingWindowForever(netFilePath: String) {
    }

    /**
     * Always reports false, meaning no window was removed to be shown.
     */
    override fun removeFloatingWindowToShow(netFilePath: String): Boolean {
        return false
    }

    override fun showFileFloat(
        msg: String, ut: Long, onMaxFloatCallback: () -> Unit,
        onSuccessCallback: () -> Unit
    ) {
    }


    /**
     * The gallery bean carries no size, so 0 is passed for the size and 0 for the last flag.
     * getMessageSelf is applied to the built message before it is recorded.
     */
    override fun forwardImage(activity: Activity, image: BeanGalleryImage) {
        ForwardingUtils.getInstance().recordMsg(
            ImageMessageNew(
                image.imagePath, image.width, image.height, 0, 0
            ).getMessage()?.getMessageSelf()!!
        )
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity, false)
    }

    /**
     * Same two-step forward as forwardImage, built from the video path, the cover image path and
     * the duration.
     */
    override fun forwardVideo(activity: Activity, video: BeanGalleryVideo) {
        ForwardingUtils.getInstance().recordMsg(
            VideoMessage(
                video.videoPath, video.imagePath, video.duration
            ).getMessage()?.getMessageSelf()
        )
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity, false)
    }

    /**
     * Tells the socket client the app is in the foreground, then does nothing further unless a
     * user is logged in.
     */
    override fun reConnectSocket() {
        SocketClient.onBecameForeground()
        if (UserInfoUtils.getInstance().isLogin()) {
            // When disconnected, pending reconnect state and any delayed connect are cleared first
            // so that plumpConnect starts one fresh attempt. When already connected, only the
            // heartbeat is restarted.
            if (!IMManager.getInstance().isConnect()) {
                ReConnectManager.instance.clearReConnect()
                ReConnectManager.instance.stopDelayConnect()
                ReConnectManager.instance.plumpConnect()
            } else {
                HeartBeatManager.getInstance().start(true)
            }
        }
    }

    /**
     * Only this forward method clears previously recorded messages first, so text from an earlier
     * forward is not sent along with it.
     */
    override fun forwardText(activity: Activity, text: String) {
        ForwardingUtils.getInstance().clearRecordMsg()
        ForwardingUtils.getInstance().recordMsg(
            TextMessageNew(text).getMessage()?.getMessageSelf()
        )
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity, false)
    }

    /**
     * Opens the image editor on a local file. The callback object is passed as an extra, so it has
     * to be Parcelable or Serializable for putExtra to accept it.
     */
    override fun goEditImage(context: Context, resource: File) {
        val intent = Intent(context, IMGEditActivity::class.java)
        intent.putExtra("IMAGE_URI", Uri.fromFile(resource))
        intent.putExtra(
            "EXTRA_IMAGE_ON_COMPLETE_CALLBACK",
            ImageEditCompleteCallback()
        )
        context.startActivity(intent)
        // Setting both transition animations to 0 removes the open animation. If scanForActivity
        // finds no activity behind the context, this step is skipped.
        AppUtils.scanForActivity(context)?.overridePendingTransition(0, 0)
    }

    /**
     * Downloads the URL to a local file and then reuses the File overload. A failed download is
     * ignored, with no toast.
     */
    override fun goEditImage(context: Context, url: String) {
        ImageLoader.with(context).asFile()
            .url(url)
            .intoFile(object : SimpleTarget<File>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    goEditImage(context, resource)
                }
            })
    }

    /**
     * On success, shows a toast and inserts the returned favorite into local storage only if it is
     * non-null. On failure, shows only a toast. LibToastUtil is an import alias of the same
     * ToastUtil class.
     */
    override fun addFavorite(senderId: Long, content: String, type: Int, msgId: Long) {
        CollectSocketApi.collectAdd(
            senderId = senderId,
            content = content,
            type = type,
            msgId = msgId
        ).setOnSuss_2 { favorite, _ ->
            LibToastUtil.showShort(StringUtils.getString(R.string.im_collect_succ))
            favorite?.run { CollectUtils.insert(this) }
        }
            .setOnFail_2 { _, _, _ ->
                LibToastUtil.showShort(StringUtils.getString(R.string.im_collect_failed))
            }
    }

    /**
     * Saves an image that is not tied to a message, so msgId is 0. The content is the image JSON
     * built by MessageImageManager, and origin is converted to an Int flag.
     */
    override fun addFavoriteImage(
        senderId: Long, url: String, width: Int, height: Int, size: Long,
        origin: Boolean,
    ) {
        CollectSocketApi.collectAdd(
            senderId = senderId,
            content = MessageImageManager.getMsgImageJson(
                url,
                width,
                height,
                size,
                origin.toInt()
            ),
            type = IMElemType.ImageNew,
            msgId = 0,
        ).setOnSuss_2 { favorite, _ ->
            ToastUtil.showShort(StringUtils.getString(R.string.im_collect_succ))
            favorite?.run { CollectUtils.insert(this) }
        }
            .setOnFail_2 { _, _, _ ->
                ToastUtil.showShort(StringUtils.getString(R.string.im_collect_failed))
            }
    }

    /**
     * Every share card has the same picture, title, description and images; only url changes from
     * call to call. sourceName 1 marks the source type.
     */
    override fun forwardUrl(actvitiy: Activity, url: String) {
        val msgShare = MsgShare(
            pic_url = "http://cdn.example/rouge/game_logo.png",
            title = "闯关活动",
            describe = "我在参加闯关赢豪礼活动，快来一起闯关吧！",
            nickname = "闯关赢豪礼，闯三关即可有机会获得品牌口红、品牌手机等豪礼",
            image_url = "http://cdn.example/rouge/game_share.jpg",
            sourceName = 1,
            url = url,
            sourceId = "SOURCE_ID_PLACEHOLDER"
        )

        // MsgShare is serialized to JSON and wrapped as a ShareMessage before it is recorded for
        // forwarding.
        val message = ShareMessage(JsonUtils.getJsonStr(msgShare)).getMessage()

        ForwardingUtils.getInstance().recordMsg(
            message
        )
        ForwardingUtils.getInstance().goSelectSendRecentActivity(actvitiy, false)
    }

    /**
     * Serializes a MsgVideo as the favorite content, with duration stored in its len field. msgId
     * is 0 because no chat message is involved.
     */
    override fun addFavoriteVideo(
        senderId: Long, url: String, snapshotUrl: String, width: Int,
        height: Int, duration: Int,
    ) {
        CollectSocketApi.collectAdd(
            senderId = senderId,
            content = JsonUtils.getJsonStr(
                MsgVideo(
                    url = url,
                    len = duration,
                    snapshot_url = snapshotUrl,
                    height = height,
                    width = width
                )
            ),
            type = IMElemType.Video,
            msgId = 0,
        ).setOnSuss_2 { favorite, _ ->
            ToastUtil.showShort(StringUtils.getString(R.string.im_collect_succ))
            favorite?.run { CollectUtils.insert(this) }
        }
            .setOnFail_2 { _, _, _ ->
                ToastUtil.showShort(StringUtils.getString(R.string.im_collect_failed))
            }
    }


    /**
     * The upload starts only after the user picks an album in the dialog. 100 is the image code,
     * matching the image type in forwardAlbum.
     */
    override fun addImageToEncryptAlbum(
        context: AppCompatActivity,
        url: String,
        width: Int,
        height: Int,
    ) {
        AlbumListDialog(context) { album ->
            mLaunch(dispatcher = mDefault) {
                // uploadFileToMsg runs on the default dispatcher so the upload stays off the main
                // thread. The toast is then posted on the main dispatcher.
                val result = UpManager.getInstance().uploadFileToMsg(
                    album.id, 100,
                    url, width = width, height = height,
                )
                mLaunch(dispatcher = mMain) {
                    // Success, no-space and error each have their own message. Any other result
                    // code shows nothing.
                    if (Cons.UP_STATUS_SUSS == result) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_added))
                    } else if (Cons.UP_STATUS_NOT_SPACE == result) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_album_no_space))
                    } else if (Cons.UP_STATUS_ERROR == result) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_add_failed))
                    }
                }
            }
        }.show()
    }

    /**
     * Same flow as addImageToEncryptAlbum but with code 200 for video, passing the snapshot and
     * duration followed by three zeros.
     */
    override fun addVideoToEncryptAlbum(
        context: AppCompatActivity,
        url: String,
        snapshotUrl: String,
        duration: Int,
    ) {
        AlbumListDialog(context) { album ->
            mLaunch(dispatcher = mDefault) {
                val result = UpManager.getInstance().uploadFileToMsg(
                    album.id, 200,
                    url, snapshotUrl, duration, 0, 0, 0
                )
                mLaunch(dispatcher = mMain) {
                    if (Cons.UP_STATUS_SUSS == result) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_added))
                    } else if (Cons.UP_STATUS_NOT_SPACE == result) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_album_no_space))
                    } else if (Cons.UP_STATUS_ERROR == result) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.im_add_failed))
                    }
                }
            }
        }.show()
    }

    /**
     * Glide downloads the URL to a cached file. submit() runs the request with no view target, so
     * the listener does all the work.
     */
    override fun saveImage(activity: AppCompatActivity, url: String) {
        GlideApp.with(activity)
            .download(url)
            .listener(object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false from both callbacks lets Glide carry on with its normal
                    // handling after the listener.
                    ToastUtil.showShort(StringUtils.getString(R.string.im_save_failed))
                    return false
                }

                override fun onResourceReady(
                    resource: File,
                    model: Any,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Copies the downloaded file into the configured save-image directory, then
                    // tells the user that directory in a toast.
                    ImageUtils.saveImageToGallery(
                        activity, resource,
                        SDCacheHelper.getInstance().getSaveImagePath(),
                        false
                    )
                    ToastUtil.showShort(
                        StringUtils.getString(
                            R.string.im_save_in_directory,
                            SDCacheHelper.getInstance().getSaveImagePath()
                        )
                    )
                    return false
                }

            })
            .submit()
    }

    /**
     * Downloads the video. The final empty lambda means a failed download gives no feedback.
     */
    override fun saveVideo(activity: AppCompatActivity, url: String) {
        DownLoadManager.getInstance()
            .downVideoFile(url, null, false, { file ->
                if (FileUtils.getFileLength(file) == 0L) {
                    return@downVideoFile
                }
                // Names the copy with the current time in milliseconds, for example
                // "<saveVideoPath>/<millis>.mp4", so repeated saves of the same URL do not
                // overwrite each other.
                val saveFile =
                    SDCacheHelper.getInstance().getSaveVideoPath() + "/" + System.currentTimeMillis() +
                            ".mp4"
                FileUtils.copyFile(file.path, saveFile)
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { intent ->
                    val contentUri = Uri.fromFile(File(saveFile))
                    intent.data = contentUri
                    // The gallery is told about the new file through sendBroadcastGalleryUp.
                    ImageUtils.sendBroadcastGalleryUp(activity, File(saveFile))
                }
                // Uses the string resource from com.jallalia.im.R rather than this module's R.
                ToastUtil.showShort(
                    StringUtils.getString(
                        com.jallalia.im.R.string.im_save_in_directory,
                        SDCacheHelper.getInstance().getSaveVideoPath()
                    )
                )
            }, { })
    }

    /**
     * Suspending pass-through to the synchronous QR decoder, so it should be called from a
     * coroutine off the main thread.
     */
    override suspend fun getScanQrCode(bitmap: Bitmap): String {
        return QrCodeUtils.syncDecodeQRCode(bitmap)
    }

    /**
     * Loads the URL as a bitmap. A load failure shows a long toast.
     */
    override fun scanQrCode(activity: AppCompatActivity, url: String) {
        ImageLoader.with(activity).url(url).asBitmap()
            .into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    ToastUtil.showLong(Utils.getContext().getString(R.string.im_fail))
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Decoding runs in a coroutine on the main dispatcher. An empty result opens
                    // nothing and shows no message.
                    mLaunchJob(dispatcher = mMain) {
                        val result = QrCodeUtils.syncDecodeQRCode(resource)
                        if (!TextUtils.isEmpty(result)) {
                            AroUtils.goScanResultActivity(result)
                        }
                    }
                }
            })
    }

    override fun takePicture(activity: Activity, requestCode: Int) {
        // Returns without opening the recorder while an RTC call is active.
        if (RtcStarer.checkIsInRtc()) return
        val intent = Intent(activity, VideoRecorderActivity::class.java)
        // The from_moment flag goes to the recorder, and the result comes back to the caller under
        // requestCode.
        intent.putExtra("from_moment", true)
        activity.startActivityForResult(intent, requestCode)
    }


    override fun showFloatList() {
    }

    override fun showSaveMoneyFloat(
        msg: String, onMaxFloatCallback: () -> Unit,
        onSuccessCallback: () -> Unit
    ) {
    }

    override fun showLinkFloat(
        link: String,
        title: String,
        onMaxFloatCallback: () -> Unit,
        onSuccessCallback: () -> Unit
    ) {
    }

    /**
     * The cast throws ClassCastException if the task is not an ITaskWrapper.
     */
    override fun sendIMSocketTask(task: BaseTaskWrapper) {
        IMTaskManager.getInstance().sendTask(task as ITaskWrapper)
    }

    /**
     * Refreshes two separate config sources: the ConfigManager switches and the SassConfigHelper
     * config.
     */
    override fun getConfigSwitch() {
        ConfigManager.getInstance().getConfigSwitch()
        SassConfigHelper.getConfig()
    }

    /**
     * The three values go straight to ConfigManager, which the destroy and read switch getters
     * above read from.
     */
    override fun updateClearAndDestroy(clear: Int, destroy: Int, marquee: Int) {
        ConfigManager.getInstance().updateClearTimeAndDestroy(clear, destroy, marquee)
    }

    /**
     * Drops any auto-clear timer tied to this server message id.
     */
    override fun updateWithDrawByClear(serverId: Long) {
        ChatTimerClearU.getInstance().removeTimerByServerId(serverId)
    }

    /**
     * Offline messages are deleted per conversation first because the loop needs the conversation
     * list. Once delConversationByAll runs, that list would be empty and offline messages would be
     * left behind.
     */
    override fun clearAllMessage() {
        IMManagerExt.getInstance().getConversationManager()
            .getConversationListByAll().forEach {
                IMOfflineManager.getInstance()
                    .delAllOfflineMsgByChatId(it.contactId, it.type)
            }
        IMManagerExt.getInstance().getGreetMsgManager().deleteAllGreet()
        IMManagerExt.getInstance().getConversationManager().delConversationByAll()
        IMManagerExt.getInstance().getMessageManager().delAllMsg()
        IMManagerExt.getInstance().getLaterProManager().deleteLaterProcessAll()
    }

    /**
     * Returns whether forceEndRtc ended a call, and ends it before the sockets are reset.
     */
    override fun updateLanguage(): Boolean {
        val forceEndRtc = RtcStarer.forceEndRtc()
        // After a 500 ms delay on the default dispatcher, the official account is refreshed and
        // the conversation cache is cleared. Meanwhile the socket restarts below run at once.
        mLaunch(dispatcher = mDefault) {
            delay(500)
            IMFriendsManager.getInstance().updateOfficialAccount()
            IMManagerExt.getInstance().getConversationManager().clearCache()
        }
        // Both socket clients are disconnected and then reconnected.
        IMWebSocket.getInstance().disConnect()
        SocketManager.getInstance().disConnect()
        IMWebSocket.getInstance().connect(HttpCons.getWebScoketAddr())
        SocketManager.getInstance().connect()
        return forceEndRtc
    }

    override fun preloadVoiceFile(chatId: Long, path: String) {
        FileDownloadUtils2.getInstance().preloadVoiceFile(path, chatId)
    }

    /**
     * Does nothing when no user info is cached. Otherwise it pushes the current nickname and icon
     * into the friend record for the user's own id.
     */
    override fun updateSelfInfo() {
        UserInfoUtils.getInstance().getUserInfo()?.run {
            IMFriendsManager.getInstance().updateFriendStatus(
                this@run.id!!,
                nickname = nickname,
                userIcon = userIcon,
            )
        }
    }

    /**
     * The success listener is set after the picker opens. ImageMessageNew is built from the path
     * alone.
     */
    override fun forwardMessage(actvitiy: Activity, imagePath: String, listener: () -> Unit) {
        val imn = ImageMessageNew(imagePath)
        ForwardingUtils.getInstance().recordMsg(imn.getMessage())
        ForwardingUtils.getInstance().goSelectSendRecentActivity(actvitiy, false)
        ForwardingUtils.getInstance().setOnSendSucExperience(listener)
    }

    override fun checkMsgIngAndSend() {
        ChatMsgSendManager.getInstance().checkMsgIsRunJob()
    }

    /**
     * A null or 0 groupId looks the contact up among friends; any other value looks them up as a
     * member of that group. For example, groupId 0 reads friend data and groupId 5 reads the
     * member record in group 5.
     */
    override fun getContactInfo(contactId: Long, groupId: Long?): ContactEntity? {
        val contactBean: IMBeanFriend?
        contactBean = if (null == groupId || 0L == groupId) {
            IMFriendsManager.getInstance().getContactInfo(contactId)
        } else {
            IMGroupManager.getInstance().getGroupMemberInfo(groupId, contactId)
        }
        return contactBean?.run {
            // This return exits getContactInfo itself, so the result is the same as the value of
            // run.
            return ContactEntity(
                friendId,
                avatar,
                friendOrGroupName,
            )
        }
    }

    /**
     * Reads only friend data and returns null when the contact is unknown.
     */
    override fun getContactName(contactId: Long): String? {
        val contactBean: IMBeanFriend?
        contactBean = IMFriendsManager.getInstance().getContactInfo(contactId)
        return contactBean?.getFriendName()
    }

    override fun getFriendGroupAddMemberForResult(
        context: Context,
        friendGroupId: Long?,
        idsArray: LongArray
    ): Intent {
        // Only builds the Intent; the caller launches it for a result.
        return FriendGroupAddMemberActivity.getIntentForResult(context, friendGroupId, idsArray)
    }

    override fun getFriendGroupRemoveMemberForResult(
        context: Context,
        friendGroupId: Long?,
        idsArray: LongArray
    ): Intent {
        return FriendGroupRemoveMemberActivity.getIntentForResult(
            context,
            friendGroupId,
            idsArray
        )
    }

    /**
     * Empty; nothing opens.
     */
    override fun goPrivateConversationDesc() {
    }

    /**
     * Unlike getContactInfo, only a null groupId means friends here; a groupId of 0 goes to the
     * group branch.
     */
    override fun getContactList(contactIds: String, groupId: Long?): MutableList<ContactEntity> {
        val list = mutableListOf<ContactEntity>()
        if (null == groupId) {
            IMFriendsManager.getInstance().getContactByIdList(contactIds).forEach {
                // Friend entries carry only the remark, with no id, icon or name.
                list.add(
                    ContactEntity(remark = it.remark)
                )
            }
        } else {
            // Member entries fall back to id 0 and an empty icon when those fields are null.
            IMGroupManager.getInstance().getGroupMemberById(groupId, contactIds).forEach {
                list.add(
                    ContactEntity(it.id ?: 0L, it.userIcon ?: "", it.getFriendName())
                )
            }
        }
        return list
    }

    override fun getItemViewDelegate(context: Context): ItemViewDelegate<ContactEntity> {
        // The three false flags are passed to ContactSearchItemDelegate unchanged.
        return ContactSearchItemDelegate(context, false, false, false)

    }

    override fun getGroupOwner(groupId: Long): ContactEntity? {
        // Returns null when the group has no known owner. Otherwise the owner's id, icon and group
        // name fill the entry.
        return IMGroupManager.getInstance().getGroupOwner(groupId)?.run {
            ContactEntity(
                this@run.friendId,
                this@run.usericon,
                this@run.groupName
            )
        }
    }

    override fun selectMembers(
        fragment: Fragment,
        groupId: Long,
        memberId: String
    ) {
        // Opens the picker for a result from the given fragment, passing the group and the current
        // member id string.
        RedSpecifiedActivity.goForResult(fragment, groupId, memberId)
    }

    /**
     * Only acts on an existing File message. For other types, or an unknown dbId, nothing changes.
     */
    override fun saveLocalFilePath(dbId: Long, localPath: String) {
        IMManagerExt.getInstance().getMessageManager().getMessage(dbId)?.apply {
            if (contentType == IMElemType.File) {
                var msgFile: MsgFile? = null
                // An empty msg or unparsable JSON leaves msgFile null. The parse error is only
                // printed, and no update or event follows.
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        msgFile = JsonUtils.getDefaultGson().fromJson(msg, MsgFile::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                msgFile?.apply {
                    // The updated MsgFile is written back as JSON, then EventChatRefresh tells the
                    // chat to redraw that message.
                    this.localPath = localPath
                    IMManagerExt.getInstance()
                        .getMessageManager()
                        .updateMessageInfo(
                            dbId,
                            msg = JsonUtils.getJsonStr(this)
                        )
                    EventBusUtils.post(EventChatRefresh(dbId))
                }
            }
        }
    }

    override fun showChatHeadAndName(chatId: Long, type: Int, img: ImageView, tvName: TextView) {
        // Group chats use the group name and group icon. Any other type is treated as a contact
        // lookup, and missing data leaves both views unchanged.
        if (type == IMConversationType.Group.type) {
            IMGroupManager.getInstance().getGroupInfoById(chatId)?.apply {
                tvName.text = getGroupName()
                ChatInfoUtils.loadGroupIcon(img, chatId)
            }
        } else {
            // Called without a group id, so the interface's default for groupId applies.
            getContactInfo(chatId)?.apply {
                ImageLoader.loadAvatar(icon, img)
                tvName.text = nickName
            }
        }
    }

    override fun sendFileMessage(
        actvitiy: Activity,
        sendId: Long,
        name: String,
        path: String,
        localPath: String,
        size: Long,
        type: Int,
        ut: Long,
    ) {
        // Type 0 forwards the file as a chat message. Any other type saves it as a favorite
        // instead.
        if (type == 0) {
            val fileMessage = FileMessage(
                name, path, localPath, size, ut
            )
            ForwardingUtils.getInstance().recordMsg(fileMessage.getMessage())
            ForwardingUtils.getInstance().goSelectSendRecentActivity(actvitiy, false)
        } else {
            // The favorite JSON leaves out localPath and passes an empty string in MsgFile's
            // fourth position.
            val collectJson = JsonUtils.getJsonStr(MsgFile(name, size, path, "", ut))
            CollectSocketApi.collectAdd(sendId, collectJson, IMElemType.File, 0).setOnSuss_2 { favorite, _ ->
                ToastUtil.showShort(Utils.getContext().getString(R.string.im_collect_succ))
                favorite?.run { CollectUtils.insert(this) }
            }.setOnFail_2 { _, _, _ ->
                ToastUtil.showShort(Utils.getContext().getString(R.string.im_collect_failed))
            }

        }
    }

    override fun goFuliActivitiy() {
        // Opens a single chat with the id returned by FuliAccount.getOfficalId.
        AroUtils.goChatActivity(
            FuliAccount.getOfficalId(),
            IMConversationType.Single
        )
    }

    override fun clearImOfflineTimeCache() {
        // Ends the offline fetch held by IMOfflineManager.
        IMOfflineManager.getInstance().endGetOffline()
    }

    override fun isPrivilegeAndInChat(): Boolean {
        // Both privilege checks pass straight through to BaseMessage.
        return BaseMessage.isPrivilegeAndInChat()
    }

    override fun isGlobalPrivilege(): Boolean {
        return BaseMessage.getGlobalPrivilege()
    }

    override fun setWebLoginStatus(status: Boolean) {
        // Stores the web login flag in IMManager.
        IMManager.getInstance().setWebLogin(status)
    }
}
