package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * A sign-in way: 1 where it is offered by verify code or by password, 0 where not.
 */
data class AuthMethod(
  @SerializedName("verify") val verify: Int = 0,
  @SerializedName("password") val password: Int = 0,
)

/**
 * The sign-up or sign-in ways that the tenant allows; all 0 when the config carries none.
 */
data class AuthConfig(
  @SerializedName("mail") val mail: AuthMethod = AuthMethod(),
  @SerializedName("phone") val phone: AuthMethod = AuthMethod(),
  @SerializedName("account") val account: Int = 0,
)
