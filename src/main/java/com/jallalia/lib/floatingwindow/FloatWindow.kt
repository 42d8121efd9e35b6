package com.jallalia.lib.floatingwindow

/**
 * One entry of the floating windows: something (a file) the user keeps at hand over the app.
 * idPath identifies it; data is its JSON (e.g. the file's bean) and time the time of the message
 * it came from.
 */
data class FloatWindow(
    val idPath: String,
    val data: String,
    val time: Long,
)
