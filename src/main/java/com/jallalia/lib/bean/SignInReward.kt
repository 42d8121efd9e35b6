/*
 * Gson fills this reward from JSON; absent keys keep the defaults 0.0, empty text and false.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class SignInReward(
    @SerializedName("RewardAmount")
    val rewardAmount: Double = 0.0,
    @SerializedName("HintText")
    val hintText: String = "",
    @SerializedName("EnableReward")
    val enableReward: Boolean = false,
)
