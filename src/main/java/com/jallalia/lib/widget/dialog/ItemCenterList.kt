package com.jallalia.lib.widget.dialog

/**
 * One row of a centred list dialog: its text, its icon, and whether it is the selected one.
 */
data class ItemCenterList(
    val title: String,
    val icon: Int = 0,
    val select: Boolean = false,
)
