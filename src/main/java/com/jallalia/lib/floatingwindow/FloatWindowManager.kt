package com.jallalia.lib.floatingwindow

/**
 * The floating windows, in the order they were added. A window can be taken out for a while (its
 * own screen is open) and put back by its idPath, or removed for good.
 */
object FloatWindowManager {

    private val windows = LinkedHashMap<String, FloatWindow>()

    // taken out for a while, waiting for addWindowByIdPath
    private val hidden = HashMap<String, FloatWindow>()

    /** Adds window; an entry with its idPath is replaced. Returns it, or null for a blank idPath. */
    @JvmStatic
    @Synchronized
    fun addWindow(window: FloatWindow?): FloatWindow? {
        if (window == null || window.idPath.isBlank()) return null
        hidden.remove(window.idPath)
        windows[window.idPath] = window
        return window
    }

    /**
     * Takes the window idPath out and returns it, or null when there is none. isReal false keeps it
     * aside, to be put back by addWindowByIdPath.
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun removeWindow(idPath: String, isReal: Boolean = true): FloatWindow? {
        val window = windows.remove(idPath) ?: hidden.remove(idPath)
        if (window != null && !isReal) hidden[idPath] = window
        return window
    }

    /** Puts back the window idPath that was taken out for a while; null when there is none. */
    @JvmStatic
    @Synchronized
    fun addWindowByIdPath(idPath: String): FloatWindow? = hidden.remove(idPath)?.also { windows[idPath] = it }
}
