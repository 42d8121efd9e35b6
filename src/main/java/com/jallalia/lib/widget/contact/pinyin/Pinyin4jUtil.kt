package com.jallalia.lib.widget.contact.pinyin

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * Pinyin of Chinese names, for sorting contacts.
 */
object Pinyin4jUtil {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * Loads pinyin4j's tables once, off the first lookup's path.
     */
    @JvmStatic
    fun init() {
        PinyinHelper.toHanyuPinyinStringArray('中')
    }

    /**
     * The first letter of each character's pinyin ("张三" gives "zs"); other characters stay as
     * they are. Null or empty gives "".
     */
    @JvmStatic
    fun converterToFirstSpell(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val out = StringBuilder()
        for (c in text) {
            val pinyin = if (c.code > 128) try {
                PinyinHelper.toHanyuPinyinStringArray(c, format)
            } catch (e: Exception) {
                null
            } else null
            out.append(pinyin?.firstOrNull()?.firstOrNull() ?: c)
        }
        return out.toString()
    }
}
