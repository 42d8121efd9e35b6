package com.jallalia.lib.red.bean

/**
 * A red packet of the first wallet as /packet/query answers it; status its state name.
 */
class BeanSxRedInfo(
    var status: String = ""
)
