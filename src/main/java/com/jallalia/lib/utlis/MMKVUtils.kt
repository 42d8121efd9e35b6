package com.jallalia.lib.utlis

import com.jallalia.utlis.SPUtils

/**
 * Named key/value stores. They are the stores of SPUtils, so a value put by either is read by both.
 */
object MMKVUtils {

    @JvmStatic
    fun getString(name: String, key: String, default: String): String = SPUtils.get(name, key, default)

    @JvmStatic
    fun getBool(name: String, key: String, default: Boolean): Boolean = SPUtils.get(name, key, default)
    fun getInt(name: String, key: String, default: Int): Int = SPUtils.get(name, key, default)

    @JvmStatic
    fun put(name: String, key: String, value: Any?) = SPUtils.put(name, key, value)
}
