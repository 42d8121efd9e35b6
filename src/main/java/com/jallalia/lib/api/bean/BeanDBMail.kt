package com.jallalia.lib.api.bean

import java.io.Serializable

/**
 * A mail as the mail table keeps it; readStatus 1 is read.
 */
class BeanDBMail(
    var id: Long = 0,
    var title: String = "",
    var content: String = "",
    var status: Int = 0,
    var send_time: Long = 0,
    var create_time: Long = 0,
    var readStatus: Int = 0
) : Serializable
