package com.jallalia.lib.file.bean

/**
 * The file message messageId (its serverId) was withdrawn: a screen showing its file closes.
 */
class EventWithdrawFile(val messageId: Long)
