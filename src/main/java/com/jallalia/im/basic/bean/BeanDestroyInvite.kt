package com.jallalia.im.basic.bean

/**
 * The answer of subscription/func/destroy/invite. No caller reads a field of it.
 */
class BeanDestroyInvite
