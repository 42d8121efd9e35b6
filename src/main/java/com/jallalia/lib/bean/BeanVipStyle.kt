package com.jallalia.lib.bean

/**
 * A nickname colour that a VIP can choose.
 */
data class BeanVipStyle(val name: String, val type: Int, val color: Int, var select: Boolean)
