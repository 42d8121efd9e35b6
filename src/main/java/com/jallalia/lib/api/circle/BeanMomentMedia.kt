package com.jallalia.lib.api.circle

import com.google.gson.Gson
import java.io.Serializable

/**
 * A picture or video of the user's moments: type as MomentType reads it, url the file, meta the
 * JSON text of a video's cover (snapshotUrl) and length in ms (duration); createTime in ms.
 */
class BeanMomentMedia(
    var id: Long = 0,
    var type: Int = 1,
    var url: String = "",
    var meta: String? = null,
    var createTime: Long = 0,
    var dateStr: String? = null
) : Serializable {

    class Meta(var snapshotUrl: String = "", var duration: Long = 0)

    fun getMeta(gson: Gson): Meta = meta?.let { runCatching { gson.fromJson(it, Meta::class.java) }.getOrNull() } ?: Meta()
}
