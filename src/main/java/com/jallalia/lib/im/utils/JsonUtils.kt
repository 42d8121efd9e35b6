package com.jallalia.lib.im.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.jallalia.lib.api.GsonEnum

/**
 * JSON of the IM: its enums (GsonEnum: IMElemType, IMConversationType, SendStatus ...) travel as
 * their Int codes. defaultGson reads and writes message bodies; sendGson writes the websocket
 * frames, without escaping HTML characters, so text goes out as it was typed.
 */
object JsonUtils {

    private val gsonEnumFactory = object : TypeAdapterFactory {
        @Suppress("UNCHECKED_CAST")
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            val raw = type.rawType
            if (!raw.isEnum || !GsonEnum::class.java.isAssignableFrom(raw)) return null
            val any = raw.enumConstants.first() as GsonEnum<*>
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T?) {
                    if (value == null) out.nullValue() else out.value((value as GsonEnum<*>).serialize())
                }

                override fun read(reader: JsonReader): T? {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull()
                        return null
                    }
                    return any.deserialize(reader.nextInt()) as T
                }
            }
        }
    }

    @JvmField
    val defaultGson: Gson = GsonBuilder().registerTypeAdapterFactory(gsonEnumFactory).create()

    @JvmField
    val sendGson: Gson = GsonBuilder().registerTypeAdapterFactory(gsonEnumFactory).disableHtmlEscaping().create()

    @JvmStatic
    fun getDefaultGson(): Gson = defaultGson

    fun getJsonStr(any: Any): String = defaultGson.toJson(any)
}
