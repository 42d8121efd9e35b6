/*
 * init must run before any get, put or clear, since each opens its store through the lateinit
 * context; calling them earlier throws UninitializedPropertyAccessException. Each call looks the
 * store up by name again.
 */
package com.jallalia.utlis

import android.content.Context
import android.content.SharedPreferences

/**
 * Key/value settings in SharedPreferences: a named store, or the default one when no name is given.
 * The default value's type (String, Int, Long, Float, Boolean) decides how a value is read.
 */
object SPUtils {

    private const val DEFAULT_NAME = "sp_default"

    private lateinit var context: Context

    @JvmStatic
    fun init(ctx: Context) {
        // The application context is kept so this process-long object holds on to no activity.
        context = ctx.applicationContext
    }

    private fun sp(name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    fun <T> get(key: String, default: T): T = get(DEFAULT_NAME, key, default)

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    operator fun <T> get(name: String, key: String, default: T): T {
        val sp = sp(name)
        // The branch follows the default's runtime type, so a default of 0 reads an Int even when
        // a Long was stored, and the platform then throws ClassCastException; a null default ends
        // in the exception branch.
        return when (default) {
            is String -> sp.getString(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            is Boolean -> sp.getBoolean(key, default)
            else -> throw IllegalArgumentException("unsupported type for $key")
        } as T
    }

    @JvmStatic
    fun put(key: String, value: Any?) = put(DEFAULT_NAME, key, value)

    @JvmStatic
    fun put(name: String, key: String, value: Any?) {
        val editor = sp(name).edit()
        when (value) {
            // A null value removes the key, so a later get returns the caller's default.
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("unsupported type for $key")
        }
        // apply writes to disk in the background, while the next get already sees the new value.
        editor.apply()
    }

    @JvmStatic
    fun clear(name: String) {
        sp(name).edit().clear().apply()
    }
}
