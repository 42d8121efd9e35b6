package com.jallalia.im.basic.bean

/**
 * Marks a notice value that shows the muted icon on a conversation.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class NoticeForConversationIcon
