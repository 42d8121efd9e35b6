package com.jallalia.module.login.bean

/** A web page's request to the app: status 0 while it waits on the network, 1 when that is over. */
class EventWeb(val status: Int)
