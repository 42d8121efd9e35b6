/*
 * One Gson instance does both the writing (toJsonData and getJsonStr are the same call) and the
 * reading in getDataJson.
 */
package com.jallalia.utlis

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * JSON with one shared Gson.
 */
object JsonUtils {

    @JvmStatic
    val defaultGson: Gson = Gson()

    @JvmStatic
    fun toJsonData(any: Any?): String = defaultGson.toJson(any)

    @JvmStatic
    fun getJsonStr(any: Any?): String = defaultGson.toJson(any)

    /**
     * Null for empty or malformed text.
     */
    inline fun <reified T> getDataJson(json: String?): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            // The anonymous TypeToken subclass keeps T's type arguments, so a target such as
            // List<Foo> comes back typed rather than as raw maps.
            defaultGson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }
}
