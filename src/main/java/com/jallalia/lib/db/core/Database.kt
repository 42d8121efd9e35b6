package com.jallalia.lib.db.core

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.SelectQueryBuilder

/**
 * Anko-like helpers on the IM database. select gives anko's SelectQueryBuilder; insert and update
 * bind their values through ContentValues.
 */
fun SQLiteDatabase.select(tableName: String, vararg columns: String): SelectQueryBuilder =
    SelectQueryBuilder(this, tableName, columns)

// The new row id, or -1 when the insert failed.
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values.toContentValues())

// Without a where clause every row goes; returns the number of rows deleted.
fun SQLiteDatabase.delete(tableName: String, whereClause: String? = null, vararg args: String): Int =
    delete(tableName, whereClause, arrayOf(*args))

class UpdateQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: ContentValues
) {
    private var whereClause: String? = null
    private var args: Array<String>? = null

    // The where clause as SQL text, with a ? for each of args.
    fun whereArgs(select: String, vararg args: String): UpdateQueryBuilder {
        whereClause = select
        this.args = arrayOf(*args)
        return this
    }

    // Returns the number of rows updated; without whereArgs every row is.
    fun exec(): Int = db.update(tableName, values, whereClause, args)
}

private fun Array<out Pair<String, Any?>>.toContentValues() = ContentValues().apply {
    for ((key, value) in this@toContentValues) {
        when (value) {
            null -> putNull(key)
            is Boolean -> put(key, value)
            is Int -> put(key, value)
            is Long -> put(key, value)
            is String -> put(key, value)
            else -> throw IllegalArgumentException("$key: ${value.javaClass.name} is not a column value")
        }
    }
}
