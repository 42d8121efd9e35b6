package com.jallalia.lib.upload.utils.gif

import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.concurrent.thread

/**
 * Makes an animated GIF smaller without decoding it: every other frame is left out where no later
 * frame is drawn over it, and the frame kept shows for the time of both, so the animation lasts
 * as long as before.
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

    /** The GIF with every other frame that can go, or null when there is nothing to leave out. */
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
        var i = 0
        var left = false
        while (i < frames.size) {
            val frame = frames[i]
            val drop = i + 1 < frames.size && canLeaveOut(gif, frames, i + 1)
            val delay = delayOf(frame) + if (drop) delayOf(frames[i + 1]) else 0
            setDelay(frame, delay)
            out.write(frame)
            if (drop) left = true
            i += if (drop) 2 else 1
        }
        if (!left) return null
        out.write(0x3B)
        return out.toByteArray()
    }

    /**
     * Whether frame j can be left out: it puts back what was there before it (disposal 3), it is
     * the last, or the next frame covers the whole screen with no transparent pixels. Otherwise the
     * next frame is drawn over j, and the pixels of j that it leaves would be lost.
     */
    private fun canLeaveOut(gif: ByteArray, frames: List<ByteArray>, j: Int): Boolean {
        if (delayIndex(frames[j]) >= 0 && (frames[j][3].toInt() shr 2) and 7 == 3) return true
        val next = frames.getOrNull(j + 1) ?: return true
        if (delayIndex(next) >= 0 && next[3].toInt() and 1 != 0) return false
        var pos = 0
        while (next[pos] == 0x21.toByte()) pos = skipSubBlocks(next, pos + 2)
        fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)
        return u16(next, pos + 1) == 0 && u16(next, pos + 3) == 0 &&
            u16(next, pos + 5) == u16(gif, 6) && u16(next, pos + 7) == u16(gif, 8)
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
