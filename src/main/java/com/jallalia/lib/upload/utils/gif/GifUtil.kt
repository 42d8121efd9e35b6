package com.jallalia.lib.upload.utils.gif

import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.concurrent.thread

/**
 * Makes an animated GIF smaller without decoding it: every other frame is left out and the frame
 * kept shows for the time of both, so the animation lasts as long as before.
 */
object GifUtil {

    /**
     * Writes the smaller GIF of input to output on a background thread and reports output and its
     * size; a GIF of one frame, or a file that is not a GIF, is reported as failed.
     */
    fun resizeGifWithMultiThreadsAsync(input: String, output: String, callback: IResizeGifCallback) {
        thread(name = "GifUtil") {
            val bytes = try {
                halveFrames(File(input).readBytes())
            } catch (e: Exception) {
                null
            }
            if (bytes == null) {
                callback.onFailed(input)
            } else {
                try {
                    File(output).apply { parentFile?.mkdirs() }.writeBytes(bytes)
                } catch (e: Exception) {
                    callback.onFailed(input)
                    return@thread
                }
                callback.onSuccess(output, bytes.size.toLong())
            }
        }
    }

    /** The GIF with every other frame, or null when there is nothing to leave out. */
    private fun halveFrames(gif: ByteArray): ByteArray? {
        if (gif.size < 13 || String(gif, 0, 3) != "GIF") return null
        var pos = 13
        val screenFlags = gif[10].toInt()
        if (screenFlags and 0x80 != 0) pos += 3 * (1 shl ((screenFlags and 7) + 1))
        val head = ByteArrayOutputStream().apply { write(gif, 0, pos) }
        // a frame: the extensions before an image (its graphic control among them) and the image
        val frames = mutableListOf<ByteArray>()
        var pending = ByteArrayOutputStream()
        while (pos < gif.size && gif[pos] != 0x3B.toByte()) {
            val start = pos
            when (gif[pos].toInt() and 0xFF) {
                0x21 -> pos = skipSubBlocks(gif, pos + 2)
                0x2C -> {
                    val flags = gif[pos + 9].toInt()
                    pos += 10
                    if (flags and 0x80 != 0) pos += 3 * (1 shl ((flags and 7) + 1))
                    pos = skipSubBlocks(gif, pos + 1)
                }
                else -> return null
            }
            if (gif[start] == 0x21.toByte() && frames.isEmpty() && gif[start + 1] != 0xF9.toByte()) {
                head.write(gif, start, pos - start)
                continue
            }
            pending.write(gif, start, pos - start)
            if (gif[start] == 0x2C.toByte()) {
                frames.add(pending.toByteArray())
                pending = ByteArrayOutputStream()
            }
        }
        if (frames.size < 2) return null
        val out = head
        for (i in frames.indices step 2) {
            val frame = frames[i]
            val delay = delayOf(frame) + if (i + 1 < frames.size) delayOf(frames[i + 1]) else 0
            setDelay(frame, delay)
            out.write(frame)
        }
        out.write(0x3B)
        return out.toByteArray()
    }

    private fun skipSubBlocks(gif: ByteArray, from: Int): Int {
        var pos = from
        while (true) {
            val size = gif[pos].toInt() and 0xFF
            pos += 1 + size
            if (size == 0) return pos
        }
    }

    /** Where the frame's graphic control delay is, or -1. */
    private fun delayIndex(frame: ByteArray): Int =
        if (frame.size > 5 && frame[0] == 0x21.toByte() && frame[1] == 0xF9.toByte()) 4 else -1

    private fun delayOf(frame: ByteArray): Int {
        val i = delayIndex(frame)
        return if (i < 0) 0 else (frame[i].toInt() and 0xFF) or ((frame[i + 1].toInt() and 0xFF) shl 8)
    }

    private fun setDelay(frame: ByteArray, delay: Int) {
        val i = delayIndex(frame)
        if (i < 0) return
        frame[i] = (delay and 0xFF).toByte()
        frame[i + 1] = ((delay shr 8) and 0xFF).toByte()
    }
}
