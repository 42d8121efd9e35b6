// Stand-in for Anko SQLite (org.jetbrains.anko.db), written for this app: a select builder over SQLiteDatabase
// and row parsing of its Cursor. The app's own com.jallalia.lib.db.core.select builds it as
// SelectQueryBuilder(db, table, columns).
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

enum class SqlOrderDirection { ASC, DESC }

interface RowParser<out T> {
    /** One row: INTEGER as Long, FLOAT as Double, TEXT as String, BLOB as ByteArray, NULL as null. */
    fun parseRow(columns: Array<Any?>): T
}

/** SELECT [columns] (all when empty) FROM [tableName] [WHERE] [ORDER BY] [LIMIT], run by [exec]. */
class SelectQueryBuilder(
    val db: SQLiteDatabase,
    val tableName: String,
    val columns: Array<out String> = emptyArray()
) {
    private var selection: String? = null
    private val orderBy = ArrayList<String>()
    private var limit: String? = null

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy.add(if (direction == SqlOrderDirection.DESC) "$value DESC" else value)
        return this
    }

    /** The WHERE clause, as SQL text. */
    fun whereArgs(select: String): SelectQueryBuilder {
        selection = select
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    /** Runs the query and hands its Cursor to [f]; the Cursor is closed afterwards. */
    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(
            tableName,
            if (columns.isEmpty()) null else arrayOf(*columns),
            selection, null, null, null,
            if (orderBy.isEmpty()) null else orderBy.joinToString(", "),
            limit
        )
        return cursor.use { it.f() }
    }
}

private fun Cursor.readRow(): Array<Any?> = Array(columnCount) { i ->
    when (getType(i)) {
        Cursor.FIELD_TYPE_NULL -> null
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
        Cursor.FIELD_TYPE_BLOB -> getBlob(i)
        else -> getString(i)
    }
}

fun <T : Any> Cursor.parseList(parser: RowParser<T>): List<T> {
    val list = ArrayList<T>(count)
    if (moveToFirst()) {
        do {
            list.add(parser.parseRow(readRow()))
        } while (moveToNext())
    }
    return list
}

/** The only row, or null when there is none; more than one row is an error. */
fun <T : Any> Cursor.parseOpt(parser: RowParser<T>): T? {
    check(count <= 1) { "parseOpt needs at most one row, the query gave $count" }
    return if (moveToFirst()) parser.parseRow(readRow()) else null
}

fun <T : Any> SelectQueryBuilder.parseList(parser: RowParser<T>): List<T> = exec { parseList(parser) }

fun <T : Any> SelectQueryBuilder.parseOpt(parser: RowParser<T>): T? = exec { parseOpt(parser) }
