package com.jallalia.lib.api.bean

import java.io.Serializable

/** A picture of a media gallery: its address and size in px. */
class BeanGalleryImage(var imagePath: String = "", var width: Int = 0, var height: Int = 0) : Serializable
