/*
 * Section labels for search results, each holding localized text. The text is read through
 * Utils.context when the enum is first used, so it stays fixed after that.
 */
package com.jallalia.module.im.dapter.search

import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

enum class SearchLabel(val text: String) {
    LABEL_CONTACT(Utils.context.getString(R.string.im_contact)),
    LABEL_CLOSE(Utils.context.getString(R.string.im_show_less)),
    LABEL_EXPAND(Utils.context.getString(R.string.im_contact)),
    LABEL_GROUP(Utils.context.getString(R.string.im_group_chat)),
    LABEL_CONVERSATION(Utils.context.getString(R.string.im_chat_record_2)),
    LABEL_SECRET_CONVERSATION(Utils.context.getString(R.string.im_private_conversation)),
}
