package com.jallalia.module.im.dapter.entity

/**
 * A row holding data, drawn by the delegate of itemType; isCheck: picked in a multi-select list.
 */
class Item<T>(override val itemType: Int, val data: T) : IMultiItem {
    var isCheck: Boolean = false
}
