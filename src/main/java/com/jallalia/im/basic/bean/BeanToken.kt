package com.jallalia.im.basic.bean

/**
 * The answer of user/loginByTokenDc. The app only logs that the request went through; the sign-in
 * itself goes on over the IM websocket, so no field is read.
 */
class BeanToken
