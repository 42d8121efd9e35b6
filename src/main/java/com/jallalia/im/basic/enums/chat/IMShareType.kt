package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

/**
 * What a share from another app carries: a web page (1) or an image (2).
 */
enum class IMShareType(var type: Int) : GsonEnum<IMShareType?> {

    Web(1),     //网页
    Image(2);   //图片

    override fun serialize(): Int {
        return this.type
    }

    override fun deserialize(jsonEnum: Int): IMShareType? {
        return convert(jsonEnum)
    }

    companion object {
        /**
         * Unknown codes read as null: the share bubble shows such a share as a web page.
         */
        fun convert(type: Int): IMShareType? {
            for (value in values()) {
                if (value.type == type) {
                    return value
                }
            }
            return null
        }
    }
}
