package com.jallalia.module.im.widget.chat

/**
 * What the chat's input (WeChatInput and the panel below it, ChatBottomView) asks of the screen
 * that holds it: each button's message is made and sent by the screen.
 */
interface ChatView {

    /** "@" was typed in a group (startWithAt: the text starts with it): pick the members to mention. */
    fun startSelectAit(startWithAt: Boolean)

    /** Take a picture with the camera. */
    fun sendPhoto()

    /** Poke (the stamp button). */
    fun sendStamp()

    /** The chat's group is gone: leave it. */
    fun delOutGroup()

    /** The send button: the typed text goes out. */
    fun sendText()

    fun sendText(str: String)

    /** A recording of duration ms at filePath (txt: its text, when known). */
    fun sendVoice(duration: Long, filePath: String, txt: String)

    /** Pick pictures (and videos) from the album; hasImage: pictures are wanted. */
    fun sendImage(hasImage: Boolean)

    /** Record a video. */
    fun sendVideo()

    /** Pick a friend whose card goes out. */
    fun sendCard()
}
