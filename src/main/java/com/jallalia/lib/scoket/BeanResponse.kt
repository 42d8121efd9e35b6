package com.jallalia.lib.scoket

/**
 * A long-socket answer: code 200 is success, msg says why otherwise; data is the reply's JSON
 * (a JsonElement) or null.
 */
class BeanResponse(
    val code: Int,
    val msg: String?,
    val data: Any?,
)
