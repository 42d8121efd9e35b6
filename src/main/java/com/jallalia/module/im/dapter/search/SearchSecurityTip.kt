package com.jallalia.module.im.dapter.search

/**
 * A warning shown over the search results when the search keyword is keyword.
 */
data class SearchSecurityTip(val keyword: String = "", val content: String = "")
