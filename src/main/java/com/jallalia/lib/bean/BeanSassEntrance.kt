package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * The remote entrance and SaaS address lists.
 */
data class BeanSassEntrance(
    @SerializedName("center_cfg")
    var centerCfg: BeanServer = BeanServer(),
    @SerializedName("saas_cfg")
    var saasCfg: BeanServer = BeanServer(),
)

/**
 * One address list and the time it last changed; a newer time replaces the cached list.
 */
data class BeanServer(
    @SerializedName("entrance_time")
    var entranceTime: Long = 0L,
    @SerializedName("entrance_list")
    var entranceList: List<String> = listOf(),
)
