/*
 * Retrofit interface behind StickerApi. The sticker-service reads are GETs, paged by an offset
 * query parameter. The custom-sticker calls are POSTs, and Retrofit serializes their map as the
 * request body. Every call answers an Observable of the shared BeanResponse wrapper.
 */
package com.jallalia.lib.sticket.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.bean.ShimoSticker
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface StickerService {

    @GET("sticker/shimo/hot")
    fun shimoHot(@Query("offset") offset: Int): Observable<BeanResponse<List<ShimoSticker>>>

    @GET("sticker/shimo/search")
    fun shimoSearch(@Query("tag") tag: String, @Query("offset") offset: Int): Observable<BeanResponse<List<ShimoSticker>>>

    @POST("emoji/list")
    fun emojiList(): Observable<BeanResponse<List<EmojiBean>>>

    /**
     * StickerApi fills this body with url, url_md5, width and height.
     */
    @POST("emoji/add")
    fun emojiAdd(@Body body: MutableMap<String, Any?>): Observable<BeanResponse<EmojiBean>>

    @POST("emoji/up")
    fun emojiUp(@Body body: MutableMap<String, Any?>): Observable<BeanResponse<List<EmojiBean>>>

    @POST("emoji/rem")
    fun emojiRem(@Body body: MutableMap<String, Any?>): Observable<BeanResponse<List<EmojiBean>>>
}
