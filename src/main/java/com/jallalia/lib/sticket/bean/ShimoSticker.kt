package com.jallalia.lib.sticket.bean

import java.io.Serializable

/**
 * A sticker of the sticker service (hot list and tag search): its id and picture address.
 * Serializable, as pages of them are cached.
 */
data class ShimoSticker(
    var id: String = "",
    var url: String = ""
) : Serializable
