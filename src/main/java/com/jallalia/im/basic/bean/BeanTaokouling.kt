package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * A shop-link card: the item and the title, intro and address the card shows.
 */
data class BeanTaokouling(
    @SerializedName("item_info")
    var itemInfo: TaokoulingItemInfo? = null,
    @SerializedName("ui_title")
    var uiTitle: String = "",
    @SerializedName("ui_intro")
    var uiIntro: String = "",
    @SerializedName("ui_url")
    var uiUrl: String = "",
)
