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
    fun getContactInfo(contactId: Long, groupId: Long?): ContactEntity?
    /** The row delegate that draws a contact in the IM's contact lists. */
    fun getItemViewDelegate(context: android.content.Context): com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate<com.jallalia.lib.bean.ContactEntity>

    /** The picker of friends to add to a friend group (current members idsArray); it answers a LongArray "key_friend_group_select_result". */
    fun getFriendGroupAddMemberForResult(context: android.content.Context, friendGroupId: Long?, idsArray: LongArray): android.content.Intent

    /** The picker of members to take out of a friend group, answering the same way. */
    fun getFriendGroupRemoveMemberForResult(context: android.content.Context, friendGroupId: Long?, idsArray: LongArray): android.content.Intent
}
