package com.jallalia.lib.widget.contact.pinyin

import net.sourceforge.pinyin4j.PinyinHelper

/**
 * Pinyin of Chinese names, for sorting contacts.
 */
object Pinyin4jUtil {

    /**
     * Loads pinyin4j's tables once, off the first lookup's path.
     */
    @JvmStatic
    fun init() {
        PinyinHelper.toHanyuPinyinStringArray('中')
    }
}
