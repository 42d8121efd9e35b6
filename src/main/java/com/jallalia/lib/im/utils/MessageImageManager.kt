package com.jallalia.lib.im.utils

/**
 * Marks used in image-bearing system texts.
 */
object MessageImageManager {
    /** Stands in a "messages are cleared regularly" text where the clear icon is drawn. */
    const val THUMBNAIL_CLEAR = " [clear]"
}
