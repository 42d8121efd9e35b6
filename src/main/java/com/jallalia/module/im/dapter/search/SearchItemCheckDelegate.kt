package com.jallalia.module.im.dapter.search

import android.content.Context
import com.jallalia.module.im.utils.SearchUtils

/**
 * A search result row that may be picked: mMultipleMode shows the check boxes, and the rows of
 * mIds are masked (they can't be picked).
 */
open class SearchItemCheckDelegate(context: Context, keyWord: String = SearchUtils.mKeyWord) :
    SearchItemDelegate(context, keyWord) {

    var mMultipleMode = false

    var mIds: List<Long> = emptyList()
}
