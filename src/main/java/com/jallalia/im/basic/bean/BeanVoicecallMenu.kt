package com.jallalia.im.basic.bean

/**
 * The answer of pay/av/list (call-time packages). No caller reads a field of it.
 */
class BeanVoicecallMenu
