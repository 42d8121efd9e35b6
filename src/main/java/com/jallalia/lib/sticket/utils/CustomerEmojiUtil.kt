package com.jallalia.lib.sticket.utils

import android.content.Context
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.http.StickerApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.ACache
import com.jallalia.utlis.ToastUtil

/**
 * The user's custom stickers. The server keeps them (StickerApi); the list last read or changed is
 * cached on the device per user, and each change is posted as an EmojiBean on the event bus so
 * that open sticker panels reload.
 */
class CustomerEmojiUtil {

    companion object {
        @JvmField
        val instance = CustomerEmojiUtil()

        @JvmStatic
        fun getInstance() = instance
    }

    private fun cache(ctx: Context) = ACache.get(ctx, "customer_emoji")

    private fun key() = "emoji_" + (UserInfoUtils.instance.userInfo?.id ?: 0L)

    private fun save(ctx: Context, list: List<EmojiBean>) {
        cache(ctx).put(key(), ArrayList(list))
        EventBusUtils.post(EmojiBean())
    }

    /** The cached stickers of the signed-in user, or null when they were not read yet. */
    @Suppress("UNCHECKED_CAST")
    fun getCache(ctx: Context): List<EmojiBean>? = cache(ctx).getAsObject(key()) as? List<EmojiBean>

    /** Reads the stickers from the server: back(list, true), or back(null, false) when that fails. */
    fun emojiList(ctx: Context, back: (List<EmojiBean>?, Boolean) -> Unit) {
        StickerApi.getInstance().emojiList().subscribeRes({ _, _, _ -> back(null, false) }) {
            cache(ctx).put(key(), ArrayList(it ?: emptyList()))
            back(it, true)
        }
    }

    /** Adds the uploaded picture url; back(true) once the server kept it. */
    fun emojiAdd(ctx: Context, url: String, md5: String, width: Int, height: Int, back: (Boolean) -> Unit) {
        StickerApi.getInstance().emojiAdd(url, md5, width, height).subscribeRes({ _, msg, _ ->
            ToastUtil.showShort(msg)
            back(false)
        }) {
            save(ctx, listOf(it) + (getCache(ctx) ?: emptyList()))
            back(true)
        }
    }

    /** Moves the stickers ids to the top; done() changes the shown list and gives it back. */
    fun emojiUp(ctx: Context, ids: List<String>, done: () -> List<EmojiBean>) {
        StickerApi.getInstance().emojiUp(ids.joinToString(",")).subscribeRes({ _, msg, _ ->
            ToastUtil.showShort(msg)
        }) {
            save(ctx, done())
        }
    }

    /** Removes the stickers ids (comma-separated); done() changes the shown list and gives it back. */
    fun emojiRem(ctx: Context, ids: String, done: () -> List<EmojiBean>) {
        StickerApi.getInstance().emojiRem(ids).subscribeRes({ _, msg, _ ->
            ToastUtil.showShort(msg)
        }) {
            save(ctx, done())
        }
    }
}
