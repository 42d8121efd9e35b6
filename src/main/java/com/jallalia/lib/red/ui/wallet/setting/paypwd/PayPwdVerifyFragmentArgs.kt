/*
 * Turns the flow type for PayPwdVerifyFragment into a Bundle and back, always under the Int key
 * "type".
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of PayPwdVerifyFragment: the pay-password flow's type (0 set, 1 modify, 3 retrieve).
 */
public data class PayPwdVerifyFragmentArgs(
  public val type: Int = 0
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("type", this.type)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PayPwdVerifyFragmentArgs {
      bundle.setClassLoader(PayPwdVerifyFragmentArgs::class.java.classLoader)
      // Without the key the type is 0, matching the constructor default, so every caller gets a
      // value.
      return PayPwdVerifyFragmentArgs(if (bundle.containsKey("type")) bundle.getInt("type") else 0)
    }
  }
}
