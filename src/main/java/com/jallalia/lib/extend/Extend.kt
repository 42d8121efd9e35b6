package com.jallalia.lib.extend

/**
 * The server's 0/1 switches: any positive value is on, 0 and null are off.
 */
fun Int?.toBoolean(): Boolean = this != null && this > 0
