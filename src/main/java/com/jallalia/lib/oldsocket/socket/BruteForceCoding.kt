package com.jallalia.lib.oldsocket.socket

/**
 * Big-endian integers in byte arrays, for the IM websocket's frame header.
 */
object BruteForceCoding {

    /**
     * Writes the low size bytes of value into dst at offset, most significant first, and returns
     * the offset after them. E.g. 21 in 4 bytes is 00 00 00 15.
     */
    fun encodeIntBigEndian(dst: ByteArray, value: Long, offset: Int, size: Int): Int {
        var off = offset
        for (i in 0 until size) {
            dst[off++] = (value shr ((size - i - 1) * 8)).toByte()
        }
        return off
    }

    /**
     * Reads size bytes of src at offset as an unsigned big-endian number.
     */
    fun decodeIntBigEndian(src: ByteArray, offset: Int, size: Int): Long {
        var value = 0L
        for (i in 0 until size) {
            value = (value shl 8) or (src[offset + i].toLong() and 0xFF)
        }
        return value
    }

    /**
     * a followed by b.
     */
    fun add(a: ByteArray, b: ByteArray): ByteArray {
        val all = ByteArray(a.size + b.size)
        System.arraycopy(a, 0, all, 0, a.size)
        System.arraycopy(b, 0, all, a.size, b.size)
        return all
    }
}
