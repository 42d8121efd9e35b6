package com.jallalia.lib.arouter.provider

import android.app.Activity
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
}
