package com.jallalia.lib.sticket.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.bean.ShimoSticker
import io.reactivex.Observable

/**
 * The sticker service on the short address: the hot stickers and the tag search, paged by offset,
 * and the user's custom stickers (list, add, move to top, remove).
 */
class StickerApi : BaseApi<StickerService>() {

    companion object {
        @JvmField
        val instance = StickerApi()

        @JvmStatic
        fun getInstance() = instance
    }

    override fun getService(): Class<StickerService> = StickerService::class.java

    fun shimoHot(offset: Int): Observable<BeanResponse<List<ShimoSticker>>> =
        provideAppJsonService().shimoHot(offset).compose(RxUtils.compose())

    fun shimoSearch(tag: String, offset: Int): Observable<BeanResponse<List<ShimoSticker>>> =
        provideAppJsonService().shimoSearch(tag, offset).compose(RxUtils.compose())

    fun emojiList(): Observable<BeanResponse<List<EmojiBean>>> =
        provideAppJsonService().emojiList().compose(RxUtils.compose())

    fun emojiAdd(url: String, md5: String, width: Int, height: Int): Observable<BeanResponse<EmojiBean>> =
        provideAppJsonService().emojiAdd(hashMapOf("url" to url, "url_md5" to md5, "width" to width, "height" to height))
            .compose(RxUtils.compose())

    /** ids: comma-separated, in the order they go to the top. */
    fun emojiUp(ids: String): Observable<BeanResponse<List<EmojiBean>>> =
        provideAppJsonService().emojiUp(hashMapOf("ids" to ids)).compose(RxUtils.compose())

    /** ids: comma-separated. */
    fun emojiRem(ids: String): Observable<BeanResponse<List<EmojiBean>>> =
        provideAppJsonService().emojiRem(hashMapOf("ids" to ids)).compose(RxUtils.compose())
}
