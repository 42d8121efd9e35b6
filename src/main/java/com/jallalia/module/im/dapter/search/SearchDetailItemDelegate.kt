/*
 * Reuses SearchItemDelegate's binding with a detail-result layout. The keyword defaults to
 * SearchUtils.mKeyWord, read anew at each construction.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.SearchUtils

class SearchDetailItemDelegate(context: Context, keyWord: String = SearchUtils.mKeyWord) :
    SearchItemDelegate(context, keyWord) {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_detail_result
    }
}
