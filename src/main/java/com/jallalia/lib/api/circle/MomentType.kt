package com.jallalia.lib.api.circle

/** The kind of a moments media: 1 a picture, 2 a video. */
enum class MomentType(val type: Int) {
    IMAGE(1), VIDEO(2);

    companion object {
        @JvmStatic
        fun convert(type: Int): MomentType = values().firstOrNull { it.type == type } ?: IMAGE
    }
}
