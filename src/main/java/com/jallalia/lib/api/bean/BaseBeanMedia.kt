package com.jallalia.lib.api.bean

import java.io.Serializable

/**
 * One page of a media viewer: media is its picture (BeanGalleryImage) or video (BeanGalleryVideo),
 * nowImg the address last shown on the page.
 */
open class BaseBeanMedia(var media: Any? = null) : Serializable {
    var nowImg: String? = null
}
