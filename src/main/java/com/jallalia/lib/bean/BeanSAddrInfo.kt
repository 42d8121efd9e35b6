/*
 * Holds a key, a url and a count, which default to empty and zero.
 */
package com.jallalia.lib.bean

data class BeanSAddrInfo(
  var key: String = "",
  var url: String = "",
  var count: Int = 0,
)
