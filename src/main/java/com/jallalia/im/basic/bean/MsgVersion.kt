package com.jallalia.im.basic.bean

/**
 * The body of a version message: type 1 when a newer version can be installed, the version's name
 * and its release notes (lines separated by a written \n).
 */
class MsgVersion(
    var type: Int = 0,
    var name: String = "",
    var content: String = ""
)
