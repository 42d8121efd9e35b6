package com.jallalia.im.group_assistant.bean

/**
 * A group send went out: the recipient picker closes.
 */
class BeanCloseSelect
