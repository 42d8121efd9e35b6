package com.jallalia.lib.widget.contact.pinyin

import com.jallalia.lib.bean.ContactEntity

/**
 * Orders contacts by their letter group, "#" last, then by the pinyin of their names.
 */
class PinyinComparator : Comparator<ContactEntity> {

    override fun compare(o1: ContactEntity, o2: ContactEntity): Int {
        if (o1.sortLetters != o2.sortLetters) {
            if (o1.sortLetters == "#") return 1
            if (o2.sortLetters == "#") return -1
            return o1.sortLetters.compareTo(o2.sortLetters)
        }
        return Pinyin4jUtil.converterToFirstSpell(o1.remark).lowercase()
            .compareTo(Pinyin4jUtil.converterToFirstSpell(o2.remark).lowercase())
    }
}
