package com.jallalia.lib.widget.menu

/**
 * One entry of a FloatMenu: its text.
 */
class MenuItem {
    var item: String = ""
}
