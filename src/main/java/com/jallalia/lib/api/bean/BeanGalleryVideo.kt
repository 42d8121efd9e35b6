package com.jallalia.lib.api.bean

import java.io.Serializable

/** A video of a media gallery: its address, its first frame's and its length. */
class BeanGalleryVideo(var videoPath: String = "", var imagePath: String = "", var duration: Int = 0) : Serializable
