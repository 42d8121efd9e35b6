/*
 * Gson fills this list of Long values from the JSON field "ids".
 */
package com.jallalia.lib.api.bean

import com.google.gson.annotations.SerializedName

data class BeanCircleBlockMeList(

    @SerializedName("ids")
    val ids: List<Long>
) {
}
