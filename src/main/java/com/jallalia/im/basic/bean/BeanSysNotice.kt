package com.jallalia.im.basic.bean

/**
 * An announcement of index/anns. No caller reads a field of it.
 */
class BeanSysNotice
