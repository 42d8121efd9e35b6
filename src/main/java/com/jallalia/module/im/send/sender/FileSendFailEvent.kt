/*
 * Gives sender code a named way to emit the message out-time event.
 */
package com.jallalia.module.im.send.sender

internal fun IFileSend.notifyMessageOutTime() {
    eventEventMsgOutTime()
}
