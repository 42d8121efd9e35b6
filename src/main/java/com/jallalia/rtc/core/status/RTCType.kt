package com.jallalia.rtc.core.status

/**
 * The kind of call; type is the word the call signals carry.
 */
enum class RTCType(val type: String) {
    NONE("none"),
    VOICE("voice"),
    VIDEO("video"),
    VOICE_GROUP("voice_group");

    companion object {
        fun from(type: String?): RTCType = values().firstOrNull { it.type == type } ?: NONE
    }
}
