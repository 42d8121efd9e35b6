package com.jallalia.im.basic.bean

/**
 * The answer of av/balance (call time left). No caller reads a field of it.
 */
class BeanVoicecallBalance
