package com.jallalia.lib.db.parser

// Column values of one row as anko hands them over: INTEGER as Long, TEXT as String, NULL as null.
internal fun Array<Any?>.long(i: Int): Long = this[i] as Long? ?: 0L

internal fun Array<Any?>.int(i: Int): Int = long(i).toInt()

internal fun Array<Any?>.string(i: Int): String = this[i] as String? ?: ""
