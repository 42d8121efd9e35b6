package com.jallalia.lib.scoket

/**
 * The same answer as BeanResponse for tasks that take the message as a var (onResp2).
 */
class BeanResponse2(
    val code: Int,
    var msg: String?,
    val data: Any?,
)
