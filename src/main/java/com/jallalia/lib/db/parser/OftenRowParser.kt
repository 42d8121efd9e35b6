package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanOften
import org.jetbrains.anko.db.RowParser

/**
 * An im_often row (id, remark, createtime).
 */
class OftenRowParser : RowParser<IMBeanOften> {
    override fun parseRow(columns: Array<Any?>) = IMBeanOften(
        dbId = columns.long(0),
        remark = columns.string(1),
        createTime = columns.long(2)
    )
}
