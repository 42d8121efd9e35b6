package com.jallalia.lib.common.bean

/**
 * A conversion ad from /ad/mulAd: status 1 is live, rank orders ads of one position, type says what
 * a click opens (1 a URL, 3 news with life_t, 4 the prayer). showed is kept locally:
 * 0 never shown, 1 show next time, 2 never again.
 */
data class BeanConversionAd(
    val id: Long = 0,
    val status: Int = 0,
    val rank: Int = 0,
    val position: Int = 0,
    var showed: Int = 0,
    val title: String = "",
    val content: String = "",
    val btn_txt: String? = null,
    val type: Int = 0,
    val url: String? = null,
    val life_t: Int = 0
)
