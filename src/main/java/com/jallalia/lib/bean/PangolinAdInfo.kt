package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * The ad switches; intervals are in seconds.
 */
data class PangolinAdInfo(
    @SerializedName("show_drama_tab")
    var showDramaTab: Boolean = false,
    @SerializedName("drama_tab_name")
    var dramaTabName: String? = null,
    @SerializedName("session_list_ad")
    var sessionListAd: Boolean = false,
    @SerializedName("group_session_top_ad")
    var groupSessionTopAd: Boolean = false,
    @SerializedName("explore_page_ad")
    var explorePageAd: Boolean = false,
    @SerializedName("add_friend_page_ad")
    var addFriendPageAd: Boolean = false,
    @SerializedName("open_screen_ad")
    var openScreenAd: Boolean = false,
    @SerializedName("open_feed_ad")
    var openFeedAd: Boolean = false,
    @SerializedName("open_screen_ad_interval")
    var openScreenAdInterval: Int = 0,
    @SerializedName("feed_ad_interval")
    var feedAdInterval: Int = 0,
    @SerializedName("continuous_count")
    var continuousCount: Int? = null,
    @SerializedName("unlock_count")
    var unlockCount: Int? = null,
)
