package com.jallalia.module.im.dapter.entity

/**
 * A row of a list of mixed rows; itemType picks the delegate that draws it.
 */
interface IMultiItem {
    val itemType: Int
}
