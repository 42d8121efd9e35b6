package com.jallalia.utlis

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A small file cache: each key is one file in the app's cache folder under name, holding the
 * time it runs out (0 for never) and the serialized object.
 */
class ACache private constructor(private val dir: File) {

    companion object {
        @JvmStatic
        fun get(ctx: Context, name: String): ACache = ACache(File(ctx.cacheDir, name).apply { mkdirs() })
    }

    /** Keeps value under key for saveTime seconds. */
    fun put(key: String, value: Serializable, saveTime: Int) {
        write(key, value, System.currentTimeMillis() + saveTime * 1000L)
    }

    /** Keeps value under key until it is replaced. */
    fun put(key: String, value: Serializable) {
        write(key, value, 0L)
    }

    /** The object under key, or null when there is none or its time has run out. */
    fun getAsObject(key: String): Any? {
        val file = File(dir, key.hashCode().toString())
        if (!file.exists()) return null
        return try {
            ObjectInputStream(file.inputStream()).use {
                val expires = it.readLong()
                if (expires != 0L && expires < System.currentTimeMillis()) {
                    file.delete()
                    null
                } else {
                    it.readObject()
                }
            }
        } catch (e: Exception) {
            file.delete()
            null
        }
    }

    private fun write(key: String, value: Serializable, expires: Long) {
        ObjectOutputStream(File(dir, key.hashCode().toString()).outputStream()).use {
            it.writeLong(expires)
            it.writeObject(value)
        }
    }
}
