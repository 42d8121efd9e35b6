package com.jallalia.lib.db.parser

import org.jetbrains.anko.db.RowParser

/**
 * The text of col, from a query that selects only that column; NULL reads as "".
 */
class StringRowParse(val col: String) : RowParser<String> {
    override fun parseRow(columns: Array<Any?>) = columns.string(0)
}
