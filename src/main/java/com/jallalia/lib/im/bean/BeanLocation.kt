package com.jallalia.lib.im.bean

/**
 * The body of a location message: the place's name, its address and url, the map picture (a local
 * file until it is uploaded).
 */
class BeanLocation(
    var title: String = "",
    var content: String = "",
    var url: String = ""
)
