package com.jallalia.im.basic.bean

import java.io.Serializable

/**
 * The body of a forwarded chat history (Merge): its title, the preview lines the bubble shows and
 * the messages it holds. Serializable, so it travels as an Intent extra.
 */
class MsgMerge(
    var title: String = "",
    var content: String = "",
    var list: List<MsgMergeChild>? = null
) : Serializable
