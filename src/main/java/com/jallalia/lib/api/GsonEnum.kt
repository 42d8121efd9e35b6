package com.jallalia.lib.api

/**
 * An enum that travels in JSON as its Int code.
 */
interface GsonEnum<T> {

    fun serialize(): Int

    fun deserialize(jsonEnum: Int): T
}
