package com.jallalia.lib.im.utils

import com.jallalia.im.basic.bean.MsgImage

/**
 * Marks used in image-bearing system texts, and what image bodies say.
 */
object MessageImageManager {
    /** Stands in a "messages are cleared regularly" text where the clear icon is drawn. */
    const val THUMBNAIL_CLEAR = " [clear]"

    /** Whether the image body json (MsgImage) names an uploaded image (an http address). */
    @JvmStatic
    fun checkIsUpLoad(json: String?): Boolean = try {
        JsonUtils.defaultGson.fromJson(json, MsgImage::class.java)?.url?.startsWith("http") == true
    } catch (e: Exception) {
        false
    }
}
