package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * The bodies of a whisper (a message that shows once and then disappears).
 */
class WhisperMsg {

    /**
     * whiType what the whisper holds (Text, Image, VoiceNew ...), whiMsg its content (text,
     * image address or the voice as JSON); readTime when it was opened, null until then.
     */
    class WhisperInfo(
        var whiType: IMElemType = IMElemType.Text,
        var whiMsg: String = ""
    ) {
        var readTime: Long? = null
    }
}
