package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMShareType

/**
 * What a web page shares to a chat: the sharing app's key, a web page (title, content, its
 * address webPath and picture imagePath) or an image (imagePath).
 */
class BeanWebShareData(
    var appkey: String? = null,
    var shareType: IMShareType? = null,
    var imagePath: String? = null,
    var title: String? = null,
    var content: String? = null,
    var webPath: String? = null
)
