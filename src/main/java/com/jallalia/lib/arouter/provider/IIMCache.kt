package com.jallalia.lib.arouter.provider

import android.app.Activity
import androidx.fragment.app.Fragment
import com.jallalia.lib.bean.ContactEntity
import android.widget.ImageView
import android.widget.TextView

/**
 * The IM module's services that other modules call.
 */
interface IIMCache {

    /**
     * Re-applies the language to IM's cached texts; true when the caller should wait before restarting.
     */
    fun updateLanguage(): Boolean

    /**
     * Loads the IM's feature switches from the server.
     */
    fun getConfigSwitch()

    /**
     * The file (name, its server path, its local copy, size in bytes, time ut) sent by sendId:
     * type 0 forwards it as a message (the recipient is picked on activity), any other type adds
     * it to the favourites.
     */
    fun sendFileMessage(activity: Activity, sendId: Long, name: String, path: String, localPath: String, size: Long, type: Int, ut: Long)

    /**
     * Shows the chat's picture in img and its name in tvName: the group's for a group chat (type
     * an IMConversationType's type), else the contact's.
     */
    fun showChatHeadAndName(chatId: Long, type: Int, img: ImageView, tvName: TextView)

    /** Forwards the album files to chats the user picks; callback runs once they are sent. */
    fun forwardAlbum(actvitiy: Activity, albums: MutableList<com.jallalia.lib.bean.AlbumInfo>, callback: () -> Unit)
    /** Opens the member picker of groupId over fragment, memberId the ones already picked. */
    fun selectMembers(fragment: Fragment, groupId: Long, memberId: String)

    /** The friend's name as shown, null for no such friend. */
    fun getContactName(contactId: Long): String?

    /** The friend (groupId null or 0) or the group member, null when unknown. */
    fun getContactInfo(contactId: Long, groupId: Long? = null): ContactEntity?
    /** The row delegate that draws a contact in the IM's contact lists. */
    fun getItemViewDelegate(context: android.content.Context): com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate<com.jallalia.lib.bean.ContactEntity>

    /** The picker of friends to add to a friend group (current members idsArray); it answers a LongArray "key_friend_group_select_result". */
    fun getFriendGroupAddMemberForResult(context: android.content.Context, friendGroupId: Long?, idsArray: LongArray): android.content.Intent

    /** The picker of members to take out of a friend group, answering the same way. */
    fun getFriendGroupRemoveMemberForResult(context: android.content.Context, friendGroupId: Long?, idsArray: LongArray): android.content.Intent

    /** Whether burning after reading is open for groups (the server's switch). */
    fun getGroupDestroyOpen(): Boolean
    /** Whether burning after reading is open for single chats. */
    fun getSingleDestroyOpen(): Boolean
    /** Whether read receipts are open. */
    fun getMsgReadOpen(): Boolean
    fun init(context: android.content.Context)
    /** Forwards a union (mini app) card to chats the user picks. */
    fun forwardUnion(activity: Activity, appKey: String, icon: String, title: String, content: String, url: String)
    fun addBackToFloating(netFilePath: String)
    fun removeFloatingWindow()
    fun removeFloatingWindowForever(netFilePath: String)
    fun removeFloatingWindowToShow(netFilePath: String): Boolean
    fun showFileFloat(msg: String, ut: Long, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit)
    /** Forwards a gallery image / video to chats the user picks. */
    fun forwardImage(activity: Activity, image: com.jallalia.lib.api.bean.BeanGalleryImage)
    fun forwardVideo(activity: Activity, video: com.jallalia.lib.api.bean.BeanGalleryVideo)
    /** Reconnects the sockets when the app comes to the foreground. */
    fun reConnectSocket()
    fun forwardText(activity: Activity, text: String)
    /** Opens the image editor on the file / on the image at url. */
    fun goEditImage(context: android.content.Context, resource: java.io.File)
    fun goEditImage(context: android.content.Context, url: String)
    /** Adds to the favourites: content of type (an IMElemType's type) sent by senderId in message msgId. */
    fun addFavorite(senderId: Long, content: String, type: Int, msgId: Long)
    fun addFavoriteImage(senderId: Long, url: String, width: Int, height: Int, size: Long, origin: Boolean)
    fun forwardUrl(actvitiy: Activity, url: String)
    fun addFavoriteVideo(senderId: Long, url: String, snapshotUrl: String, width: Int, height: Int, duration: Int)
    /** Adds the image / video at url to an encrypted album the user picks. */
    fun addImageToEncryptAlbum(context: androidx.appcompat.app.AppCompatActivity, url: String, width: Int, height: Int)
    fun addVideoToEncryptAlbum(context: androidx.appcompat.app.AppCompatActivity, url: String, snapshotUrl: String, duration: Int)
    /** Saves the image / video at url into the gallery. */
    fun saveImage(activity: androidx.appcompat.app.AppCompatActivity, url: String)
    fun saveVideo(activity: androidx.appcompat.app.AppCompatActivity, url: String)
    /** The QR code's text in bitmap, "" for none. */
    suspend fun getScanQrCode(bitmap: android.graphics.Bitmap): String
    /** Reads the QR code in the image at url and opens what it names. */
    fun scanQrCode(activity: androidx.appcompat.app.AppCompatActivity, url: String)
    fun takePicture(activity: Activity, requestCode: Int)
    fun showFloatList()
    fun showSaveMoneyFloat(msg: String, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit)
    fun showLinkFloat(link: String, title: String, onMaxFloatCallback: () -> Unit, onSuccessCallback: () -> Unit)
    /** Sends the task over the long socket. */
    fun sendIMSocketTask(task: com.jallalia.lib.http.BaseTaskWrapper)
    fun updateClearAndDestroy(clear: Int, destroy: Int, marquee: Int)
    fun updateWithDrawByClear(serverId: Long)
    /** Deletes every message and conversation of this device. */
    fun clearAllMessage()
    fun preloadVoiceFile(chatId: Long, path: String)
    fun updateSelfInfo()
    fun forwardMessage(actvitiy: Activity, imagePath: String, listener: () -> Unit)
    fun checkMsgIngAndSend()
    fun goPrivateConversationDesc()
    /** The friends (groupId null) or the group's members of the ids (comma-separated). */
    fun getContactList(contactIds: String, groupId: Long?): MutableList<ContactEntity>
    fun getGroupOwner(groupId: Long): ContactEntity?
    fun saveLocalFilePath(dbId: Long, localPath: String)
    fun goFuliActivitiy()
    fun clearImOfflineTimeCache()
    fun isPrivilegeAndInChat(): Boolean
    fun isGlobalPrivilege(): Boolean
    fun setWebLoginStatus(status: Boolean)
}
