package com.jallalia.module.im.ui.chat

/**
 * A voice message starts (isPlay true) or stops playing in the chat.
 */
class ChatVoicePlay(val isPlay: Boolean)
