package com.jallalia.module.im.ui.chat

import com.jallalia.lib.extend.EXTRA_ID

/**
 * A whisper picture (extraUrl). Its receiver (extraId the message's serverId) sees it for
 * WHISPER_IMAGE_SECONDS with the seconds left; its sender (no extraId) sees it until a tap.
 */
class ChatImageWhisperActivity : ChatImageDestroyActivity() {

    override fun seconds() = if (intent.getSerializableExtra(EXTRA_ID) == null) 0 else WHISPER_IMAGE_SECONDS

    companion object {
        /** How long a received whisper picture may be looked at (as in its chat row). */
        const val WHISPER_IMAGE_SECONDS = 30
    }
}
