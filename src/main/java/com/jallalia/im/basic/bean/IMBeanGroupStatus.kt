package com.jallalia.im.basic.bean

/**
 * The answer of group/groupStatus. No caller reads a field of it.
 */
class IMBeanGroupStatus
