package com.jallalia.lib.bean

/**
 * Posted on the event bus when the server says red packets are switched off for the user.
 */
object EventRedSwitch
