/*
 * Finds the first ']' at or after start in key and returns an EmojiKey for that span, logging the
 * cut.
 */
package cn.nekocode.emojix

import cn.nekocode.emojix.emoji.EmojiKey
import com.tencent.mars.xlog.Mloger

object EmojixUtils {

    fun getKeyByV(key: String, start: Int): EmojiKey {
        var end = -1
        var v = ""
        // Locate the closing ']' relative to start
        run label@ {
            (key.drop(start)).forEachIndexed { index, c ->
                if (c == ']') {
                    end = index
                    return@label
                }
            }
        }
        val s = key.drop(start)
        if (end > 0) {
            v = key.substring(start, start + end + 1)
        }
        Mloger.d("定位 原内容 :$key" + "   截取位置: $s  ||| " + (start ) + "  |||   " + (start + end) + "    截取:" + v)
        // For key "ab[ok]x" and start 2, end is 3, v is "[ok]" and the range is 2 to 6. With no
        // ']', end stays -1, v stays empty and the range ends at start.
        return EmojiKey(start,(start + end+1) , v)
    }
}
