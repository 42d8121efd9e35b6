package com.jallalia.im.basic.bean

/**
 * A span of a chat's offline messages not fetched yet: from startTime to endTime (server dates in
 * milliseconds), with the conversation type and how many messages the server counted in it.
 */
class BeanOfflineTime(
    var type: Int,
    var count: Int,
    var startTime: Long,
    var endTime: Long
) {
    constructor(startTime: Long, endTime: Long) : this(0, 0, startTime, endTime)
}
