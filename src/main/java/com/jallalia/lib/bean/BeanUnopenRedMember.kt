package com.jallalia.lib.bean

/**
 * A group member who may not open red packets (alipay/group/denys). No caller reads a field of it.
 */
class BeanUnopenRedMember
