package com.jallalia.im.basic.bean

/**
 * The answer of the save-money menu (/app/menu). No caller reads a field of it.
 */
class BeanSaveMoneyMenu
