package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * 基础配置
 */
data class BeanSaasConfig(
  @SerializedName("app_name") val appName: String = "",
  @SerializedName("cancel_description") val cancelTip: String = "",
  @SerializedName("filings") val filings: String  = "",
  @SerializedName("sensitive_config") val sensitiveConfig : SensitiveConfig = SensitiveConfig(),
  @SerializedName("single_chat_config") val singleChatConfig: SingleChatConfig = SingleChatConfig(),
  @SerializedName("register_config_v2") val registerConfigV2: AuthConfig = AuthConfig(),
  @SerializedName("login_config_v2") val loginConfigV2: AuthConfig = AuthConfig(),
  // whether the tenant's users may call (BeanSaasPermission)
  @SerializedName("trtc_enable") val trtcEnable: Boolean = false,
)
