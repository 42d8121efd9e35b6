package com.jallalia.lib.db.parser

import com.jallalia.lib.api.bean.BeanDBMail
import org.jetbrains.anko.db.RowParser

/**
 * A mail row (id, title, content, status, send_time, create_time, read_status).
 */
class MailRowParser : RowParser<BeanDBMail> {
    override fun parseRow(columns: Array<Any?>) = BeanDBMail(
        id = columns.long(0),
        title = columns.string(1),
        content = columns.string(2),
        status = columns.int(3),
        send_time = columns.long(4),
        create_time = columns.long(5),
        readStatus = columns.int(6)
    )
}
