/*
 * Decodes a Base64 string, decompresses it as a single Zstandard frame, and returns the result as
 * UTF-8 text; on any failure it logs the error and returns "[]".
 */
package com.jallalia.lib.utlis

import com.github.luben.zstd.Zstd
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

object ZstdHelper {

    fun parse(data: String): String {
        val input = Base64Utils.decode(data)
        try {
            // The size stored in the frame header decides the output buffer length.
            val srcSize = Zstd.getFrameContentSize(input).toInt()//这个函数必须要先调用一次，获取输出缓冲区的大小，否则无法解压缩数据。
            val output = ByteArray(srcSize)
            Zstd.decompress(output, input)
            return String(output, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            Mloger.e("Zstd解析失败:$e")
            return "[]"
        }
    }
}
