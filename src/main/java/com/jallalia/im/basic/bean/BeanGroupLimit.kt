package com.jallalia.im.basic.bean

/**
 * The answer of the group create, invite and copy calls. No caller reads a field of it.
 */
class BeanGroupLimit
