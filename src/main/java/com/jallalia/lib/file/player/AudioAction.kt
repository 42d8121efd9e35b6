package com.jallalia.lib.file.player

/**
 * What the file audio player just did, reported to its source through IMediaSource.onAction.
 */
enum class AudioAction {
    /** Playback began from the start of a newly prepared file. */
    START,

    /** Playback began again from the start after the file had played to its end. */
    REPLAY,

    /** Paused playback went on from where it stopped. */
    RESUME,
    PAUSE,

    /** The player was stopped and let go of the file (or the file could not be opened). */
    STOP,

    /** The file played to its end. */
    COMPLETE
}
