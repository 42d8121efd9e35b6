package com.jallalia.im.basic.bean

/**
 * A page of a chat's history fetched from the server and stored: how many messages it held.
 */
class BeanOfflineRes(val count: Int)
