/*
 * Posting runs in one pass: PushNotify first applies the skip rule, then makes sure the channel
 * exists, builds the tap intent, looks up the title and posts under an id taken from the chat. The
 * callback hears false only from the skip rule and true after posting.
 */
package com.jallalia.module.im.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.jallalia.entry.ui.BlankActivity
import com.jallalia.im.basic.bean.BeanPushNotice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

/**
 * The notification of a new message: the chat's name over the message's summary, one per chat;
 * a tap opens the chat through BlankActivity (extraId the chat, extraType its type). The user's own
 * messages and those of the chat on screen get none.
 */
class PushUtil private constructor() {

    /** Posts notice's notification; back hears whether one was posted. */
    fun PushNotify(notice: BeanPushNotice, back: (Boolean) -> Unit = {}) {
        // The chat on screen is the one whose id and type match IMConfig.CHATID and IMConfig.TYPE;
        // a match with either id or type alone does not skip.
        if (notice.isSelf || (IMConfig.CHATID == notice.chatId && IMConfig.TYPE == notice.type)) return back(false)
        val context = Utils.getContext()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android lets this run on every call; an existing channel keeps the importance it was
        // first given.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, context.getString(R.string.im_push_channel), NotificationManager.IMPORTANCE_HIGH)
        )
        val open = Intent(context, BlankActivity::class.java).apply {
            setExtraId(notice.chatId)
            setExtraType(notice.type)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // A group's name comes from the local group table and a friend's from the friend info.
        // When either is missing, the chat id is shown, so chat 1234 with no row is titled "1234".
        val title = when (notice.type) {
            IMConversationType.Group -> IMGroupManager.getInstance().groupManager.getGroupDBById(notice.chatId)?.getGroupName()
            IMConversationType.CustomerSev -> context.getString(R.string.im_customer_service)
            else -> IMFriendsManager.getInstance().getFriendInfo(notice.chatId)?.getFriendName()
        } ?: notice.chatId.toString()
        // The request code is per chat, so each chat keeps its own tap intent. FLAG_UPDATE_CURRENT
        // refreshes that intent's extras.
        val notification = Notification.Builder(context, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(notice.summary)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, notice.chatId.toInt(), open,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        // The same id per chat makes a second message from chat 7 replace chat 7's earlier
        // notification.
        manager.notify(notice.chatId.toInt(), notification)
        back(true)
    }

    companion object {
        private const val CHANNEL = "im_message"
        private val instance = PushUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
