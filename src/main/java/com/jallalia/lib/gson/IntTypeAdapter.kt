/*
 * Parses a JSON integer leniently: null and the empty string both become 0, other tokens are read
 * as text and parsed with toInt, and values that are not whole Int numbers, such as 1.5, raise
 * JsonSyntaxException.
 */
package com.jallalia.lib.gson

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntTypeAdapter : TypeAdapter<Number?>() {

    override fun write(out: JsonWriter?, value: Number?) {
        out?.value(value)
    }

    override fun read(reader: JsonReader?): Number {
        if (reader!!.peek() == JsonToken.NULL) {
            reader.nextNull()
            return 0
        }
        try {
            val json = reader.nextString()
            return if ("" == json) 0 else json.toInt()
        } catch (e: NumberFormatException) {
            throw JsonSyntaxException(e)
        }
    }

}
