package com.jallalia.im.basic.bean

/**
 * The answer of the save-money promotion-code look-up. No caller reads a field of it.
 */
class BeanKoulingUser
