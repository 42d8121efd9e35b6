package com.jallalia.lib.imageload

/**
 * Sizes the pictures are asked for: RESIZE_* the width in px of a picture the storage scales down
 * (ImgLoaderUtils.getImgUrlCompression), THUMBNAIL_DEFAULT the fraction of a picture shown while it
 * loads.
 */
object ImgCons {
    const val RESIZE_NORMAL = 1080
    const val THUMBNAIL_DEFAULT = 0.1f
}
