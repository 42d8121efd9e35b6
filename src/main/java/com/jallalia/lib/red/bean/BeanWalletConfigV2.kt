/*
 * Maps a JSON wallet config to an on/off switch plus minimum and maximum amounts for single
 * packets, and amounts and counts for group packets.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class BeanWalletConfigV2(
    @SerializedName("switch")
    val switch: Boolean = true,

    @SerializedName("single_packet_mini_amount")
    val singlePacketMiniAmount: Int = 0,

    @SerializedName("single_packet_max_amount")
    val singlePacketMaxAmount: Int = 0,

    @SerializedName("group_packet_mini_amount")
    val groupPacketMiniAmount: Int = 0,

    @SerializedName("group_packet_max_amount")
    val groupPacketMaxAmount: Int = 0,

    @SerializedName("group_packet_mini_count")
    val groupPacketMiniCount: Int = 0,

    @SerializedName("group_packet_max_count")
    val groupPacketMaxCount: Int = 0,
)
