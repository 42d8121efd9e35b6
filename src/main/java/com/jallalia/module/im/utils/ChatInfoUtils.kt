package com.jallalia.module.im.utils

import com.jallalia.lib.imageload.ImageLoader
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.IMConfig
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.im.basic.event.EventRedReceive
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessage
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.DensityUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.WeakHashMap

/**
 * What the chat rows need from around them: whether the chat is in front, file icons, the group's
 * combined avatar, the super-group mark, and the red packet results kept in the chat.
 */
object ChatInfoUtils {

    // the group each view was last asked to show, so a late picture goes to the right row
    private val groupOfView = WeakHashMap<ImageView, Long>()

    /** Whether the chat screen is the one in front. */
    @JvmStatic
    /** The chat on screen (IMConfig), null when none. */
    val identity: Long? get() = IMConfig.CHATID
    val type: IMConversationType? get() = IMConfig.TYPE

    fun isChatActivity(): Boolean = ActivityUtils.getTopActivity() is ChatActivity

    /** Gives msg the chat's burn-after-reading seconds: the friend's or the group's destroy setting. */
    @JvmStatic
    fun setClearTimer(msg: IMBeanMessage, chatId: Long, type: IMConversationType) {
        msg.destroy = (if (type == IMConversationType.Group) IMGroupManager.getInstance().groupManager.getGroupDBById(chatId)?.destroy
        else IMFriendsManager.getInstance().getFriendInfo(chatId)?.destroy) ?: 0
    }

    /** The icon for a file of extension ext (lower case, no dot). */
    @JvmStatic
    fun getFileTypeImg(ext: String?): Int = when (ext?.lowercase()) {
        "doc", "docx", "wps" -> R.drawable.file_type_doc
        "xls", "xlsx", "csv" -> R.drawable.file_type_xls
        "ppt", "pptx" -> R.drawable.file_type_ppt
        "pdf" -> R.drawable.file_type_pdf
        "zip", "rar", "7z", "tar", "gz" -> R.drawable.file_type_zip
        "txt", "log", "md" -> R.drawable.file_type_txt
        "mp3", "wav", "aac", "amr", "m4a", "flac", "mp4", "avi", "mov", "mkv", "3gp" -> R.drawable.file_type_media
        "jpg", "jpeg", "png", "gif", "bmp", "webp" -> R.drawable.file_type_image
        "apk" -> R.drawable.file_type_apk
        else -> R.drawable.file_type_other
    }

    /**
     * The group's avatar made of its members' avatars (icons, the first four in a 2 x 2 grid).
     */
    /**
     * The stored group's avatar: its own picture, or the one made of the avatars it lists (a
     * comma list).
     */
    @JvmStatic
    fun loadGroupIcon(view: ImageView, groupId: Long) {
        val icon = IMGroupManager.getInstance().getGroupInfoById(groupId)?.groupicon ?: ""
        if (icon.isEmpty() || !icon.contains(",")) ImageLoader.loadAvatar(icon, view)
        else loadGroupIcon(view, groupId, icon.split(",").toTypedArray())
    }

    @JvmStatic
    fun loadGroupIcon(view: ImageView, groupId: Long, icons: Array<String>) {
        groupOfView[view] = groupId
        val urls = icons.filter { it.isNotBlank() }.take(4)
        val size = if (view.width > 0) view.width else DensityUtil.dp2px(view.context, 48)
        val context = view.context.applicationContext
        mLaunchJob(mMain) {
            val bitmap = withContext(Dispatchers.IO) {
                val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(out)
                canvas.drawColor(Color.parseColor("#DDDEE3"))
                val cols = if (urls.size <= 1) 1 else 2
                val rows = if (urls.size <= 2) 1 else 2
                val cellW = size / cols
                val cellH = size / rows
                urls.forEachIndexed { i, url ->
                    val cell = try {
                        Glide.with(context).asBitmap().load(url).centerCrop().submit(cellW, cellH).get()
                    } catch (e: Exception) {
                        Mloger.e("群头像加载失败 $url $e")
                        null
                    } ?: return@forEachIndexed
                    val left = i % cols * cellW
                    val top = i / cols * cellH
                    canvas.drawBitmap(cell, null, Rect(left, top, left + cellW, top + cellH), null)
                }
                out
            }
            if (groupOfView[view] == groupId) view.setImageBitmap(bitmap)
        }
    }

    /** A conversation's unread count: its messages' and the customer service's. */
    @JvmStatic
    fun getUnReadNum(unReadCount: Int, unReadCountCustomer: Int): Int = unReadCount + unReadCountCustomer

    /** The official mark shows on view for an official account. */
    @JvmStatic
    fun showOfficialIcon(view: TextView?, isOfficial: Boolean) {
        view?.text = if (isOfficial) view?.context?.getString(R.string.im_official) else ""
        view?.visibility = if (isOfficial) View.VISIBLE else View.GONE
    }

    /** The super-group mark shows on view when the group is one. */
    @JvmStatic
    fun showSuperIcon(view: TextView?, isSuper: Boolean?) {
        view?.visibility = if (isSuper == true) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun showSuperIcon(view: TextView?, isSuper: Int?) = showSuperIcon(view, isSuper == 1)

    /**
     * The result of opening a packet other than the one tapped: the stored message of that packet
     * takes its state, and its row is drawn again.
     */
    @JvmStatic
    fun makeRedReceiveMsg(info: BeanRedStatusInfo) {
        val no = info.redNo ?: return
        val manager = IMManagerExt.getInstance().messageManager
        val msg = manager.getRedMsgByOrderNo(no) ?: return
        val json = bodyOf(msg) ?: return
        json.addProperty("status", info.status)
        json.addProperty("receiverStatus", info.hadGrabRp)
        msg.msg = json.toString()
        manager.updateMessageInfo(msg.dbId, msg = msg.msg)
        EventBusUtils.post(EventChatRefreshData(msg))
    }

    /**
     * The user took money from the packet of message: the chat keeps a notice of it (a system row
     * naming the sender and the packet) and is told.
     */
    @JvmStatic
    fun updateAliPayRedHas(message: IMBeanMessage, info: BeanRedStatusInfo) {
        val packet = bodyOf(message)
        val systemType = if (message.contentType == IMElemType.JxWalletRed) IMSystemType.JxRed else IMSystemType.PacketRedNew
        val coin = JsonObject().apply {
            addProperty("senderId", message.contactId)
            addProperty("orderNo", info.redNo ?: packet?.get("orderNo")?.asString)
            packet?.get("groupPacketType")?.takeIf { it.isJsonPrimitive }?.let { add("packetType", it) }
        }
        val notice = SystemMessage(coin.toString(), msgType = systemType).message ?: return
        notice.chatId = message.chatId
        notice.contactId = message.contactId
        notice.type = message.type
        notice.sendStatus = SendStatus.sendSuss
        notice.readStatus = 0
        notice.dbId = IMManagerExt.getInstance().messageManager.createMessage(notice)
        EventBusUtils.post(notice)
        EventBusUtils.post(EventRedReceive(info.redNo ?: packet?.get("orderNo")?.asString ?: "", message.contactId, null, systemType = systemType))
    }

    private fun bodyOf(msg: IMBeanMessage): JsonObject? = try {
        JsonParser.parseString(msg.msg).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        null
    }
}
