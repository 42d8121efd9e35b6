package com.jallalia.im.basic.bean

/**
 * The answer of group/ann (a group's announcement). No caller reads a field of it.
 */
class GroupNotice
