package com.jallalia.lib.utlis

import android.view.View
import android.widget.TextView
import java.util.regex.Pattern

@Deprecated(
    "废弃,使用工具类中",
    ReplaceWith("AppTextUtils", "com.jallalia.utlis.AppTextUtils")
)
object AppTextUtils {

    fun setUnReadNum(num: Int): String {
        return if (num > 99) "..." else num.toString()
    }

    fun setTextUnReadNum(tv: TextView, num: Int) {
        if (num == 0) {
            tv.visibility = View.GONE
        } else {
            tv.visibility = View.VISIBLE
            tv.text = setUnReadNum(num)
        }
    }

    /*判断浮点数字{(正整数)或者(0)}并且小数位数不超过两位*/
    fun isNumber(str: String): Boolean {
        val pattern = Pattern.compile("^(([0-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$")
        return pattern.matcher(str).matches()
    }

    @Deprecated("使用下面那个")
    fun map2Form(map: HashMap<String, String>?): String {
        val b = StringBuilder()
        if (map == null) {
            return b.toString()
        }
        for ((k, v) in map) {
            b.append(k).append("=").append(v).append("&")
        }
        if (b.isEmpty()) {
            return b.toString()
        }
        return b.substring(0, b.length - 1)
    }

    fun map2Form2(
        map: HashMap<String, String>?,
        k: String = "=",
        a: String = "&"
    ): String {
        val b = StringBuilder()
        if (map == null) {
            return b.toString()
        }
        for ((key, value) in map.toSortedMap()) {
            b.append(key).append(k).append(value).append(a)
        }
        return b.dropLast(a.length).toString()
    }

    /**
     * unicode字符串len
     *
     * @param str unicode字符串
     * @return 字符串实际长度
     */
    fun getUnicodeLength(str: CharSequence): Int {
        return getUnicodeLength(str.toString())
    }

    /**
     * unicode字符串len
     *
     * @param str unicode字符串
     * @return 字符串实际长度
     */
    fun getUnicodeLength(str: String): Int {
        return str.codePointCount(0, str.length)
    }

    /**
     * utf8字符串到Unicode字符串转换
     *
     * @param inStr
     * @return utf8对应的Unicode
     */
    fun utf8ToUnicode(inStr: String): String {
        val myBuffer = StringBuffer()

        val chars = inStr.toCharArray()

        for (i in inStr.indices) {
            val ub = Character.UnicodeBlock.of(chars[i])
            if (ub == Character.UnicodeBlock.BASIC_LATIN) {
                myBuffer.append(chars[i])
            } else if (ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                val j = chars[i].toInt() - 65248
                myBuffer.append(j.toChar())
            } else {
                val s = chars[i].toShort().toString() + ""
                // 汉字不处理,取原样转化为short值
                val chrshort = s.toShort()
                // 转换结果为10进制，需要转换为16进制
                val hexS = Integer.toHexString(chrshort.toInt())
                val unicode = "\\u$hexS"
                myBuffer.append(unicode.toLowerCase())
            }
        }
        return myBuffer.toString()
    }
}
