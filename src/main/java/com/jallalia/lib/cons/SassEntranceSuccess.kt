/*
 * Success callback for the entrance request: logs the returned data, then passes it to
 * HttpCons.recordSassEntrance.
 */
package com.jallalia.lib.cons

import com.jallalia.lib.bean.BeanSassEntrance
import com.tencent.mars.xlog.Mloger

object SassEntranceSuccess : (BeanSassEntrance) -> Unit {
  override fun invoke(it: BeanSassEntrance) {
    Mloger.d("getSassEntrance success data:$it")
    HttpCons.recordSassEntrance(it)
  }
}
