package com.jallalia.lib.bean

/**
 * The tenant's sensitive-word settings; the app reads none of its fields.
 */
class SensitiveConfig

/**
 * The tenant's single-chat settings: whether burning after reading is open in groups and in
 * single chats, and whether read receipts are (1 open, 0 closed; an absent one is open).
 */
class SingleChatConfig(
    @com.google.gson.annotations.SerializedName("group_destroy") val groupDestroy: Int = 1,
    @com.google.gson.annotations.SerializedName("single_destroy") val singleDestroy: Int = 1,
    @com.google.gson.annotations.SerializedName("read_switch") val readSwitch: Int = 1,
)
