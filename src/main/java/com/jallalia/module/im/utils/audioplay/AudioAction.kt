package com.jallalia.module.im.utils.audioplay

/**
 * What the player did with a source: started it, was stopped, or played it to the end.
 */
enum class AudioAction {
    START, STOP, COMPLETE
}
