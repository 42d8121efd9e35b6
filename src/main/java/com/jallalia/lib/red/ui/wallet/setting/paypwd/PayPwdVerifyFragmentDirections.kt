/*
 * Builds the two navigation actions that leave the pay-password verify screen. Each action holds
 * its target action id and packs the same Int under the key "type" into a fresh Bundle. The
 * companion functions are the only way to create these actions, and they return them as
 * NavDirections.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

public class PayPwdVerifyFragmentDirections private constructor() {
  /**
   * Data class, so two actions with the same type compare equal.
   */
  private data class ActionPayPwdVerifyFragmentToPayPwdFragment(
    public val type: Int = 0
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_payPwdVerifyFragment_to_payPwdFragment

    /**
     * Builds a new Bundle on each call, and the target screen reads the value under "type".
     */
    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("type", this.type)
      return result
    }
  }

  private data class ActionPayPwdVerifyFragmentToPayLoginVerifyFragment(
    public val type: Int = 0
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_payPwdVerifyFragment_to_payLoginVerifyFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("type", this.type)
      return result
    }
  }

  public companion object {
    /**
     * type defaults to 0 when the caller leaves it out.
     */
    public fun actionPayPwdVerifyFragmentToPayPwdFragment(type: Int = 0): NavDirections =
        ActionPayPwdVerifyFragmentToPayPwdFragment(type)

    public fun actionPayPwdVerifyFragmentToPayLoginVerifyFragment(type: Int = 0): NavDirections =
        ActionPayPwdVerifyFragmentToPayLoginVerifyFragment(type)
  }
}
