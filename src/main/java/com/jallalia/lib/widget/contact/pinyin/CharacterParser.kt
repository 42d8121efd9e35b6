package com.jallalia.lib.widget.contact.pinyin

/**
 * The pinyin parser of contact names (Pinyin4jUtil does the work); one instance for the app.
 */
class CharacterParser private constructor() {

    companion object {
        private val instance = CharacterParser()

        @JvmStatic
        fun getInstance(): CharacterParser = instance
    }
}
