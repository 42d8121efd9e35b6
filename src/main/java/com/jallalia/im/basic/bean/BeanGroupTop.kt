package com.jallalia.im.basic.bean

/**
 * The answer of group/qStick (a group's pinned messages). No caller reads a field of it.
 */
class BeanGroupTop
