package com.jallalia.im.basic.bean

import com.jallalia.lib.api.bean.BaseBeanMedia

/**
 * A chat message's picture or video as a page of the media viewer; destroy and lookTime are the
 * message's burn-after-read seconds and first view.
 */
class IMBeanMessageMedia(private val bean: IMBeanMessage?, media: Any?) : BaseBeanMedia(media) {
    var destroy: Int = bean?.destroy ?: 0
    var lookTime: Long = bean?.lookTime ?: 0

    fun getBean(): IMBeanMessage? = bean
}
