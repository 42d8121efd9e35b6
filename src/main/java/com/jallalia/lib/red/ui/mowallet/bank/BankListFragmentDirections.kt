/*
 * Builds the navigation request from the bank list to the bind/unbind screen. The companion
 * factory returns a NavDirections that pairs the action id with a Bundle holding "type" and
 * "bankId".
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

public class BankListFragmentDirections private constructor() {
  private data class ActionBankListFragmentToBindOrUnbindBankFragment(
    public val bankId: Long,
    public val type: Int = 0
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_bankListFragment_to_bindOrUnbindBankFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      // These keys must match the argument names the destination reads; when type is not given, it
      // defaults to 0.
      result.putInt("type", this.type)
      result.putLong("bankId", this.bankId)
      return result
    }
  }

  public companion object {
    public fun actionBankListFragmentToBindOrUnbindBankFragment(bankId: Long, type: Int = 0):
        NavDirections = ActionBankListFragmentToBindOrUnbindBankFragment(bankId, type)
  }
}
