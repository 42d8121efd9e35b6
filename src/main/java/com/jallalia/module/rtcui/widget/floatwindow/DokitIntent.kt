package com.jallalia.module.rtcui.widget.floatwindow

/**
 * A request to show a floating view of the given class.
 * mode MODE_SINGLE_INSTANCE: a view of that class already shown stays and nothing new is made;
 * MODE_ONCE: the view shown is replaced by a new one.
 */
class DokitIntent(val targetClass: Class<out AbsDokitView>) {
    var mode = MODE_SINGLE_INSTANCE
    var tag: String = targetClass.name

    companion object {
        const val MODE_SINGLE_INSTANCE = 1
        const val MODE_ONCE = 2
    }
}
