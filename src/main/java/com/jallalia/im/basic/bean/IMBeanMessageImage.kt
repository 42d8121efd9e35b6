package com.jallalia.im.basic.bean

/**
 * A picture of the image viewer: its address (img), the message it came from, if any, and nowImg,
 * the address last shown on its page.
 */
class IMBeanMessageImage(var img: String, var bean: IMBeanMessage? = null) {
    var nowImg: String? = null
}
