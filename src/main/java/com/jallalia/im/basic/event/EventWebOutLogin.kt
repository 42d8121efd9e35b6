package com.jallalia.im.basic.event

/** The answer to signing the web client out: status 1 when it was signed out. */
class EventWebOutLogin(val status: Int)
